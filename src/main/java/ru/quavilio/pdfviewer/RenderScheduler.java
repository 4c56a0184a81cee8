/*
 * Builds the render requests for one frame of the view from the form handle's page sizes and
 * offsets and the view's scroll offsets. For each page that overlaps the view, it asks for a
 * whole-page thumbnail if none is cached. It then splits the page into a grid and asks for each
 * visible cell that the cache does not report.
 */
package ru.quavilio.pdfviewer;

import android.graphics.RectF;

import ru.quavilio.pdfium.util.SizeF;

/**
 * Asks the render thread for what the view shows: a thumbnail of each visible page and the
 * visible cells of the page at the current zoom. A page is cut into cells of about PART_SIZE px,
 * so the same cells come back while the zoom stays and are taken from the cache.
 */
public final class RenderScheduler {
    public static final float PART_SIZE = 256f;
    public static final float THUMBNAIL_RATIO = 0.3f;
    public final PdfView pdfView;

    public RenderScheduler(PdfView pdfView) {
        this.pdfView = pdfView;
    }

    public void renderVisiblePages() {
        PdfView view = pdfView;
        PdfFormHandle formHandle = view.formHandle;
        RenderHandler renderHandler = view.renderHandler;
        if (formHandle == null || renderHandler == null) {
            return;
        }
        PageCache pageCache = view.pageCache;
        float zoom = view.getZoom();
        int cacheOrder = 1;
        for (int page = 0; page < formHandle.pageCount; page++) {
            SizeF size = formHandle.getScaledPageSize(page, zoom);
            float mainOffset = formHandle.getPageOffset(page, zoom);
            float crossOffset = formHandle.getSecondaryPageOffset(page, zoom);
            float left = view.currentXOffset + (view.swipeVertical ? crossOffset : mainOffset);
            float top = view.currentYOffset + (view.swipeVertical ? mainOffset : crossOffset);
            // Made fresh for each page because intersect shrinks it in place to the overlap, which
            // the cell range below then uses.
            RectF visible = new RectF(0, 0, view.getWidth(), view.getHeight());
            if (size.getWidth() <= 0 || size.getHeight() <= 0
                    || !visible.intersect(left, top, left + size.getWidth(), top + size.getHeight())) {
                continue;
            }
            if (!pageCache.containsThumbnail(page)) {
                // Dividing by zoom gives the unzoomed page size, so the thumbnail does not change
                // with zoom: a 1000 px wide page at zoom 2 gives 500 × 0.3 = 150.
                renderHandler.requestRender(page, size.getWidth() / zoom * THUMBNAIL_RATIO,
                        size.getHeight() / zoom * THUMBNAIL_RATIO, new RectF(0, 0, 1, 1), true, 0,
                        view.annotationRendering);
            }
            // A 600 px width gives ceil(600 / 256) = 3 columns of 200 px, so no cell is wider than
            // PART_SIZE.
            int cols = (int) Math.ceil(size.getWidth() / PART_SIZE);
            int rows = (int) Math.ceil(size.getHeight() / PART_SIZE);
            float cellWidth = size.getWidth() / cols;
            float cellHeight = size.getHeight() / rows;
            // With the overlap at 250 to 450 px from the page's left edge and 200 px cells, this
            // gives columns floor(1.25) = 1 to ceil(2.25) - 1 = 2.
            int firstCol = Math.max(0, (int) Math.floor((visible.left - left) / cellWidth));
            int lastCol = Math.min(cols - 1, (int) Math.ceil((visible.right - left) / cellWidth) - 1);
            int firstRow = Math.max(0, (int) Math.floor((visible.top - top) / cellHeight));
            int lastRow = Math.min(rows - 1, (int) Math.ceil((visible.bottom - top) / cellHeight) - 1);
            for (int row = firstRow; row <= lastRow; row++) {
                for (int col = firstCol; col <= lastCol; col++) {
                    // Cell bounds are fractions of the page, from 0 to 1.
                    RectF bounds = new RectF(col / (float) cols, row / (float) rows,
                            (col + 1) / (float) cols, (row + 1) / (float) rows);
                    if (!pageCache.upPartIfContained(page, bounds, cacheOrder)) {
                        renderHandler.requestRender(page, cellWidth, cellHeight, bounds, false, cacheOrder,
                                view.annotationRendering);
                    }
                    // Raised for cached cells too and kept across pages, so each visible cell gets
                    // its own place in the order of the loop.
                    cacheOrder++;
                }
            }
        }
    }
}
