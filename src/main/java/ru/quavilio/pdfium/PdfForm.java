/*
 * Pairs a form handle, fixed at construction, with a bitmap that setBitmap can replace later.
 */
package ru.quavilio.pdfium;

import android.graphics.Bitmap;

public class PdfForm {
    private Bitmap bitmap;
    private long formHandle;

    public PdfForm(long formHandle, Bitmap bitmap) {
        this.formHandle = formHandle;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public long getFormHandle() {
        return this.formHandle;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
