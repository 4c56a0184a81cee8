package ru.quavilio.pdfviewer;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * The rendered page parts and thumbnails of a PdfView. passiveCache holds the parts of the
 * current render set; PdfView.cancelRenders moves them into activeCache before a new set is
 * requested, and parts asked for again move back. When the cache is full the parts of older sets
 * go first, the lowest cacheOrder first. Thumbnails are kept apart (at most 8, see
 * PdfViewResultTask 8).
 */
public final class PageCache {
    public static final int CACHE_SIZE = 120;
    private static final Comparator<PageBitmap> ORDER = (a, b) -> Integer.compare(a.cacheOrder, b.cacheOrder);

    public final Object lock = new Object();
    public final PriorityQueue<PageBitmap> activeCache = new PriorityQueue<>(CACHE_SIZE, ORDER);
    public final PriorityQueue<PageBitmap> passiveCache = new PriorityQueue<>(CACHE_SIZE, ORDER);
    public final ArrayList<PageBitmap> thumbnails = new ArrayList<>();

    /**
     * Adds a rendered part to the current set, first freeing the oldest parts if the cache is full.
     */
    public void add(PageBitmap part) {
        synchronized (lock) {
            // Older sets are freed first, and the current set is cut only when no older part is
            // left. Freeing stops once one slot is open.
            while (activeCache.size() + passiveCache.size() >= CACHE_SIZE && !activeCache.isEmpty()) {
                // Recycled bitmaps leave the queues here, so they are never drawn again.
                activeCache.poll().bitmap.recycle();
            }
            while (activeCache.size() + passiveCache.size() >= CACHE_SIZE && !passiveCache.isEmpty()) {
                passiveCache.poll().bitmap.recycle();
            }
            passiveCache.offer(part);
        }
    }

    /**
     * True if this part of the page is already rendered; a part of an older set joins the current
     * set with the new order, so it is not rendered again.
     */
    public boolean upPartIfContained(int page, RectF bounds, int cacheOrder) {
        // A probe: kind and bitmap play no part in equals.
        PageBitmap wanted = new PageBitmap(page, null, bounds, 2, cacheOrder);
        synchronized (lock) {
            for (PageBitmap part : activeCache) {
                if (part.equals(wanted)) {
                    // Removed before cacheOrder changes, since a PriorityQueue does not reorder an
                    // element changed in place.
                    activeCache.remove(part);
                    part.cacheOrder = cacheOrder;
                    passiveCache.offer(part);
                    return true;
                }
            }
            // A part already in the current set keeps its order.
            return passiveCache.contains(wanted);
        }
    }

    public boolean containsThumbnail(int page) {
        // Thumbnails are guarded by their own list, not by lock.
        synchronized (thumbnails) {
            for (PageBitmap thumbnail : thumbnails) {
                if (thumbnail.page == page) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The parts to draw, older sets first so the current set is drawn over them.
     */
    public List<PageBitmap> getPageParts() {
        synchronized (lock) {
            // A copy, so drawing works on it while the queues change. The order within each queue
            // is not sorted.
            ArrayList<PageBitmap> parts = new ArrayList<>(activeCache);
            parts.addAll(passiveCache);
            return parts;
        }
    }
}
