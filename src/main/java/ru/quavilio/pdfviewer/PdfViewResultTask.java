/*
 * Delivers one of three outcomes to a PDF view, chosen by type: a load error from a PdfDownloader
 * (7), a rendered page bitmap (8) or a page render failure (9). Target and data are cast per type,
 * so the objects passed to the constructor must match the type. Any other type does nothing.
 */
package ru.quavilio.pdfviewer;

import android.util.Log;

import app.download.PdfDownloader;

import java.util.ArrayList;
import java.util.Iterator;

public final class PdfViewResultTask implements Runnable {
    // Selects which task run() performs.
    public final int type;
    public Object data;
    public final Object target;

    public PdfViewResultTask(Object target, int type, Object data) {
        this.type = type;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (type) {
            case 7:
                PdfDownloader downloader = (PdfDownloader) target;
                // The error is dropped if the view is gone or the load was cancelled (success set).
                if (downloader.callbackRef.get() != null && !downloader.success) {
                    ((PdfView) downloader.callbackRef.get()).onLoadError((Throwable) data);
                }

                break;

            case 8:
                RenderHandler handler = ((RenderHandler) target);
                PdfView view = handler.view;
                PageBitmap page = (PageBitmap) data;
                // The first render moves state from 2 to 3. Later renders leave it alone.
                if (view.state == 2) {
                    view.state = 3;
                    ViewerCallback binder = view.listeners;
                    int index = view.formHandle.pageCount;
                    binder.getClass();
                }

                // Thumbnail pages (kind 1) go into a capped list with no duplicates; other pages
                // go through the page cache's own add.
                if (page.kind == 1) {
                    PageCache cache = view.pageCache;
                    // Locks the thumbnail list so trimming, scanning and appending happen as one
                    // step.
                    synchronized ((ArrayList) cache.thumbnails) {
                        // Keep at most 8 thumbnails, dropping the oldest first.
                        while (((ArrayList) cache.thumbnails).size() >= 8) {
                            ((PageBitmap) ((ArrayList) cache.thumbnails).remove(0)).bitmap.recycle();
                        }

                        // Scans for an equal thumbnail. If one is found, the new bitmap is
                        // recycled and not stored; otherwise the page is appended. For example,
                        // with 8 cached, the oldest is removed first, leaving 7, and the new page
                        // makes 8.
                        Iterator it = ((ArrayList) cache.thumbnails).iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                ((ArrayList) cache.thumbnails).add(page);
                                break;
                            }

                            PageBitmap cached = (PageBitmap) it.next();
                            if (cached != null && cached.equals(page)) {
                                page.bitmap.recycle();
                                break;
                            }
                        }
                    }
                } else {
                    view.pageCache.add(page);
                }

                // Redraws after either branch so the new bitmap shows.
                view.invalidateAll();
                break;

            case 9:
                ViewerCallback binding = ((RenderHandler) target).view.listeners;
                PageRenderException pdfFile = (PageRenderException) data;
                // The page index is taken from the exception and logged with its cause.
                int pageIndex = pdfFile.page;
                // The page is left blank; the reader has no listener for page errors.
                Log.e("PdfView", "Cannot open page " + pageIndex, pdfFile.getCause());
                break;

        }

    }
}
