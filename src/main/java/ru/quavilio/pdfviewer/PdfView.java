/*
 * Displays an opened PDF inside a RelativeLayout. The layout held by formHandle gives page sizes
 * and page offsets along the swipe axis, and the view keeps a pair of scroll offsets plus a zoom
 * factor that its drawing, hit tests and coordinate mapping all apply. Scrolls, flings and pinches
 * arrive through the gesture and scroll controllers and end in setOffsetsClamped, which clamps the
 * offsets. updateVisiblePage or showPage then pick the current page, queue renders again and
 * update the PdfViewer listener's page label, seek bar and bookmark icon. Rendered pieces live in
 * pageCache and pageBitmaps and are painted in onDraw, while form touches go to the pdfium core
 * and may open a hidden text editor or a choice dialog. loadComplete must run before the offset,
 * page and form methods, since most of them dereference formHandle; reset or detaching releases
 * the bitmaps, the native document and the render thread.
 */
package ru.quavilio.pdfviewer;

import app.dispatch.TaskRunnable;
import app.dispatch.TaskRunnable2;

import ru.quavilio.simplepdfreader.customview.QuoteActionsRunnable;

import app.download.PdfDownloader;

import ru.quavilio.pdfviewer.listener.LoadErrorListener;
import ru.quavilio.pdfviewer.listener.PageChangeListener;
import ru.quavilio.pdfviewer.listener.QuoteSelectListener;
import ru.quavilio.pdfviewer.listener.TextSelectionListener;
import ru.quavilio.pdfviewer.listener.TextSelectionRemoveListener;
import ru.quavilio.pdfviewer.listener.ViewControllerListener;

import app.listeners.MainUiActions;

import app.pdf.list.PdfListAdapter;
import app.pdf.list.PdfSectionAdapter;

import app.tasks.TaskExecutor;

import app.tasks.WorkerPool;

import ru.quavilio.simplepdfreader.customview.listeners.PopupMenuRunnable;

import app.core.AppHelper;
import app.core.PdfLibrary;

import app.common.PrefKeys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import ru.quavilio.pdfium.PdfFormDataPointF;
import ru.quavilio.pdfium.PdfPasswordException;
import ru.quavilio.pdfium.PdfiumCore;
import ru.quavilio.pdfium.common.DocBookmark;
import ru.quavilio.pdfium.common.DocFindWord;
import ru.quavilio.pdfium.common.DocMeta;
import ru.quavilio.pdfium.common.ICore;
import ru.quavilio.pdfium.util.Size;
import ru.quavilio.pdfium.util.SizeF;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.customview.PdfViewer;
import ru.quavilio.simplepdfreader.model.Bookmark2;
import ru.quavilio.simplepdfreader.model.PdfInfo2;

public class PdfView extends RelativeLayout {
    /**
     * Horizontal and vertical translation, in pixels, of the laid-out document on screen.
     * setOffsetsClamped keeps each one between the view size minus the content size and 0, or
     * centers content smaller than the view, which gives a positive value.
     */
    public float currentXOffset;
    public float currentYOffset;
    /**
     * Scale applied to every page size and offset taken from formHandle; 1 shows the layout at its
     * unscaled size. zoomTo changes it while keeping one screen point fixed.
     */
    public float zoom;
    /**
     * When true, showPage does nothing and onDraw paints only the background; reset sets it back
     * to true.
     */
    public boolean closed;
    /**
     * Holds the page-change, error and load-complete listeners. reset replaces it with an empty
     * instance, so listeners must be registered again after a reset.
     */
    public ViewerCallback listeners;
    public FitPolicy fitPolicy;
    public boolean fitEachPage;
    /**
     * Page index that moveToPage jumps to at the end of loadComplete.
     */
    public int defaultPage;
    /**
     * Chooses the scroll axis: true lays pages top to bottom and uses y offsets and heights, false
     * lays them left to right and uses x offsets and widths.
     */
    public boolean swipeVertical;
    public boolean swipeEnabled;
    public boolean pageLoading;
    public Paint paint;
    public int spacingPx;
    public boolean autoSpacing;
    public boolean pageFling;
    /**
     * When true, alignCurrentPage snaps a page edge or page center to the view after a fling; when
     * false, getAlignment reports 4 and nothing snaps.
     */
    public boolean pageSnap;
    /**
     * Shared by every PdfView, so the reader's night-mode button shows the last state set.
     */
    public static boolean nightMode;
    /**
     * Whether a long press starts a text selection; shared by every PdfView.
     */
    public static boolean textSelectEnabled = true;
    public boolean annotationRendering;
    /**
     * Load stage: 1 after construction or reset, 2 once loadComplete runs, 4 after a load error.
     * onDraw and onSizeChanged act only at 3.
     */
    public int state;
    public PdfLoader loader;
    public PdfiumCore pdfiumCore;
    public RenderHandler renderHandler;
    public RenderScheduler renderScheduler;
    public PageCache pageCache;
    public ScrollController scrollController;
    public GestureController gestureController;
    public PdfFormHandle formHandle;
    public PdfDownloader downloader;
    /**
     * Form field bitmaps keyed by page index; this is the same map object as the loaded handle's
     * formBitmaps. updateFormBitmaps refreshes them and flags the visible ones, and onDraw draws
     * only flagged entries.
     */
    public HashMap<Integer, PageBitmap> pageBitmaps;
    /**
     * Per-page screen layout used by toDeviceRect. invalidateAll clears it, so each redraw after a
     * scroll or zoom computes it again.
     */
    public HashMap<Integer, PageInfo> pageInfoCache;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean ready;
    public boolean hasChanges;
    public final TaskRunnable initTask;
    /** Whether the next cursor-blink step (TaskRunnable 5) draws the form cursor shown. */
    public boolean cursorVisible;
    public HandlerThread renderThread;
    public static final TaskExecutor renderExecutor = new TaskExecutor();
    public static final WorkerPool searchExecutor = new WorkerPool(8);
    /**
     * Shared by every view: when set, a clamp that does not move along the swipe axis keeps the
     * cross-axis offset as it was.
     */
    public static boolean lockOffset = false;
    /**
     * Last size passed to onSizeChanged. Form hit tests and form bitmap windows use it instead of
     * getWidth and getHeight.
     */
    public int viewWidth;
    public int viewHeight;
    public boolean sizeChanged = false;
    public boolean pendingRedraw = false;
    public boolean drawFilterEnabled = true;
    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Emptied at the end of every onDraw.
     */
    public final ArrayList<Integer> highlightPages;
    public int currentPageIndex;
    public TextSelectionListener textSelectionListener;
    public QuoteSelectListener quoteSelectListener;
    public ViewControllerListener viewControllerListener;
    public TextSelectView secondarySelector;
    public FindResultView findResultView;
    public boolean passwordPending;
    public boolean searchActive;
    public TextSelectView selector;
    /**
     * Overlays for saved quotes, added as children of this view; reset removes them from the
     * layout and empties the list.
     */
    public final ArrayList<TextSelectView> quotes;
    public int inputCounter = 0;
    /**
     * Non-null once a combo-box choice dialog has been shown; handleFormTouch opens no new dialog
     * while it is set.
     */
    public ComboBoxState comboBoxHolder = null;
    /**
     * Countdown of follow-up touches that refresh the form bitmaps. A touch that hits a form field
     * sets it to 2, and each later touch of kind 1 that hits no field redraws the forms and lowers
     * it by one.
     */
    public int formTouchState = 0;
    public float lastPinchX;
    public float lastPinchY;
    /**
     * Direction of the last clamped move along the swipe axis: 1 none, 2 toward earlier pages, 3
     * toward later pages.
     */
    public int scrollDirection;
    /**
     * Zoom limits, with defaults 1, 7.5 and 15 set in the constructor; within this class they are
     * only stored and read back.
     */
    public float minZoom;
    public float maxZoom;
    public float midZoom;
    /**
     * Created on the first touch on a keyboard-type form field and reused afterwards. It owns the
     * hidden editor that relays typed text to the form.
     */
    public FormInputWatcher formInputWatcher = null;

