/*
 * Checked exception that carries only a message; ICore's copy and deletePage declare it.
 */
package ru.quavilio.pdfium;

public class DocumentOutOfPages extends Exception {
    public DocumentOutOfPages(String message) {
        super(message);
    }
}
