package ru.quavilio.pdfviewer;

/**
 * A PdfView's zoom and scroll offsets at one moment, as the reader stores them for the file.
 */
public final class PdfState {
    /**
     * These fields are final and stored as given, with no range check.
     */
    public final float zoom;
    public final float offsetX;
    public final float offsetY;

    public PdfState(float zoom, float offsetX, float offsetY) {
        this.zoom = zoom;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
