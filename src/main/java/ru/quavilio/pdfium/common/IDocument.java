/*
 * Minimal document handle contract: close plus getters and setters for the filename and the
 * editable and has-form flags.
 */
package ru.quavilio.pdfium.common;

public interface IDocument {
    void close();

    String getFilename();

    boolean isEditable();

    boolean isHasForm();

    void setEditable(boolean editable);

    void setFilename(String fileName);

    void setHasForm(boolean hasForm);
}
