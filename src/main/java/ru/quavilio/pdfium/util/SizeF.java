package ru.quavilio.pdfium.util;

/**
 * A width and height in fractional units, e.g. a page size scaled to the view.
 */
public class SizeF {
    /**
     * Fixed once built. Nothing here keeps width or height positive or finite.
     */
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }
}