    private void setAutoSpacing(boolean autoSpacing) {
        this.autoSpacing = autoSpacing;
    }
    private void setDefaultPage(int defaultPage) {
        this.defaultPage = defaultPage;
    }
    private void setFitEachPage(boolean fitEachPage) {
        this.fitEachPage = fitEachPage;
    }
    private void setPageFitPolicy(FitPolicy pageFitPolicy) {
        this.fitPolicy = pageFitPolicy;
    }
    private void setScrollHandle(ScrollHandle scrollHandle) {
    }
    /**
     * Converts density-independent pixels to pixels for the current display; 8 dp on a density-2
     * screen gives 16 px. The int cast drops any fraction.
     */
    private void setSpacing(int spacingDp) {
        this.spacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * Each static helper forwards one value to a private setter of the given view. setScrollHandle
     * stores nothing, so removeScrollHandle leaves the view unchanged.
     */
    public static void disableAutoSpacing(PdfView view) {
        view.setAutoSpacing(false);
    }

    public static void applyDefaultPage(PdfView view, int page) {
        view.setDefaultPage(page);
    }

    public static void enableFitEachPage(PdfView view) {
        view.setFitEachPage(true);
    }

    public static void applyWidthFitPolicy(PdfView view) {
        view.setPageFitPolicy(FitPolicy.WIDTH);
    }

    public static void removeScrollHandle(PdfView view) {
        view.setScrollHandle(null);
    }

    public static void applySpacing(PdfView view, int spacingDp) {
        view.setSpacing(spacingDp);
    }

    /**
     * Sets the layout defaults: vertical swipe, width fit, page snap and the zoom limits. Outside
     * the layout-editor preview, it also wires the scroll and gesture controllers to this view and
     * creates the page cache, paint and pdfium core. Gestures stay disabled until loadComplete.
     */
    public PdfView(Context context, AttributeSet set) {
        super(context, set);
        this.initTask = new TaskRunnable(5, this);
        this.currentXOffset = 0.0f;
        this.currentYOffset = 0.0f;
        this.zoom = 1.0f;
        this.closed = true;
        this.state = 1;
        this.listeners = new ViewerCallback();
        this.fitPolicy = FitPolicy.WIDTH;
        this.fitEachPage = false;
        this.defaultPage = 0;
        this.swipeVertical = true;
        this.swipeEnabled = true;
        this.pageLoading = true;
        this.nightMode = false;
        this.pageSnap = true;
        this.spacingPx = 0;
        this.autoSpacing = false;
        this.pageFling = true;
        this.minZoom = 1f;
        this.midZoom = 7.5f;
        this.maxZoom = 15f;
        this.ready = true; this.hasChanges = false;
        this.quotes = new ArrayList<>();
        this.highlightPages = new ArrayList<>(10);
        this.searchActive = false;
        this.scrollDirection = 1;

        // Created here but not started; loadComplete starts it once a document arrives.
        this.renderThread = new HandlerThread("PDF renderer");

        TypedArray typedArray = context.obtainStyledAttributes(set, PdfViewAttrs.PDF_VIEW);
        typedArray.getString(0);
        typedArray.recycle();

        // In the layout editor none of these objects exist, which is why computeScroll, onDraw and
        // onSizeChanged return early there.
        if (!isInEditMode()) {
            pageCache = new PageCache();
            ScrollController scrollController = new ScrollController();
            scrollController.flinging = false;
            scrollController.pageFlinging = false;
            scrollController.pdfView = this;
            scrollController.scroller = new OverScroller(getContext());
            this.scrollController = scrollController;
            GestureController gestureController = new GestureController();
            gestureController.scrolling = false;
            gestureController.scaling = false;
            gestureController.enabled = false;
            gestureController.touchPoint = new Point();
            gestureController.pdfView = this;
            gestureController.scrollController = scrollController;
            // The gesture controller listens to both detectors and, a few lines below, to raw
            // touches, so taps, flings and pinches all reach it.
            gestureController.gestureDetector = new GestureDetector(getContext(), gestureController);
            gestureController.scaleGestureDetector = new ScaleGestureDetector(getContext(), gestureController);
            setOnTouchListener(gestureController);
            this.gestureController = gestureController;
            this.renderScheduler = new RenderScheduler(this);
            this.paint = new Paint();
            new Paint().setStyle(Paint.Style.STROKE);
            new Paint(1).setARGB(127, 127, 127, 127);
            this.pdfiumCore = new PdfiumCore(context);
            // A ViewGroup skips onDraw by default; without this call the pages would never be
            // painted.
            this.setWillNotDraw(false);
            this.pageInfoCache = new HashMap<>();
            this.initTask.run();
        }
    }

    /**
     * Returns the view to its unloaded state. Rendering is flagged as stopped and its queued
     * messages are dropped before the cached bitmaps are recycled.
     */
    public final void reset() {
        loader = null;
        ArrayList<TextSelectView> quotes = this.quotes;
        for (TextSelectView quoteSel : quotes) {
            removeView(quoteSel);
        }
        quotes.clear();
        // Passing false dismisses the quote popup without showing a new one.
        notifyQuoteSelection(false);

        scrollController.stopAll();
        gestureController.enabled = false;

        // cancel all current tasks
        if (renderHandler != null) {
            renderHandler.running = false;
            renderHandler.removeMessages(1);
        }
        // Empties the downloader's callback reference and drops the downloader, so the view no
        // longer holds it.
        if (downloader != null) {
            downloader.callbackRef.clear();
            downloader.success = true;
            downloader = null;
        }
        PageCache pageCache = this.pageCache;
        // Active and passive parts are guarded by the cache lock and thumbnails by their own
        // list's monitor, the same monitor onDraw takes while copying them. Null entries are
        // skipped.
        synchronized (pageCache.lock) {
            for (PageBitmap part : (PriorityQueue<PageBitmap>) pageCache.activeCache) {
                if (part == null) {
                    continue;
                }
                part.bitmap.recycle();
            }
            ((PriorityQueue) pageCache.activeCache).clear();
            for (PageBitmap part : (PriorityQueue<PageBitmap>) pageCache.passiveCache) {
                if (part == null) {
                    continue;
                }
                part.bitmap.recycle();
            }
            ((PriorityQueue) pageCache.passiveCache).clear();
        }
        synchronized ((ArrayList) pageCache.thumbnails) {
            for (PageBitmap part : (ArrayList<PageBitmap>) pageCache.thumbnails) {
                if (part == null) {
                    continue;
                }
                part.bitmap.recycle();
            }
            ((ArrayList) pageCache.thumbnails).clear();
        }
        // Closes the native document only when both the core and the document exist. The handle is
        // then dropped, so getPageCount returns 0 and the formHandle checks elsewhere return
        // early.
        if (formHandle != null) {
            if (formHandle.core != null && formHandle.document != null) {
                formHandle.core.closeDocument(formHandle.document);
            }
            formHandle.document = null;
            formHandle = null;
        }
        renderHandler = null;

        // Offsets, zoom and listeners go back to the constructor's defaults.
        currentYOffset = 0;
        currentXOffset = 0;
        zoom = 1f;
        closed = true;
        listeners = new ViewerCallback();
        state = 1;
    }
    /**
     * Snaps the page under the view center into place. getAlignment picks the edge to align, and
     * pageOffset turns that choice into a document position. The position is negated because
     * offsets move content the opposite way. A result of 4 means the page already fills the view,
     * so nothing moves.
     */
    public final void alignCurrentPage() {
        if(pageSnap && formHandle != null && getPageCount() != 0) {
            int currentIndex = indexAtPosition(currentXOffset, currentYOffset);
            int alignment = getAlignment(currentIndex);
            if (alignment != 4) {
                float alignmentOffset = pageOffset(currentIndex, alignment);
                if (this.swipeVertical) {
                    this.scrollController.animateY(currentYOffset, -alignmentOffset);
                } else {
                    this.scrollController.animateX(currentXOffset, -alignmentOffset);
                }
            }
        }
    }
    /**
     * Searches one page for text through the pdfium core. pageIdx is a view page, and documentPage
     * maps it to the document's page number; empty text or a negative page gives null. Hits reach
     * the find-result overlay through runOnUiThread, so this method can run on a worker thread.
     */
    public final List<DocFindWord> findText(int pageIdx, String text) {
        List<DocFindWord> list = null;
        if(formHandle != null) {
            int documentPage = formHandle.documentPage(pageIdx);
            if(text != null && !text.isEmpty() && documentPage >= 0 && documentPage <= formHandle.pageCount) {
                list = formHandle.core.findWord(text, formHandle.document, documentPage, 20, 20);
                if(formHandle.findResultView != null && list != null && !list.isEmpty()) {
                    final View rv = formHandle.findResultView;
                    final int pageIndex = pageIdx;
                    final List<DocFindWord> rl = list;

                    ((Activity) rv.getContext()).runOnUiThread(new FindRunnable(rv, pageIndex, rl, 1));
                }
            }
        }
        return list;
    }

    /**
     * Acts only on a change of state. Entering search hides the text and quote popups, and leaving
     * it shows them again for any current selection. Repeated calls with the same value do
     * nothing.
     */
    public final void updateSearchState(boolean searchActive) {
        if(searchActive && !this.searchActive) {
            this.searchActive = true;
            notifyTextSelection(false);
            notifyQuoteSelection(false);
        } else if (!searchActive && this.searchActive) {
            this.searchActive = false;
            notifyTextSelection(true);
            notifyQuoteSelection(true);
        }
    }

    /**
     * Same edge-triggered pattern as updateSearchState. computeScroll calls it with false when a
     * fling ends, which shows the popups again if the flag was set.
     */
    public final void updatePasswordState(boolean passwordPending) {
        if(passwordPending && !this.passwordPending) {
            this.passwordPending = true;
            notifyTextSelection(false);
            notifyQuoteSelection(false);
        } else if (!passwordPending && this.passwordPending) {
            this.passwordPending = false;
            notifyTextSelection(true);
            notifyQuoteSelection(true);
        }
    }

    public int getCurrentPage() {
        return currentPageIndex;
    }

    /**
     * Snapshot of the zoom and both offsets at call time.
     */
    public PdfState getState() {
        return new PdfState(zoom, currentXOffset, currentYOffset);
    }

    /**
     * With no handle this returns the shared immutable empty list; with a handle but no document
     * it returns a new, mutable empty list.
     */
    public List<DocBookmark> getTableOfContents() {
        return formHandle == null ? Collections.emptyList() :
                formHandle.document == null ? new ArrayList<>() :
                        formHandle.core.getTableOfContents(formHandle.document);
    }

    public DocMeta getDocumentMeta() {
        return formHandle == null ? null :
                formHandle.document == null ? null :
                        formHandle.core.getDocumentMeta(formHandle.document);
    }

    /**
     * Requires a loaded handle with a document.
     */
    public String getFilename() {
        return formHandle.document.getFilename();
    }

    public List<String> getMetaAllKeys() {
        return formHandle == null ? new ArrayList<>() :
                formHandle.core.getMetaAllKeys(formHandle.document);
    }

    /**
     * Returns 0 before loadComplete and after reset.
     */
    public int getPageCount() {
        return formHandle == null ? 0 : formHandle.pageCount;
    }

    public FitPolicy getPageFitPolicy() {
        return fitPolicy;
    }

    /**
     * Scroll position as a fraction of the scrollable length along the swipe axis, clamped to
     * 0..1. For a document 10000 px long at zoom 1 in a 2000 px high view, a y offset of -4000
     * gives 4000 / 8000 = 0.5.
     */
    public float getPositionOffset() {
        float result = swipeVertical ? -currentYOffset / (formHandle.documentLength * zoom - getHeight()) : -currentXOffset / (formHandle.documentLength * zoom - getWidth());
        return result <= 0.0f ? 0.0f : ((result >= 1.0f) ? 1.0f : result);
    }
    public List<TextSelectView> getQuotes() {
        return quotes;
    }

    public ScrollHandle getScrollHandle() {
        return null;
    }
    public TextSelectView getSelector() {
        return selector;
    }

    public int getSpacingPx() {
        return spacingPx;
    }
    public float getZoom() {
        return zoom;
    }
    public float getmCurrentXOffset() {
        return currentXOffset;
    }
    public float getmCurrentYOffset() {
        return currentYOffset;
    }
    /**
     * Redraws the view and each overlay child. The page layout cache is cleared first, because the
     * offsets it holds are stale after any scroll or zoom.
     */
    public final void invalidateAll() {
        pageInfoCache.clear();
        invalidate();
        if (selector != null) selector.invalidate();
        if (secondarySelector != null) secondarySelector.invalidate();
        for (TextSelectView sel : quotes) {
            sel.invalidate();
        }
        if (findResultView != null) findResultView.invalidate();
    }
    /**
     * Restarts rendering for the current position. Queued render messages are dropped, every
     * passive cached part moves back into the active queue under the cache lock, and the scheduler
     * queues the visible pages again. Does nothing before loadComplete.
     */
    public final void cancelRenders() {
        if (formHandle == null || renderHandler == null) return;
        renderHandler.removeMessages(1);
        synchronized (pageCache.lock) {
            ((PriorityQueue) pageCache.activeCache).addAll((PriorityQueue) pageCache.passiveCache);
            ((PriorityQueue) pageCache.passiveCache).clear();
        }
        renderScheduler.renderVisiblePages();
        invalidateAll();
    }
    /**
     * Makes pageIdx the current page, clamped to 0..pageCount-1, and restarts rendering. It does
     * not scroll; moveToPage scrolls first and then calls this. The rest of the method updates the
     * PdfViewer listener.
     */
    public final void showPage(int pageIdx) {
        if(closed) return;
        if(pageIdx <= 0) {
            pageIdx = 0;
        } else if(pageIdx >= formHandle.pageCount) {
            pageIdx = formHandle.pageCount - 1;
        }

        currentPageIndex = pageIdx;

        cancelRenders();

        PageChangeListener pageChangeListener = (PageChangeListener) listeners.pageChangeListener;
        if (pageChangeListener != null) {
            int page = currentPageIndex;
            PdfViewer viewer = (PdfViewer) pageChangeListener;
            PdfInfo2 pdfInfo = viewer.pdfInfo;
            if (pdfInfo != null && page >= 0 && page < viewer.pageCount) {
                viewer.currentPage = page;
                pdfInfo.setPage(page);
                PdfLibrary.getInstance().setInfoPage(viewer.pdfInfo, viewer.currentPage);
                // The label is 1-based: page index 4 of 120 shows "5 / 120".
                String pageText = viewer.currentPage + 1 + " / " + viewer.pageCount;
                viewer.pageText.setText(pageText);
                viewer.pageSeekBar.setProgress(viewer.currentPage);
                MainUiActions host = viewer.host;
                if (host != null) {
                    MainActivity activity = host.activity;
                    PdfSectionAdapter sectionAdapter = activity.pagerAdapter;
                    String path = activity.currentFile.getPath();
                    // Each list that shows the open file is told its reading progress changed.
                    sectionAdapter.recentAdapter.notifyReadProgress(path);
                    sectionAdapter.favoriteAdapter.notifyReadProgress(path);
                    sectionAdapter.documentAdapter.notifyReadProgress(path);
                    if (activity.fileList.getAdapter() != null) {
                        ((PdfListAdapter) activity.fileList.getAdapter()).notifyReadProgress(activity.currentFile.getPath());
                    }
                }
                // Picks the chapter label from the table of contents. Before the first entry the
                // label is empty; otherwise each entry spans from its page to the next entry's
                // page, or to pageCount for the last entry.
                ArrayList tableOfContents = viewer.docBookmarks;
                if (!tableOfContents.isEmpty()) {
                    if (viewer.currentPage < ((DocBookmark) tableOfContents.get(0)).getPageIdx()) {
                        viewer.toolbarPages.setText("");
                    } else {
                        int index = 0;
                        while (index < tableOfContents.size()) {
                            DocBookmark bookmark = (DocBookmark) tableOfContents.get(index);
                            int chapterStart = (int) bookmark.getPageIdx();
                            index++;
                            int chapterEnd;
                            if (index < tableOfContents.size()) {
                                chapterEnd = (int) ((DocBookmark) tableOfContents.get(index)).getPageIdx();
                            } else {
                                chapterEnd = viewer.pageCount;
                            }
                            // Worked example: with entries at pages 0, 10 and 30, 50 pages and
                            // current page 12, only the entry at 10 matches (span 10..30), giving
                            // page 12 - 10 + 1 = 3 of 20. The loop does not stop at a match, so
                            // page 10 falls in both the first and second spans and the later one
                            // sets the label.
                            int chapterLength = chapterEnd - chapterStart;
                            int current = viewer.currentPage;
                            if (current >= chapterStart && current <= chapterEnd) {
                                viewer.toolbarPages.setText(viewer.getContext()
                                        .getString(2131886560, bookmark.getTitle(),
                                                Integer.valueOf(viewer.currentPage - chapterStart + 1),
                                                Integer.valueOf(chapterLength)));
                            }
                        }
                    }
                }
                ((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_PRO_ACTIVATED", false);
                // -1 means the open file has no bookmark list. Otherwise a linear search looks for
                // a bookmark on the current page, and the icon is set VISIBLE (0) when one is
                // found and GONE (8) when not.
                if (viewer.bookmarkListIndex != -1) {
                    ImageView bookmarkIcon = viewer.bookmarkIcon;
                    PdfLibrary library = PdfLibrary.getInstance();
                    int bookmarkIndex = viewer.bookmarkListIndex;
                    int current = viewer.currentPage;
                    List<Bookmark2.BookmarkData> bookmarkList = ((Bookmark2) library.bookmarks.get(bookmarkIndex)).getBookmarkList();
                    int found = 0;
                    while (true) {
                        if (found >= bookmarkList.size()) {
                            found = -1;
                            break;
                        }
                        if (bookmarkList.get(found).getPageNum() == current) {
                            break;
                        }
                        found++;
                    }
                    bookmarkIcon.setVisibility(found == -1 ? 8 : 0);
                }
            }
        }
    }
    /**
     * Opens or refreshes the hidden text editor for the focused form field. The first call builds
     * a transparent 450 x 150 EditText with tiny, invisible text at the top left. It seeds the
     * editor with the field's word and cursor from the core, applies the field's character limit
     * when positive and raises the soft keyboard; the watcher then relays typing. Later calls
     * reuse the same editor.
     */
    public final void showTextInput() {
        final FormInputWatcher watcher;
        if(formInputWatcher == null) {
            watcher = new FormInputWatcher();
            watcher.composing = false;
            watcher.pdfView = this;
            InputEditText inputEditText = new InputEditText(getContext());
            inputEditText.watcher = watcher;
            watcher.editor = inputEditText;
            inputEditText.setWidth(450);
            inputEditText.setHeight(150);
            inputEditText.setX(0.0f);
            inputEditText.setY(0.0f);
            addView(inputEditText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            InputEditText editText = watcher.editor;
            editText.requestFocus();
            editText.setClickable(false);
            editText.setCursorVisible(false);
            editText.setLongClickable(false);
            editText.setTextIsSelectable(false);
            editText.setBackgroundColor(0);
            editText.setTextColor(0);
            editText.setTextSize(2.0f);
            editText.setSelected(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            int limitChars = formHandle.core.currentLimitChar();
            if(limitChars > 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitChars)});
            }
            int cursorPos = formHandle.core.currentCursorPosition();
            if(cursorPos >= 0) {
                String wordWrap = formHandle.core.currentWord();
                editText.setText(wordWrap);
                editText.setSelection(cursorPos);
            }
            editText.addTextChangedListener(watcher);
            editText.setOnEditorActionListener(watcher);
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 2);
            formInputWatcher = watcher;
            return;
        }
        watcher = formInputWatcher;
        InputEditText inputEditText = watcher.editor;
        // The watcher is detached while the text is replaced, so loading the field's word is not
        // relayed to the form as typing.
        inputEditText.removeTextChangedListener(watcher);
        int cursorPos = watcher.pdfView.formHandle.core.currentCursorPosition();
        if(cursorPos >= 0) {
            try {
                String currentWord = watcher.pdfView.formHandle.core.currentWord();
                inputEditText.setText(currentWord);
                inputEditText.setSelection(cursorPos);
            } catch (IndexOutOfBoundsException ignored) {}
        } else {
            // A negative cursor position means there is no text to load, so the editor is emptied.
            inputEditText.setText("");
        }
        int limitChars = watcher.pdfView.formHandle.core.currentLimitChar();
        if(limitChars > 0) {
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitChars)});
        }
        inputEditText.addTextChangedListener(watcher);
    }

    /**
     * Deselects only the first selected quote, drops it as the secondary selector and dismisses
     * the quote popup.
     */
    public final void clearSelection() {
        for (TextSelectView sel : quotes) {
            if (sel.getSelected()) {
                sel.selected = false;
                sel.invalidate();
                secondarySelector = null;
                notifyQuoteSelection(false);
                break;
            }
        }
    }
    /**
     * Removes the main text-selection overlay. Because selector is already null, the notification
     * that follows only dismisses its popup.
     */
    public final void clearSelector() {
        if(selector != null) {
            removeView(selector);
            selector = null;
            notifyTextSelection(false);
        }
    }
    /**
     * Sends a touch to the form engine. createFormData maps the screen point onto the page under
     * it, and a touch that hits no page is ignored. Any recognized result arms formTouchState, and
     * results other than a combo box also redraw and mark the document changed. A keyboard field
     * opens the hidden editor, a combo box opens a choice dialog, and any other result closes an
     * open editor.
     */
    public final void handleFormTouch(float x, float y, int i) {
        PdfFormDataPointF formPoint = createFormData(x, y, i);
        if(formPoint != null) {
            PdfFormHandle formHandle = this.formHandle;
            formHandle.formPage = formPoint.getPage();
            formPoint.setDocument(formHandle.document);
            ICore.TouchFormResult r = formHandle.core.onTouch(formPoint);
            if(r != ICore.TouchFormResult.UNKNOWN) {
                formTouchState = 2;
                if(r != ICore.TouchFormResult.COMBOBOX) {
                    invalidateAll();
                    hasChanges = true;
                }
            } else if(i == 1 && formTouchState > 0) {
                updateFormBitmaps();
                invalidateAll();
                formTouchState--;
            }
            if(r == ICore.TouchFormResult.KEYBOARD) {
                showTextInput();
            } else if(r == ICore.TouchFormResult.COMBOBOX) {
                if(comboBoxHolder == null) {
                    final ComboBoxState comboBoxState = new ComboBoxState();
                    comboBoxState.selectedIndex = -1;
                    comboBoxState.pdfView = this;

                    final int selectedIndex;
                    final List<String> comboBoxWords;
                    int value = -1;
                    // Preselects the option equal to the field's current text. No match, or no
                    // text, leaves -1, so the dialog starts with no item checked.
                    final String currentWord = this.formHandle.core.currentWord();
                    comboBoxWords = this.formHandle.core.comboBoxWords();
                    if(currentWord != null) {
                        for(int i2 = 0; i2 < comboBoxWords.size(); i2++) {
                            if(currentWord.equals(comboBoxWords.get(i2))) {
                                value = i2;
                                break;
                            }
                        }
                    }
                    selectedIndex = value;
                    // With no options, no dialog is shown and none is held, but the document is
                    // still marked as changed.
                    if(comboBoxWords.size() > 0) {
                        // Stored before the dialog shows, so further touches on the field do not
                        // stack a second dialog.
                        comboBoxHolder = comboBoxState;
                        final String[] comboBoxOptions = new String[comboBoxWords.size()];
                        comboBoxWords.toArray(comboBoxOptions);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setSingleChoiceItems(comboBoxOptions, selectedIndex,
                                new ChoiceClickListener(0, comboBoxState)).setOnDismissListener(new DialogDismissListener(comboBoxState));
                        builder.show();
                    }
                    hasChanges = true;
                }
            } else if(formInputWatcher != null) {
                formInputWatcher.close();
            }
        }
    }
    /**
     * Document position of a page aligned to the view along the swipe axis: 2 centers the page, 3
     * puts its end at the view's end, and any other value gives the page start. Example: a page at
     * 3000 px, 600 px long, in a 1000 px view with align 2 gives 3000 - 500 + 300 = 2800. Pixels
     * 2800..3800 then show the page's 3000..3600 centered.
     */
    public final float pageOffset(int pageIdx, int align) {
        float pageOffset = formHandle.getPageOffset(pageIdx, zoom);
        float size = swipeVertical ? (float) getHeight() : (float) getWidth();
        float pageSize = formHandle.getPageLength(pageIdx, zoom);
        if (align == 2) pageOffset = pageOffset - size / 2 + pageSize / 2;
        else if (align == 3) pageOffset = pageOffset - size + pageSize;
        return pageOffset;
    }
    public void setHasChanges(boolean hasChanges) {
        if(this.hasChanges != hasChanges) {
            this.hasChanges = hasChanges;
        }
    }
    /**
     * Does nothing before loadComplete.
     */
    public void setEditable(boolean flag) {
        if(formHandle == null) return;
        formHandle.document.setEditable(flag);
    }
    /**
     * Page under a screen point. Removing the scroll offsets gives a position in document space,
     * and the coordinate along the swipe axis is looked up at the current zoom. Returns -1 without
     * a document.
     */
    public final int indexAtTouch(float offsetX, float offsetY) {
        if(formHandle == null) return -1;
        offsetX = offsetX - currentXOffset;
        offsetY = offsetY - currentYOffset;
        return formHandle.getPageAtOffset(swipeVertical ? offsetY : offsetX, getZoom());
    }
    /**
     * Page under the view center for a given offset pair. An axis offset above -1 counts as the
     * start and gives page 0, and one within 1 px of the far end gives the last page. Otherwise
     * the document position of the view's middle decides.
     */
    public final int indexAtPosition(float offsetX, float offsetY) {
        float offsetRef = swipeVertical ? offsetY : offsetX;
        float frameRef = swipeVertical ? (float) getHeight() : (float) getWidth();

        if (offsetRef > -1) {
            return 0;
        } else if (offsetRef < -(formHandle.documentLength * zoom) + frameRef + 1) {
            return formHandle.pageCount - 1;
        }
        return formHandle.getPageAtOffset(-(offsetRef - frameRef / 2), zoom);
    }
    /**
     * Chooses how to snap a page: 2 centers a page no longer than the view, 1 aligns its start
     * when that start is at or inside the view, 3 aligns its end when that end is inside the view,
     * and 4 means no snap. Example with a 1000 px view and a 2000 px page starting at 5000: offset
     * -4800 gives 1, -6500 gives 3 (the view spans 6500..7500 and the page ends at 7000), and
     * -5500 gives 4.
     */
    public final int getAlignment(int pageIdx) {
        if (pageSnap && pageIdx >= 0) {
            float offset = swipeVertical ? currentYOffset : currentXOffset;
            float pageOffset = -formHandle.getPageOffset(pageIdx, zoom);
            float screenSize = swipeVertical ? (float) getHeight() : (float) getWidth();
            float pageSize = formHandle.getPageLength(pageIdx, zoom);
            if (screenSize >= pageSize) {
                return 2;
            } else if (offset >= pageOffset) {
                return 1;
            } else if (pageOffset - pageSize > offset - screenSize) {
                return 3;
            }
        }
        return 4;
    }
    /**
     * Builds the engine's touch record: the page under the point and that page's top-left corner
     * on screen. Along the swipe axis the corner is the page offset; across it, pages narrower
     * than the widest are centered, so widest 600, page 500 and zoom 2 give (600 - 500) * 2 / 2 =
     * 100 px. Adding the scroll offsets moves both values into screen space. Returns null when no
     * page is under the point.
     */
    public final PdfFormDataPointF createFormData(float x, float y, int align) {
        int pageIdx = indexAtTouch(x, y);
        if(pageIdx < 0) return null;
        SizeF pageSize = formHandle.getPageSize(pageIdx);
        float offsetY;
        float offsetX;
        if(swipeVertical) {
            offsetY = formHandle.getPageOffset(pageIdx, zoom);
            offsetX = (formHandle.getMaxPageWidth() - pageSize.getWidth()) * zoom / 2;
        } else {
            offsetX = formHandle.getPageOffset(pageIdx, zoom);
            offsetY = (formHandle.getMaxPageHeight() - pageSize.getHeight()) * zoom / 2;
        }
        offsetX = offsetX + currentXOffset;
        offsetY = offsetY + currentYOffset;
        PdfFormDataPointF formDataPointF = new PdfFormDataPointF(pageIdx, align, offsetX, offsetY, zoom, viewWidth, viewHeight, pageSize);
        formDataPointF.setCoords(x, y);
        return formDataPointF;
    }
    /**
     * Clamps the index, scrolls so the page start meets the view start (animated when smooth),
     * then makes that page current. Page 0 targets offset 0 directly. Does nothing before
     * loadComplete.
     */
    public final void moveToPage(int pageIdx, boolean smooth) {
        if(formHandle == null) return;
        if(pageIdx <= 0) {
            pageIdx = 0;
        } else if(pageIdx >= formHandle.pageCount) {
            pageIdx = formHandle.pageCount -1;
        }
        float offset = pageIdx == 0 ? 0 : -formHandle.getPageOffset(pageIdx, zoom);
        if(swipeVertical) {
            if (smooth) {
                scrollController.animateY(currentYOffset, offset);
            } else {
                setOffsetsClamped(currentXOffset, offset);
            }
        } else {
            if (smooth) {
                scrollController.animateX(currentXOffset, offset);
            } else {
                setOffsetsClamped(offset, currentYOffset);
            }
        }
        showPage(pageIdx);
    }
    /**
     * Marks the load as failed and resets the view. The error listener is read before reset,
     * because reset replaces the listener holder. A password error flags the viewer and posts host
     * action TaskRunnable2 8 to run 500 ms later, or sets a pending flag when no host is attached.
     * Any other error shows a toast and closes the viewer, or sets a pending error flag.
     */
    public final void onLoadError(Throwable error) {
        state = 4;
        LoadErrorListener errorListener = (LoadErrorListener) listeners.errorListener;
        reset();
        invalidateAll();
        if (errorListener != null) {
            PdfViewer viewer = (PdfViewer) errorListener;
            if (error instanceof PdfPasswordException) {
                viewer.hasPassword = true;
                MainUiActions host = viewer.host;
                if (host != null) {
                    MainActivity activity = host.activity;
                    activity.pendingAction = 0;
                    new Handler(activity.getMainLooper()).postDelayed(new TaskRunnable2(8, host), 500L);
                } else {
                    viewer.pendingAction = true;
                }
            } else {
                MainUiActions host = viewer.host;
                if (host != null) {
                    MainActivity activity = host.activity;
                    PrefKeys.showToast(activity, 2131886236, 1);
                    activity.closeViewer(false);
                } else {
                    viewer.pendingError = true;
                }
            }
        }
    }
    /**
     * The one place where the offsets are assigned from a target position. Across the swipe axis,
     * content narrower than the view is centered and wider content is clamped so no gap shows at
     * either side; along the axis the same is done with the document's total length. Example: a
     * 2000 px high view and a 10000 px document at zoom 1.5 (15000 px) clamp y to -13000..0, so
     * -14000 becomes -13000. A 1080 px wide view with a 500 px widest page at zoom 1 centers x at
     * 540 - 250 = 290.
     */
    public final void setOffsetsClamped(float x, float y) {
        if(swipeVertical) {
            float contentWidth = formHandle.getMaxPageWidth() * zoom;
            if (contentWidth < getWidth()) {
                x = getWidth() / 2 - contentWidth / 2;
            } else {
                if (x > 0) {
                    x = 0;
                } else if (x + contentWidth < getWidth()) {
                    x = getWidth() - contentWidth;
                }
            }
            float contentHeight = formHandle.documentLength * zoom;
            if (contentHeight < getHeight()) {
                y = (getHeight() - contentHeight) / 2;
            } else {
                if (y > 0) {
                    y = 0;
                } else if (y + contentHeight < getHeight()) {
                    y = -contentHeight + getHeight();
                }
            }
            // The direction comes from comparing the clamped target with the current offset along
            // the swipe axis.
            if (y < currentYOffset) {
                scrollDirection = 3; //scrolling to next
            } else if (y > currentYOffset) {
                scrollDirection = 2; //scrolling to prev
            } else {
                scrollDirection = 1; //not in scroll direction phase
            }
        } else {
            float contentHeight = formHandle.getMaxPageHeight() * zoom;
            if (contentHeight < getHeight()) {
                y = getHeight() / 2 - contentHeight / 2;
            } else {
                if (y > 0) {
                    y = 0;
                } else if (y + contentHeight < getHeight()) {
                    y = getHeight() - contentHeight;
                }
            }
            float contentWidth = formHandle.documentLength * zoom;
            if (contentWidth < getWidth()) {
                x = (getWidth() - contentWidth) / 2;
            } else {
                if (x > 0) {
                    x = 0;
                } else if (x + contentWidth < getWidth()) {
                    x = -contentWidth + getWidth();
                }
            }
            if (x < currentXOffset) {
                scrollDirection = 3; //scrolling to next
            } else if (x > currentXOffset) {
                scrollDirection = 2; //scrolling to prev
            } else {
                scrollDirection = 1; //not in scroll direction phase
            }
        }
        // With no movement along the swipe axis and the shared lock set, the cross-axis offset
        // keeps its current value, and the clamp just computed for it is discarded.
        if(scrollDirection == 1 && lockOffset) {
            if(swipeVertical) {
                x = currentXOffset;
            } else y = currentYOffset;
        }

        currentXOffset = x;
        currentYOffset = y;

        getPositionOffset();
        getCurrentPage();
        invalidateAll();
    }
    /**
     * Makes the page at the view center current when it has changed, and showPage then restarts
     * rendering. Otherwise only the form bitmaps are refreshed and rendering restarted. Does
     * nothing for a document with no pages.
     */
    public final void updateVisiblePage() {
        if(formHandle.pageCount == 0) return;
        float offset = swipeVertical ? currentYOffset : currentXOffset;
        float length = swipeVertical ? (float) getHeight() : (float) getWidth();
        int pageIdx = formHandle.getPageAtOffset(-(offset - length / 2), zoom);
        if(pageIdx >= 0 && pageIdx <= formHandle.pageCount -1 && pageIdx != getCurrentPage()) {
            showPage(pageIdx);
        } else {
            updateFormBitmaps();
            cancelRenders();
        }
    }
    /**
     * Renders the form layer again for the pages in view, and only for documents that have forms.
     * The visible range runs from the page under the view's leading edge to the page under its
     * trailing edge, measured on the view's middle line. Every form bitmap is flagged for onDraw
     * according to whether its page falls in that range.
     */
    public final void updateFormBitmaps() {
        if(!formHandle.document.isHasForm()) return;
        int firstIdx;
        int lastIdx;
        if(swipeVertical) {
            firstIdx = indexAtTouch(viewWidth / 2.0f, 0);
            lastIdx = indexAtTouch(viewWidth / 2.0f, viewHeight);
        } else {
            indexAtTouch(0, viewHeight /2);
            firstIdx = indexAtTouch(0, viewHeight /2);
            lastIdx = indexAtTouch(viewWidth, viewHeight /2);
        }
        for(Map.Entry<Integer, PageBitmap> pageBitmapEntry : pageBitmaps.entrySet()) {
            int p = pageBitmapEntry.getValue().page;
            pageBitmapEntry.getValue().visible = (p >= firstIdx && p <= lastIdx);
        }
        for(int pageIdx = firstIdx; pageIdx <= lastIdx; pageIdx++) {
            PageBitmap pb = this.pageBitmaps.get(pageIdx);
            if(pb != null) {
                SizeF pageSize = formHandle.getPageSize(pb.page);
                float offsetY;
                float offsetX;
                if(swipeVertical) {
                    offsetY = formHandle.getPageOffset(pb.page, zoom);
                    offsetX = (formHandle.getMaxPageWidth() - pageSize.getWidth()) * zoom / 2;
                } else {
                    offsetX = formHandle.getPageOffset(pb.page, zoom);
                    offsetY = (formHandle.getMaxPageHeight() - pageSize.getHeight()) * zoom / 2;
                }
                offsetX = offsetX + currentXOffset;
                offsetY = offsetY + currentYOffset;
                PdfFormDataPointF formData = new PdfFormDataPointF(pb.page, -1, offsetX, offsetY, zoom, viewWidth, viewHeight, pageSize);
                // bounds holds the visible window as fractions of the page. top is the part hidden
                // above the view divided by the page's scaled height, and bottom adds the view's
                // share. For a page 1000 high at zoom 2 with a translation of -500 and a record
                // height of 1500, top = 500 / 2000 = 0.25 and bottom = 1500 / 2000 + 0.25 = 1.0;
                // left and right follow the same way.
                RectF rf = pb.bounds;
                rf.top = 0;
                rf.bottom = formData.getHeight() / (formData.getPageSize().getHeight() * formData.getZoom());
                float bottom = rf.bottom;
                rf.top = -formData.getTranslationY() / (formData.getPageSize().getHeight() * formData.getZoom());
                rf.bottom = bottom - formData.getTranslationY()
                        / (formData.getPageSize().getHeight() * formData.getZoom());
                rf.left = 0;
                rf.right = formData.getWidth() / (formData.getPageSize().getWidth() * formData.getZoom());
                float right = rf.right;
                rf.left = -formData.getTranslationX() / (formData.getPageSize().getWidth() * formData.getZoom());
                rf.right = right - formData.getTranslationX()
                        / (formData.getPageSize().getWidth() * formData.getZoom());
                // The engine renders only that window, and drawPage later scales the bitmap back
                // into the same window.
                pb.bitmap = formHandle.core.updateFormBitmap(formHandle.document, formData.getPage(),
                        formData.screenSize(), formData.renderRect());
            }
        }
    }
    /**
     * When a listener is set, this dismisses the quote popup. With draw set and a selected quote,
     * it also hides the brightness swipe area and posts the quote action menu.
     */
    public final void notifyQuoteSelection(boolean draw) {
        if(this.quoteSelectListener != null) {
            TextSelectView selectedQuote = secondarySelector;
            PdfViewer viewer = (PdfViewer) quoteSelectListener;
            viewer.dismissPopup();
            if (draw && selectedQuote != null) {
                viewer.brightnessSwipeArea.setVisibility(8);
                viewer.post(new QuoteActionsRunnable(viewer, 5, selectedQuote));
            }
        }
    }
    /**
     * Works like notifyQuoteSelection for the main selection. The popup anchors to the selection's
     * start and end points, shifted by the handles' drag offsets, which are 0 when there are no
     * handles. Without a selection it only dismisses the popup.
     */
    public final void notifyTextSelection(boolean draw) {
        if(this.textSelectionListener != null) {
            TextSelectView selector = this.selector;
            if (selector != null) {
                PointF startPointF = selector.getBeginPoint();
                PointF endPointF = selector.getEndPoint();
                SelectionHandles selectionHandles = selector.handles;
                float handleDx = selectionHandles == null ? 0.0f : selectionHandles.dragX;
                float handleDy = selectionHandles == null ? 0.0f : selectionHandles.dragY;
                PdfViewer viewer = (PdfViewer) textSelectionListener;
                viewer.dismissPopup();
                if (startPointF != null && endPointF != null && draw) {
                    viewer.brightnessSwipeArea.setVisibility(8);
                    viewer.post(new PopupMenuRunnable(viewer, startPointF, endPointF, handleDx, handleDy));
                }
            } else ((PdfViewer) textSelectionListener).dismissPopup();
        }
    }
    public void setOnTextSelectionListener(TextSelectionListener f) {
        textSelectionListener = f;
    }
    public void setOnTextSelectionRemoveListener(TextSelectionRemoveListener f) {

    }
    public void setOnQuoteSelectListener(QuoteSelectListener q) {
        quoteSelectListener = q;
    }
    public void setOnViewControllerListener(ViewControllerListener q) {
        viewControllerListener = q;
    }
    /**
     * A negative index removes the find overlay. A non-negative index is passed to the overlay, so
     * one must exist, for example one created by clearSearch.
     */
    public void setFindIndex(int i) {
        if(i < 0) {
            removeView(findResultView);
            findResultView = null;
        } else findResultView.setIndex(i);
        invalidateAll();
    }

    public void setPageFling(boolean pageFling) {
        this.pageFling = pageFling;
    }
    public void setPageSnap(boolean pageSnap) {
        this.pageSnap = pageSnap;
    }
    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }
    public void setMidZoom(float midZoom) {
        this.midZoom = midZoom;
    }
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }
    public float getMinZoom() {
        return minZoom;
    }
    public float getMidZoom() {
        return midZoom;
    }
    public float getMaxZoom() {
        return maxZoom;
    }
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
    /**
     * Rebuilds the handle's layout for the new axis but leaves the offsets as they are; reload()
     * lays the document out again from its start.
     */
    public void setSwipeVertical(boolean vertical) {
        swipeVertical = vertical;
        if(formHandle != null) {
            formHandle.swipeVertical = vertical;
            formHandle.recalculatePageSizes(formHandle.viewSize);
            formHandle.recalculateOffsets();
        }
    }
    /**
     * Inverse of getPositionOffset: 0.5 for a 10000 px document at zoom 1 in a 2000 px high view
     * gives 0.5 * -8000 = -4000. The page at the new center then becomes current.
     */
    public void setPositionOffset(float cr) {
        if(swipeVertical) {
            setOffsetsClamped(currentXOffset, cr * (-(formHandle.documentLength * zoom) + getHeight()));
        } else {
            setOffsetsClamped(cr * (-(formHandle.documentLength * zoom) + getWidth()), currentYOffset);
        }
        updateVisiblePage();
    }
    /**
     * The color matrix maps each color channel c to 255 - c and keeps alpha, so white pages turn
     * black and black text turns white. The flag is shared by every view, while the filter is set
     * only on this view's paint.
     */
    public void setNightMode(boolean enabled) {
        nightMode = enabled;
        if(enabled) {
            float[] fArr = new float[20];
            fArr[0] = -1.0f;
            fArr[6] = -1.0f;
            fArr[12] = -1.0f;
            fArr[18] = 1.0f;
            fArr[4] = 255.0f;
            fArr[9] = 255.0f;
            fArr[14] = 255.0f;
            this.paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(fArr)));
            return;
        }
        this.paint.setColorFilter(null);
    }
    public void setTextObserver(FormInputWatcher formInputWatcher) {
        this.formInputWatcher = formInputWatcher;
    }
    /**
     * Reports scroll room to the framework: toward the start while the offset is negative, and
     * toward the end while the content's far edge lies beyond the view. Without a document it
     * reports true.
     */
    @Override
    public final boolean canScrollHorizontally(int i) {
        if(formHandle == null) return true;
        if(swipeVertical) {
            if(i < 0 && currentXOffset < 0)
                return true;
            if(i > 0 && currentXOffset + formHandle.getMaxPageWidth() * zoom > getWidth())
                return true;
        } else {
            if(i < 0 && currentXOffset < 0)
                return true;
            if(i > 0 && currentXOffset + formHandle.documentLength * zoom > getWidth())
                return true;
        }
        return false;
    }
    @Override
    public final boolean canScrollVertically(int i) {
        if(formHandle == null) return true;
        if(swipeVertical) {
            if(i < 0 && currentYOffset < 0)
                return true;
            if(i > 0 && currentYOffset + formHandle.documentLength * zoom > getHeight())
                return true;
        } else {
            if(i < 0 && currentYOffset < 0)
                return true;
            if(i > 0 && currentYOffset + formHandle.getMaxPageHeight() * zoom > getHeight())
                return true;
        }
        return false;
    }
    /**
     * Called by the framework while drawing. While the OverScroller runs, its position goes
     * through the clamp and the current page follows it. The first call after a fling finishes
     * does the end work once: renders restart, the controller is told the fling ended, the page
     * snaps and the popups are allowed again.
     */
    @Override
    public final void computeScroll() {
        super.computeScroll();
        if(isInEditMode()) return;
        ScrollController scrollController = this.scrollController;
        OverScroller scroller = (OverScroller) scrollController.scroller;
        boolean computeScrollOffset = scroller.computeScrollOffset();
        PdfView pdfView = (PdfView) scrollController.pdfView;
        if (computeScrollOffset) {
            pdfView.setOffsetsClamped(scroller.getCurrX(), scroller.getCurrY());
            pdfView.updateVisiblePage();
        } else if (scrollController.flinging) {
            scrollController.flinging = false;
            pdfView.cancelRenders();
            scrollController.onFlingEnd();
            pdfView.alignCurrentPage();
            pdfView.updatePasswordState(false);
        }
    }
    /**
     * Draws one cached piece. The canvas already carries the scroll offsets from onDraw; it is
     * moved to the page's corner, the piece's page-fraction bounds are scaled to pixels, and the
     * canvas is moved back so the next piece starts from the same origin. Example: bounds with
     * left 0.5 and width 0.5 on a 600 px page at zoom 2 give a left of 600 and a width of 600.
     */
    public final void drawPage(Canvas canvas, PageBitmap pageBitmap) {
        if(pageBitmap.bitmap == null) return;
        if(pageBitmap.bitmap.isRecycled()) return;
        SizeF pageSize = formHandle.getPageSize(pageBitmap.page);
        float offsetY;
        float offsetX;
        if(swipeVertical) {
            offsetY = formHandle.getPageOffset(pageBitmap.page, zoom);
            offsetX = (formHandle.getMaxPageWidth() - pageSize.getWidth()) * zoom / 2;
        } else {
            offsetX = formHandle.getPageOffset(pageBitmap.page, zoom);
            offsetY = (formHandle.getMaxPageHeight() - pageSize.getHeight()) * zoom / 2;
        }
        canvas.translate(offsetX, offsetY);

        Rect srcRect = new Rect(0,0, pageBitmap.bitmap.getWidth(), pageBitmap.bitmap.getHeight());

        float scaledLeft = pageBitmap.bounds.left * pageSize.getWidth() * zoom;
        float scaledTop = pageBitmap.bounds.top * pageSize.getHeight() * zoom;
        float scaledWidth = pageBitmap.bounds.width() * pageSize.getWidth() * zoom;
        float scaledHeight = pageBitmap.bounds.height() * pageSize.getHeight() * zoom;

        RectF dstRect = new RectF((int)scaledLeft, (int)scaledTop, (int)(scaledLeft + scaledWidth),
                (int)(scaledTop + scaledHeight));

        final float visualX = currentXOffset + offsetX;
        final float visualY = currentYOffset + offsetY;

        // A piece lying wholly outside the view is skipped, and the canvas move is undone on this
        // path too.
        if(dstRect.left + visualX >= getWidth()
                || visualX + dstRect.right <= 0
                || dstRect.top + visualY >= getHeight()
                || visualY + dstRect.bottom <= 0) {
            canvas.translate(-offsetX, -offsetY);
            return;
        }

        canvas.drawBitmap(pageBitmap.bitmap, srcRect, dstRect, paint);
        canvas.translate(-offsetX, -offsetY);
    }
    /**
     * Records the new size and lets a waiting loader start. Once a document is shown, it keeps the
     * same document point at the view's center. Example on a vertical axis: an old height of 2000
     * and y of -4000 put the center at 5000 of a 10000 px document, a fraction of 0.5; after
     * relayout to 12000 px in a 1500 px view, y = -6000 + 750 = -5250 before clamping.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        sizeChanged = true;
        if(loader != null) {
            loader.startLoading();
        }
        if(isInEditMode()|| state != 3) return;
        float centerPointerPositionX = -currentXOffset + oldw * 0.5f;
        float centerPointerPositionY = -currentYOffset + oldh * 0.5f;
        float relX;
        float relY;
        if(swipeVertical) {
            relX = centerPointerPositionX / formHandle.getMaxPageWidth();
            relY = centerPointerPositionY / (formHandle.documentLength * zoom);
        } else {
            relX = centerPointerPositionX / (formHandle.documentLength * zoom);
            relY = centerPointerPositionY / formHandle.getMaxPageHeight();
        }
        // Scrolling stops before the handle recomputes its layout for the new size.
        scrollController.stopAll();
        formHandle.onViewSizeChanged(new Size(w, h));
        if(swipeVertical) {
            currentXOffset = -relX * formHandle.getMaxPageWidth() + w * 0.5f;
            currentYOffset = -relY * (formHandle.documentLength * zoom) + h * 0.5f;
        } else {
            currentXOffset = -relX * (formHandle.documentLength * zoom) + w * 0.5f;
            currentYOffset = -relY * formHandle.getMaxPageHeight() + h * 0.5f;
        }
        setOffsetsClamped(currentXOffset, currentYOffset);
        updateVisiblePage();
    }
    /**
     * Paints the background, using black in night mode when no background drawable is set. Once a
     * document is shown, it translates by the scroll offsets and draws the thumbnails first, the
     * page parts over them and the flagged form layers on top.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        if(isInEditMode()) return;
        if(drawFilterEnabled) {
            canvas.setDrawFilter(drawFilter);
        }
        Drawable bg = getBackground();
        if(bg == null) {
            canvas.drawColor(nightMode ? Color.BLACK : Color.WHITE);
        } else {
            bg.draw(canvas);
        }

        if (closed) return;
        if(state != 3) return;

        final float x = currentXOffset;
        final float y = currentYOffset;
        canvas.translate(x, y);
        List<PageBitmap> thumbnails;
        PageCache pageCache = this.pageCache;
        // A copy, so the render thread can add thumbnails while this frame draws
        synchronized ((ArrayList) pageCache.thumbnails) {
            thumbnails = new ArrayList<>((ArrayList<PageBitmap>) pageCache.thumbnails);
        }
        for (PageBitmap pageBitmap : thumbnails) {
            drawPage(canvas, pageBitmap);
        }
        for (PageBitmap pageBitmap : (ArrayList<PageBitmap>) this.pageCache.getPageParts()) {
            drawPage(canvas, pageBitmap);
        }
        Map<Integer, PageBitmap> formBitmaps = this.pageBitmaps;
        if(formBitmaps != null) {
            for (Map.Entry<Integer, PageBitmap> pageBitmapEntry : formBitmaps.entrySet()) {
                PageBitmap pb = pageBitmapEntry.getValue();
                if(pb.visible) {
                    drawPage(canvas, pb);
                }
            }
        }
        highlightPages.clear();
        canvas.translate(-x, -y);
    }
    /**
     * Releases the document, then stops the render thread; quitSafely lets messages that are
     * already due finish. The field is cleared because a thread can be started only once, so
     * loadComplete creates a new one.
     */
    @Override
    public final void onDetachedFromWindow() {
        reset();
        if(this.renderThread != null) {
            renderThread.quitSafely();
            this.renderThread = null;
        }
        super.onDetachedFromWindow();
    }
    /**
     * Maps a rectangle in page coordinates to view coordinates. Each page's scaled size and
     * document offsets are cached until invalidateAll; the core maps two corners, and the scroll
     * offsets are added. sort() swaps edges when the mapping flips an axis, so that left <= right
     * and top <= bottom.
     */
    public final RectF toDeviceRect(int page, RectF pageRect) {
        if(formHandle == null) return new RectF();
        PageInfo info = this.pageInfoCache.get(page);

        if (info == null) {
            info = new PageInfo();
            boolean isVertical = swipeVertical;
            final float zoom = getZoom();

            getmCurrentXOffset();
            getmCurrentYOffset();

            SizeF actualSize = formHandle.getScaledPageSize(page, zoom);
            info.size = new Size((int)(actualSize.getWidth()), (int)(actualSize.getHeight()));
            if (isVertical) {
                info.offsetX = (int) formHandle.getSecondaryPageOffset(page, zoom);
                info.offsetY = (int) formHandle.getPageOffset(page, zoom);
            } else {
                info.offsetY = (int) formHandle.getSecondaryPageOffset(page, zoom);
                info.offsetX = (int) formHandle.getPageOffset(page, zoom);
            }

            // the scroll offsets are stored in static fields shared by all pages
            PageInfo.scrollX = getmCurrentXOffset();
            PageInfo.scrollY = getmCurrentYOffset();

            this.pageInfoCache.put(page, info);
        }

        int pageOffsetX = info.offsetX;
        int pageOffsetY = info.offsetY;
        int pageWidth = info.size.getWidth();
        int pageHeight = info.size.getHeight();

        Point boundsStart = formHandle.core.mapPageCoordsToDevice(formHandle.document,
                formHandle.documentPage(page), pageOffsetX, pageOffsetY, pageWidth, pageHeight, 0,
                pageRect.left, pageRect.top);
        Point boundsEnd = formHandle.core.mapPageCoordsToDevice(formHandle.document, formHandle.documentPage(page),
                pageOffsetX, pageOffsetY, pageWidth, pageHeight, 0, pageRect.right, pageRect.bottom);
        RectF mappedRect = new RectF(
                boundsStart.x + PageInfo.scrollX,
                boundsStart.y + PageInfo.scrollY,
                boundsEnd.x + PageInfo.scrollX,
                boundsEnd.y + PageInfo.scrollY);
        mappedRect.sort();
        return mappedRect;
    }
    /**
     * Shows a document that DocumentLoadTask opened: starts the render thread, enables the
     * gestures and a fresh find-result overlay, lets the reader fill its lists, then jumps to the
     * start page. The first rendered part makes it drawn (PdfViewResultTask 8).
     */
    public final void loadComplete(PdfFormHandle formHandle) {
        state = 2;
        this.formHandle = formHandle;
        pageBitmaps = formHandle.formBitmaps;
        // Detaching clears the thread field, and a thread can start only once, so a new thread is
        // made here or the live one is reused.
        if (renderThread == null) {
            renderThread = new HandlerThread("PDF renderer");
        }
        if (!renderThread.isAlive()) {
            renderThread.start();
        }
        // Render jobs run on the render thread's looper, off the UI thread.
        RenderHandler renderHandler = new RenderHandler(renderThread.getLooper());
        renderHandler.view = this;
        renderHandler.renderBounds = new RectF();
        renderHandler.roundedBounds = new Rect();
        renderHandler.renderMatrix = new Matrix();
        renderHandler.running = true;
        this.renderHandler = renderHandler;
        gestureController.enabled = true;
        ready = true;
        clearSearch();
        if (listeners.loadCompleteListener != null) {
            ((PdfViewer) listeners.loadCompleteListener).onDocumentLoaded();
        }
        // Jumps without animation; the showPage call inside moveToPage updates the page label and
        // the related views.
        moveToPage(defaultPage, false);
        updateFormBitmaps();
    }

    /**
     * Lays the open document out again, e.g. after the scroll direction changed, from its start;
     * rendered pieces stay valid, as they are kept in page fractions. The page shown is the
     * caller's to restore (TaskRunnable2 15 moves back to the viewer's page).
     */
    public void reload() {
        if (formHandle == null || closed) return;
        scrollController.stopAll();
        formHandle.onViewSizeChanged(new Size(getWidth(), getHeight()));
        // Clamping turns 0, 0 into the document start, with narrow content centered across the
        // axis.
        setOffsetsClamped(0, 0);
    }

    /**
     * Starts the search marks over: a new, empty find-result overlay replaces the old one, and
     * findText hands it the hits of the next search.
     */
    public void clearSearch() {
        if (findResultView != null) {
            removeView(findResultView);
            findResultView = null;
        }
        if (formHandle == null) return;
        findResultView = new FindResultView(this);
        addView(findResultView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        formHandle.findResultView = findResultView;
    }

    /**
     * Draws the form fields again after the engine changed them (typed characters, a combo box
     * choice, the cursor).
     */
    public final void redrawForms() {
        if (formHandle == null) return;
        updateFormBitmaps();
        invalidate();
    }

    /**
     * Called when the hidden form editor is gone (Back, Done, or a touch outside the field).
     */
    public final void onFormInputClosed() {
        cursorVisible = false;
        redrawForms();
    }
    public final void zoomTo(float newZoom, PointF targetPoint) {
        // The offsets already include the old zoom, so they are multiplied by the ratio of the new
        // zoom to the old one, not by the new zoom itself.
        float scale = newZoom / this.zoom;
        this.zoom = newZoom;
        float scaledX = this.currentXOffset * scale;
        float scaledY = this.currentYOffset * scale;
        float pointX = targetPoint.x;
        float pointY = targetPoint.y;
        // Worked example: zoom 1 to 2 (scale 2), x offset -100, point x 200 gives 200 - 400 - 200 =
        // -400. Content x 300 under the point becomes 600 at zoom 2, and -400 + 600 is still 200
        // on screen.
        setOffsetsClamped(pointX - (pointX * scale) + scaledX, pointY - (pointY * scale) + scaledY);
    }
}
