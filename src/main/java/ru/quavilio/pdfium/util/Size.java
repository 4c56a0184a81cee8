package ru.quavilio.pdfium.util;

/**
 * A width and height in whole pixels, e.g. a page size at the screen density.
 */
public class Size {
    /**
     * Fixed once built. Nothing here checks for zero or negative values.
     */
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
