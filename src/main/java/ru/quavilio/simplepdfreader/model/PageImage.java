/*
 * Represents one page image file by name, together with a selection flag that starts out checked;
 * two instances are equal when their file names match.
 */
package ru.quavilio.simplepdfreader.model;

public class PageImage {
    private String filename;
    private boolean checked;

    public PageImage(String filename) {
        this.filename = filename;
        this.checked = true;
    }

    /**
     * Compares by file name only; the checked flag is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PageImage pageImage) {
            return this.filename.equals(pageImage.getFilename());
        }
        return false;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
