/*
 * Renders page regions into bitmaps on the handler's looper thread and hands them back to the
 * PdfView. requestRender packs its arguments into a RenderRequest and queues it. handleMessage
 * then runs renderPage and posts either the result or a PageRenderException to the view through
 * PdfViewResultTask. renderMatrix, renderBounds and roundedBounds are scratch objects that every
 * renderPage call reuses.
 */
package ru.quavilio.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ru.quavilio.pdfium.common.IDocument;

public final class RenderHandler extends Handler {
    /**
     * Must be set before any message is handled, because renderPage and handleMessage dereference
     * it.
     */
    public PdfView view;
    public RectF renderBounds;
    public Rect roundedBounds;
    public Matrix renderMatrix;
    /**
     * When false, a finished bitmap is recycled instead of being posted, so it is not left
     * allocated.
     */
    public boolean running;

    public RenderHandler(Looper looper) {
        super(looper);
    }

    public final void requestRender(int page, float width, float height, RectF bounds, boolean thumbnail, int cacheOrder, boolean annotated) {
        RenderRequest renderRequest = new RenderRequest();
        renderRequest.page = page;
        renderRequest.width = width;
        renderRequest.height = height;
        renderRequest.bounds = bounds;
        renderRequest.thumbnail = thumbnail;
        renderRequest.cacheOrder = cacheOrder;
        renderRequest.annotated = annotated;
        sendMessage(obtainMessage(1, renderRequest));
    }

    /**
     * Returns null in four cases: the view has no form handle, either size rounds to 0, the page
     * is not in openedPages after openPage, or the bitmap cannot be allocated.
     */
    public final PageBitmap renderPage(RenderRequest renderRequest) throws PageRenderException {
        PdfFormHandle pdfFormHandle = this.view.formHandle;
        if (pdfFormHandle == null) {
            return null;
        }
        pdfFormHandle.openPage(renderRequest.page);
        int round = Math.round(renderRequest.width);
        int round2 = Math.round(renderRequest.height);
        if (round != 0 && round2 != 0) {
            int page = renderRequest.page;
            int docPage = pdfFormHandle.documentPage(page);
            if (pdfFormHandle.openedPages.get(docPage, false)) {
                Bitmap createBitmap;
                try {
                    // RGB_565 has no alpha channel and uses 2 bytes per pixel.
                    createBitmap = Bitmap.createBitmap(round, round2, Bitmap.Config.RGB_565);
                } catch (IllegalArgumentException | OutOfMemoryError e) {
                    // A failed allocation skips this render instead of crashing the handler
                    // thread.
                    Log.e("H3.t", "Cannot create bitmap", e);
                    return null;
                }
                Matrix matrix = this.renderMatrix;
                matrix.reset();
                RectF rectF = renderRequest.bounds;
                // bounds holds fractions of the page. The matrix maps the bitmap's rectangle to
                // the page rectangle passed to renderPageBitmap. For example, a 200x100 bitmap
                // with bounds (0.5, 0, 1, 0.5) translates to (-100, 0, 100, 100), then scales by 2
                // to (-200, 0, 200, 200): the page is laid out at 400x200 and shifted 200 left.
                matrix.postTranslate((-rectF.left) * round, (-rectF.top) * round2);
                matrix.postScale(1.0f / rectF.width(), 1.0f / rectF.height());
                RectF rectF2 = this.renderBounds;
                rectF2.set(0.0f, 0.0f, round, round2);
                matrix.mapRect(rectF2);
                Rect rect = this.roundedBounds;
                rectF2.round(rect);
                boolean z = renderRequest.annotated;
                int renderPage = pdfFormHandle.documentPage(page);
                IDocument iDocument = pdfFormHandle.document;
                int left = rect.left;
                int top = rect.top;
                int width = rect.width();
                int height = rect.height();
                pdfFormHandle.core.renderPageBitmap(iDocument, createBitmap, renderPage, left, top, width, height, z, null);
                return new PageBitmap(renderRequest.page, createBitmap, renderRequest.bounds, renderRequest.thumbnail ? 1 : 2, renderRequest.cacheOrder);
            }
        }
        return null;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        PdfView pdfView = this.view;
        RenderRequest renderRequest = (RenderRequest) message.obj;
        try {
            PageBitmap renderPage = renderPage(renderRequest);
            if (renderPage != null) {
                // View.post runs the result on the view's UI thread.
                if (this.running) {
                    pdfView.post(new PdfViewResultTask(this, 8, renderPage));
                } else {
                    renderPage.bitmap.recycle();
                }
            }
        } catch (PageRenderException e) {
            // The failure goes back to the view instead of propagating on this thread.
            pdfView.post(new PdfViewResultTask(this, 9, e));
        }
    }
}
