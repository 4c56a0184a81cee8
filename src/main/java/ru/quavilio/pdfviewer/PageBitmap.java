package ru.quavilio.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * A rendered piece of a page. bounds is the part of the page it shows, as fractions of the page
 * (0..1). kind 1 is a whole-page thumbnail, 2 a part at the current zoom; form bitmaps are drawn
 * only while visible. cacheOrder orders parts in the cache, lower ones are dropped first.
 */
public final class PageBitmap {
    public final int page;
    public Bitmap bitmap;
    public final RectF bounds;
    public final int kind;
    /**
     * cacheOrder is changed only after the part has left its queue, so the heap stays ordered.
     */
    public int cacheOrder;
    public boolean visible;

    public PageBitmap(int page, Bitmap bitmap, RectF bounds, int kind, int cacheOrder) {
        this.page = page;
        this.bitmap = bitmap;
        this.bounds = bounds;
        this.kind = kind;
        this.cacheOrder = cacheOrder;
    }

    /**
     * Two pieces are equal when they show the same part of the same page.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PageBitmap)) {
            return false;
        }
        PageBitmap other = (PageBitmap) obj;
        // kind, bitmap and cacheOrder are left out, so a probe with a null bitmap finds a stored
        // part (see PageCache.upPartIfContained).
        return other.page == page && other.bounds.equals(bounds);
    }

    @Override
    public int hashCode() {
        // Built only from page and bounds, to match equals.
        return 31 * page + bounds.hashCode();
    }
}
