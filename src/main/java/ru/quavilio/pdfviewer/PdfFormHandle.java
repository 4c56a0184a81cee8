package ru.quavilio.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.quavilio.pdfium.PdfiumCore;
import ru.quavilio.pdfium.common.IDocument;
import ru.quavilio.pdfium.util.Size;
import ru.quavilio.pdfium.util.SizeF;

/**
 * A document open in a PdfView: its pages laid out one after another along the scroll axis
 * (sizes fitted to the view, offsets at zoom 1, spacing between pages), the pages opened for
 * rendering, and its form session (the page of the form being edited, the form bitmaps and the
 * find-result overlay).
 */
public final class PdfFormHandle {
    public final PdfiumCore core;
    public IDocument document;
    public final int pageCount;
    /** Length of all pages and spaces along the scroll axis at zoom 1. */
    public float documentLength;
    public boolean swipeVertical;
    public Size viewSize;
    /** Page of the form field last touched; typed characters go to this page's form. */
    public int formPage;
    public FindResultView findResultView;
    /** Document pages opened for rendering, true when the engine opened them. */
    public final SparseBooleanArray openedPages = new SparseBooleanArray();
    /** One view-sized bitmap per page that has form fields, keyed by page. */
    public final HashMap<Integer, PageBitmap> formBitmaps = new HashMap<>();
    public final boolean fitEachPage;
    public final int spacingPx;
    private final List<Size> originalSizes = new ArrayList<>();
    private final List<SizeF> pageSizes = new ArrayList<>();
    private final List<Float> pageOffsets = new ArrayList<>();
    private float maxPageWidth;
    private float maxPageHeight;

    /**
     * Reads the page sizes and lays the pages out for the view. Pages with form fields get their
     * form bitmap here, and mark the document as having a form.
     */
    public PdfFormHandle(PdfiumCore core, IDocument document, Size viewSize,
                         boolean swipeVertical, int spacingPx, boolean fitEachPage) {
        this.core = core;
        this.document = document;
        this.swipeVertical = swipeVertical;
        this.spacingPx = spacingPx;
        this.fitEachPage = fitEachPage;
        // Every page size is read up front, because layout needs all of them to find the widest.
        this.pageCount = core.getPageCount(document);
        for (int page = 0; page < pageCount; page++) {
            originalSizes.add(core.getPageSize(document, page));
        }
        onViewSizeChanged(viewSize);
        for (int page = 0; page < pageCount; page++) {
            // Form bitmaps are sized to this viewSize. onViewSizeChanged does not rebuild them.
            Bitmap formBitmap = core.createFormBitmap(document, page, viewSize);
            if (formBitmap != null) {
                document.setHasForm(true);
                // Bounds 0..1 mean the bitmap stands for the whole page.
                formBitmaps.put(page, new PageBitmap(page, formBitmap, new RectF(0, 0, 1, 1), 2, 0));
            }
        }
    }

    /**
     * The document page shown as this view page; pages are shown in document order, so it is the
     * same number, or -1 outside the document.
     */
    public int documentPage(int page) {
        // Every lookup below goes through this, so a page outside 0..pageCount-1 gives a zero size
        // or offset rather than an index error.
        return page >= 0 && page < pageCount ? page : -1;
    }

    /**
     * Opens the page in the engine once; a failure is remembered, so the page is not tried again.
     */
    public void openPage(int page) throws PageRenderException {
        int docPage = documentPage(page);
        if (docPage < 0) {
            return;
        }
        // Locked so that concurrent callers open a page only once.
        synchronized (openedPages) {
            if (openedPages.indexOfKey(docPage) >= 0) {
                return;
            }
            try {
                core.openPage(document, docPage);
                openedPages.put(docPage, true);
            } catch (Exception e) {
                // A false entry marks a failed page. Any key present, true or false, stops a
                // retry.
                openedPages.put(docPage, false);
                throw new PageRenderException(page, e);
            }
        }
    }

