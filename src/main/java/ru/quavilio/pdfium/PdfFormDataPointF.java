/*
 * Adds the view state of a rendered page to form data: translation, zoom, screen width and height,
 * and page size. setCoords turns a touch position into fractions of the page, while renderRect and
 * bitmapHeight derive the scaled page area from the same zoom and sizes.
 */
package ru.quavilio.pdfium;

import android.graphics.Rect;

import ru.quavilio.pdfium.common.IDocument;
import ru.quavilio.pdfium.util.Size;
import ru.quavilio.pdfium.util.SizeF;

public class PdfFormDataPointF extends PdfFormData {
    private int height;
    private SizeF pageSize;
    private float translationX;
    private float translationY;
    /**
     * Both stay at -1 until setCoords runs, so getX and getY return -1 before the first touch is
     * recorded.
     */
    private float x = -1.0f;
    private float y = -1.0f;
    private float zoom;
    private int width;

    public PdfFormDataPointF(int page, int data, float translationX, float translationY, float zoom, int width, int height, SizeF pageSize) {
        super(page, data);
        this.translationX = translationX;
        this.translationY = translationY;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
        this.pageSize = pageSize;
    }

    public int bitmapHeight() {
        // Scales the screen height by the zoom and truncates; zoom 1.5 and height 801 give 1201.
        return (int) (zoom * this.height);
    }

    public int getHeight() {
        return this.height;
    }

    public SizeF getPageSize() {
        return this.pageSize;
    }

    public float getTranslationX() {
        return this.translationX;
    }

    public float getTranslationY() {
        return this.translationY;
    }

    public int getWidth() {
        return this.width;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float getZoom() {
        return this.zoom;
    }

    public Rect renderRect() {
        // Right and bottom are the scaled page width and height, not offsets from the translation;
        // zoom 2 with a 300 by 400 page and translation 10, 20 gives left 10, top 20, right 600,
        // bottom 800.
        return new Rect((int) this.translationX, (int) this.translationY, (int) (this.zoom * this.pageSize.getWidth()), (int) (this.zoom * this.pageSize.getHeight()));
    }

    public Size screenSize() {
        return new Size(this.width, this.height);
    }

    public void setCoords(float touchX, float touchY) {
        // Removes the translation, undoes the zoom, then divides by the page size; touchX 150,
        // translationX 50, zoom 2 and page width 100 give (100 / 2) / 100 = 0.5.
        this.x = ((touchX - this.translationX) / this.zoom) / this.pageSize.getWidth();
        this.y = ((touchY - this.translationY) / this.zoom) / this.pageSize.getHeight();
    }

    public void setDocument(IDocument document) {
        this.document = document;
    }
}