    public void onViewSizeChanged(Size viewSize) {
        recalculatePageSizes(viewSize);
        recalculateOffsets();
    }

    /**
     * Fits every page to the view width (FitPolicy.WIDTH): each page fills it (fitEachPage), or
     * the widest page fills it and the others keep their width relative to it.
     */
    public void recalculatePageSizes(Size viewSize) {
        this.viewSize = viewSize;
        float widest = 0;
        for (Size size : originalSizes) {
            widest = Math.max(widest, size.getWidth());
        }
        pageSizes.clear();
        // The maxima are rebuilt with the sizes, because the fling range reads them.
        maxPageWidth = 0;
        maxPageHeight = 0;
        for (Size size : originalSizes) {
            // For example, a view 1080 wide with pages 600 and 400 wide: fitEachPage gives ratios
            // 1.8 and 2.7; otherwise both use 1.8, giving widths 1080 and 720.
            float ratio = viewSize.getWidth() / (fitEachPage ? (float) size.getWidth() : widest);
            SizeF fitted = new SizeF(size.getWidth() * ratio, size.getHeight() * ratio);
            pageSizes.add(fitted);
            maxPageWidth = Math.max(maxPageWidth, fitted.getWidth());
            maxPageHeight = Math.max(maxPageHeight, fitted.getHeight());
        }
    }

    /**
     * Places the pages one after another along the scroll axis, spacingPx apart.
     */
    public void recalculateOffsets() {
        pageOffsets.clear();
        float offset = 0;
        for (SizeF size : pageSizes) {
            pageOffsets.add(offset);
            // For example, heights 500 and 700 with spacing 10 give offsets 0 and 510, and a
            // length of 1210.
            offset += (swipeVertical ? size.getHeight() : size.getWidth()) + spacingPx;
        }
        // The last page has no space after it. With no pages the length is 0, not -spacingPx.
        documentLength = pageCount == 0 ? 0 : offset - spacingPx;
    }

    public SizeF getPageSize(int page) {
        return documentPage(page) < 0 ? new SizeF(0, 0) : pageSizes.get(page);
    }

    public SizeF getScaledPageSize(int page, float zoom) {
        SizeF size = getPageSize(page);
        return new SizeF(size.getWidth() * zoom, size.getHeight() * zoom);
    }

    public float getMaxPageWidth() {
        return maxPageWidth;
    }

    public float getMaxPageHeight() {
        return maxPageHeight;
    }

    /** Start of the page along the scroll axis. */
    public float getPageOffset(int page, float zoom) {
        // Offsets are stored at zoom 1 and scaled on each call.
        return documentPage(page) < 0 ? 0 : pageOffsets.get(page) * zoom;
    }

    /** Length of the page along the scroll axis. */
    public float getPageLength(int page, float zoom) {
        SizeF size = getPageSize(page);
        return (swipeVertical ? size.getHeight() : size.getWidth()) * zoom;
    }

    /** Offset across the scroll axis that centres a page narrower than the widest one. */
    public float getSecondaryPageOffset(int page, float zoom) {
        SizeF size = getPageSize(page);
        // For example, widest 1080, page 720 and zoom 2 give (1080 - 720) * 2 / 2 = 360.
        return swipeVertical ? (maxPageWidth - size.getWidth()) * zoom / 2 : (maxPageHeight - size.getHeight()) * zoom / 2;
    }

    /**
     * The page at this distance from the document start along the scroll axis; before the start it
     * is the first page and past the end the last (-1 only without pages). A space between pages
     * belongs half to each of them.
     */
    public int getPageAtOffset(float offset, float zoom) {
        if (pageCount == 0) {
            return -1;
        }
        int page = 0;
        // For example, offsets 0 and 510 with spacing 10 at zoom 1: an offset below 505 gives page
        // 0, and 505 or more gives page 1.
        while (page + 1 < pageCount && (pageOffsets.get(page + 1) - spacingPx / 2f) * zoom <= offset) {
            page++;
        }
        return page;
    }
}
