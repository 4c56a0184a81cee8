/*
 * Paints translucent boxes over the selected letters of a PdfView and lets the user reshape the
 * selection by dragging one of two handles. A touch down picks the nearer handle. Each move
 * reloads the page ranges between the fixed handle and the dragged point, recomputes every
 * letter's selected flag and the beginSelect/endSelect targets, then invalidates. onDraw paints
 * those flags and calls updateHandles, which places the handles from the targets, so flags and
 * targets are the shared state. getSelectedText reads the same flags, and quote mode turns
 * dragging off and switches paints.
 */
package ru.quavilio.pdfviewer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.quavilio.pdfium.common.DocLetter;

/**
 * Overlay drawn over a PdfView that highlights selected letters and moves selection handles. Keys
 * of letters are view page numbers, and each TextSelectionRange holds that page's letters with
 * their selected flags.
 */
public final class TextSelectView extends View {
    public final int quoteId;      // идентификатор цитаты
    /**
     * Overwritten by each getSelectedText call and holds its last result.
     */
    public String selectedText;

    /**
     * All three paints use alpha 70 of 255 so the page stays visible. selectionPaint marks a live
     * selection; the other two mark an unselected and a selected quote.
     */
    public final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint quotePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectedQuotePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Touch state lives here: state becomes 2 or 3 when the start or end handle is grabbed, and 1
     * again on release.
     */
    public final SelectionHandles handles = new SelectionHandles(this);
    public final PdfView pdfView;
    /**
     * Page and letter index of the first and last selected letter. An index below zero hides the
     * handles, and a move that hits no letter stores -1.
     */
    public final PageTarget beginSelect = new PageTarget();
    public final PageTarget endSelect = new PageTarget();
    /**
     * The drag code needs ascending key order. The first constructor gets it from TreeMap; the
     * second takes the caller's map as given.
     */
    public final Map<Integer, TextSelectionRange> letters;
    public boolean quote = false;      // Режим цитаты
    public boolean selected = false;   // Выбрана ли цитата

    /**
     * Used for a live selection. quoteId stays -1 and the letter map starts empty, filled lazily
     * while dragging; it keeps its pages in page order.
     */
    public TextSelectView(PdfView pdfView) {
        super(pdfView.getContext());
        quoteId = -1;
        this.pdfView = pdfView;
        initPaints();
        letters = new TreeMap<>();      // Буквы страниц
    }

    /**
     * Rebuilds a stored selection. The letter map is kept by reference, so any later drag edits
     * the caller's map, and handles appear once onDraw runs updateHandles.
     */
    public TextSelectView(int quoteId, PdfView pdfView, int beginPage, int beginIndex, int endPage, int endIndex, Map<Integer, TextSelectionRange> letters) {
        super(pdfView.getContext());
        this.quoteId = quoteId;
        this.pdfView = pdfView;
        initPaints();
        beginSelect.page = beginPage;
        beginSelect.index = beginIndex;
        endSelect.page = endPage;
        endSelect.index = endIndex;
        this.letters = letters;
    }

    /**
     * Returns a new PointF copied from the start handle corner, or null while handles are hidden.
     * The corner is only as fresh as the last updateHandles call, which onDraw makes.
     */
    public final PointF getBeginPoint() {
        if (handles.visible) {                // Text selectable
            if (handles.startFlipped) {     // <<<    begin point is VERTICAL text
                return new PointF(handles.startPoint.x, handles.startPoint.y);
            } else {                         // >>>    begin point is HORIZONTAL text
                return new PointF(handles.startPoint.x, handles.startPoint.y);
            }
        }
        return null;
    }

    /**
     * Same as getBeginPoint, for the end handle corner.
     */
    public final PointF getEndPoint() {
        if (handles.visible) {                // Text selectable
            if (handles.endFlipped) {       // <<<    end point is VERTICAL text
                return new PointF(handles.endPoint.x, handles.endPoint.y);
            } else {                         // >>>    end point is HORIZONTAL text
                return new PointF(handles.endPoint.x, handles.endPoint.y);
            }
        }
        return null;
    }

    /**
     * Converts a letter's bounds to view coordinates for the given view page; used for both hit
     * tests and handle placement.
     */
    public final RectF letterRect(int page, DocLetter docLetter) {
        return pdfView.toDeviceRect(page, docLetter.getBounds());
    }

    public final void initPaints() {
        selectionPaint.setARGB(70, 11, 87, 207);
        quotePaint.setARGB(70, 99, 99, 99);
        selectedQuotePaint.setARGB(70, 11, 89, 128);
    }

    /**
     * Maps the view page to a document page, then loads its letters and orientation. Returns null
     * when there is no form handle or no letters; callers then leave the page out of the map, so
     * the drag code only sees non-empty lists from here.
     */
    public final TextSelectionRange getPageText(int page) {
        PdfFormHandle formHandle = pdfView.formHandle;
        if (formHandle == null) return null;
        final int textPage = formHandle.documentPage(page);
        List<DocLetter> letters = formHandle.core.getPageLetters(formHandle.document, textPage);
        if (letters.isEmpty()) return null;     // Если страница пустая

        formHandle = pdfView.formHandle;
        int nPage = formHandle.documentPage(page);
        boolean pageVertical = formHandle.core.isPageVertical(formHandle.document, nPage);
        return new TextSelectionRange(page, letters, pageVertical);
    }

    public int getQuoteId() {
        return quoteId;
    }

    // Get selected text
    public final String getSelectedText() {
        // Pages come out in the map's page order.
        selectedText = "";
        // A word letter adds getWord(), any other letter its symbol. With nothing selected the
        // result is the empty string.
        for (Map.Entry<Integer, TextSelectionRange> entry : letters.entrySet()) {
            Integer page = entry.getKey();
            TextSelectionRange pageText = entry.getValue();
            for (DocLetter letter : pageText.letters) {
                if (letter.isSelected()) {
                    if (letter.isWord()) {
                        String word = letter.getWord();
                        selectedText = selectedText + word;
                    } else {
                        char symbol = letter.getSymbol();
                        // Control characters other than line breaks are skipped
                        if (symbol == '\n'
                                || symbol >= 32) selectedText = selectedText + symbol;
                    }
                }
            }
        }
        return selectedText;
    }

    // Places the selection handles at the first and last selected letters
    public final void updateHandles() {
        // Hidden unless both targets have a non-negative index. When shown, both target pages must
        // be keys of letters, with indexes in range.
        handles.visible = false;
        if (beginSelect.index >= 0 && endSelect.index >= 0) {
            handles.visible = true;
            TextSelectionRange beginText = letters.get(beginSelect.page);
            TextSelectionRange endText = letters.get(endSelect.page);
            RectF beginRect = letterRect(beginSelect.page, beginText.letters.get(beginSelect.index));
            RectF endRect = letterRect(endSelect.page, endText.letters.get(endSelect.index));
            // The page's reversed flag picks the corners here and the hit offsets in onTouchEvent.
            boolean beginVertical = handles.startFlipped = beginText.reversed;
            boolean endVertical = handles.endFlipped = endText.reversed;
            // Anchors are letter centres: a drag starts from the grabbed anchor and keeps the
            // other anchor as its fixed end.
            handles.startAnchor.set(beginRect.centerX(), beginRect.centerY());
            handles.endAnchor.set(endRect.centerX(), endRect.centerY());
            handles.startOffset.set(beginRect.width(), beginRect.height());
            handles.endOffset.set(endRect.width(), endRect.height());
            // Horizontal text puts the start at the first letter's bottom-left and the end at the
            // last letter's bottom-right; reversed text uses top-right and bottom-left.
            if (beginVertical) {
                handles.startPoint.set(beginRect.right, beginRect.top);
                handles.dragX = 0.0F;
            } else {
                handles.startPoint.set(beginRect.left, beginRect.bottom);
                handles.dragX = beginRect.height();
            }
            if (endVertical) {
                handles.endPoint.set(endRect.left, endRect.bottom);
                handles.dragY = 0.0F;
            } else {
                handles.endPoint.set(endRect.right, endRect.bottom);
                handles.dragY = endRect.height();
            }
        }
    }

    public PageTarget getBeginSelect() {
        return beginSelect;
    }

    public PageTarget getEndSelect() {
        return endSelect;
    }

    public Map<Integer, TextSelectionRange> getLetters() {
        return letters;
    }

    public boolean getSelected() {
        return selected;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        for (Map.Entry<Integer, TextSelectionRange> entry : letters.entrySet()) {
            Integer page = entry.getKey();
            TextSelectionRange pageText = entry.getValue();
            for (DocLetter letter : pageText.letters) {
                if (letter.isSelected()) {
                    RectF rect = pdfView.toDeviceRect(page, letter.getBounds());
                    // Whose selection
                    canvas.drawRect(rect, quote ? (selected ? selectedQuotePaint : quotePaint) : selectionPaint);
                }
            }
        }
        // Handles are repositioned on each draw, so code that changes the targets only needs
        // invalidate().
        updateHandles();
        boolean canShowHandles;
        // Equivalent to !quote || selected: a live selection always shows handles, a quote only
        // while selected.
        if (!quote) {
            canShowHandles = true;
        } else if (selected) {
            canShowHandles = true;
        } else {
            canShowHandles = false;
        }
        if (canShowHandles) {
            handles.draw(canvas);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // In quote mode every event goes to View, so handles can't be dragged.
        if (quote) return super.onTouchEvent(motionEvent);
        // Returning true on a handle hit keeps MOVE and UP events coming to this view; a miss
        // falls through to View.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (handles.visible) {                // Text is selectable
                int x = (int)motionEvent.getX();
                int y = (int)motionEvent.getY();
                // Squared distance from the touch to a point one handleSize off the start corner
                // diagonally. For example, a horizontal start corner at (100,300) with handleSize
                // 20 is measured from (80,320).
                PointF fp = handles.startFlipped       // <<<    begin point is VERTICAL text
                        ? new PointF(handles.startPoint.x - x + handles.handleSize, handles.startPoint.y - y - handles.handleSize)
                        : new PointF(handles.startPoint.x - x - handles.handleSize, handles.startPoint.y - y + handles.handleSize);
                float d1 = (float) (Math.pow(fp.x, 2) + Math.pow(fp.y, 2));
                fp = handles.endFlipped              // <<<    end point is VERTICAL text
                        ? new PointF(handles.endPoint.x - x - handles.handleSize, handles.endPoint.y - y + handles.handleSize)
                        : new PointF(handles.endPoint.x - x + handles.handleSize, handles.endPoint.y - y + handles.handleSize);
                float d2 = (float) (Math.pow(fp.x, 2) + Math.pow(fp.y, 2));
                // Squared threshold: a grab needs a distance under 2*handleSize, e.g. 40 px for
                // size 20, which is 1600 squared. On a tie the end handle is the one tested.
                float mid = 4 * (handles.handleSize * handles.handleSize);
                if (d1 < d2) {
                    if (d1 < mid) {
                        handles.touchPosition.set(x, y);
                        // downPoint is the grabbed anchor and lastPoint the other one, which stays
                        // fixed while dragging.
                        handles.downPoint.set(handles.startAnchor.x, handles.startAnchor.y);
                        handles.state = 2;
                        handles.lastPoint.set(handles.endAnchor.x, handles.endAnchor.y);
                        pdfView.notifyTextSelection(false);
                        return true;
                    }
                } else {
                    if (d2 < mid) {
                        handles.touchPosition.set(x, y);
                        handles.downPoint.set(handles.endAnchor.x, handles.endAnchor.y);
                        handles.state = 3;
                        handles.lastPoint.set(handles.startAnchor.x, handles.startAnchor.y);
                        pdfView.notifyTextSelection(false);
                        return true;
                    }
                }
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (handles.visible) {
                // The anchor moves by the finger's travel. For example, anchor (100,200), down at
                // (110,230) and finger at (150,230) give dragPoint (140,200).
                handles.dragPoint.set(handles.downPoint.x + (int)motionEvent.getX() - handles.touchPosition.x,
                        handles.downPoint.y + (int)motionEvent.getY() - handles.touchPosition.y);
                // beg is the fixed end's page and end the dragged point's page. A -1 from either
                // skips this move but still consumes it.
                int beg = pdfView.indexAtTouch(handles.lastPoint.x, handles.lastPoint.y),
                    end = pdfView.indexAtTouch(handles.dragPoint.x, handles.dragPoint.y);
                if (beg != -1 && end != -1) {
                    // b1..e1 is the page span in ascending order, whatever the drag direction.
                    int b1 = beg < end ? beg : end,
                        e1 = beg >= end ? beg : end;
                    Integer mapPage, iBegPage = -1, iEndPage = -1, iBegIndex = -1, iEndIndex = -1;
                    final var mapRef = letters;
                    // Clear unused pages
                    for (Integer page : new HashSet<>(mapRef.keySet())) {
                        if (page < b1 || page > e1) {
                            mapRef.remove(page);
                        }
                    }
                    // Load unloaded pages
                    for (int k = b1; k <= e1; k++) {
                        if (mapRef.get(k) == null) {
                            // Pages without text stay absent, so they are neither drawn nor
                            // hit-tested.
                            TextSelectionRange tmp = getPageText(k);
                            if (tmp != null) {
                                mapRef.put(k, tmp);
                            }
                        }
                    }
                    // Iterate letters
                    for (Map.Entry<Integer, TextSelectionRange> entry : mapRef.entrySet()) {
                        mapPage = entry.getKey();
                        TextSelectionRange textPage = entry.getValue();
                        // Pages strictly between the ends are fully selected. One becomes the
                        // begin at index 0 only if no earlier page set it.
                        if (mapPage > b1 && mapPage < e1) {   // Flush whole page
                            List<DocLetter> l = textPage.letters;
                            for (int i = 0; i < l.size(); i++) {
                                l.get(i).setSelected(true);
                            }
                            if (iBegPage < 0) {
                                iBegIndex = 0;
                                iBegPage = mapPage;
                            }
                            if (iEndPage < mapPage) {
                                iEndIndex = l.size() - 1;
                                iEndPage = mapPage;
                            }
                            continue;
                        }
                        PointF b, e;
                        // On the fixed and dragged pages the real point is used. On another page
                        // the point is that page's start or end handle position, depending on
                        // which side of beg or end it lies; e.g. with beg < end, page beg runs
                        // from lastPoint to its end handle position.
                        if (mapPage < beg) {
                            b = textPage.endHandlePosition(pdfView);
                        } else if (mapPage > beg) {
                            b = textPage.startHandlePosition(pdfView);
                        } else {
                            b = handles.lastPoint;
                        }
                        if (mapPage < end) {
                            e = textPage.endHandlePosition(pdfView);
                        } else if (mapPage > end) {
                            e = textPage.startHandlePosition(pdfView);
                        } else {
                            e = handles.dragPoint;
                        }
                        int selIndex1 = -1, selIndex2 = -1;
                        PointF sel1 = null, sel2 = null;
                        RectF r1 = null;
                        int selGroup = -1;

                        List<DocLetter> l = textPage.letters;
                        DocLetter docLetter;
                        RectF r;
                        // Find sel1, sel2 letters.
                        for (int i = 0; i < l.size(); i++) {
                            docLetter = l.get(i);
                            r = letterRect(mapPage, docLetter);
                            // In list order, the first letter containing either point becomes sel1
                            // with its rect, index and group, and the next one becomes sel2. Both
                            // points in one letter give sel1 and sel2 the same index.
                            if (r.contains(b.x, b.y)) {
                                if (sel1 == null) {
                                    sel1 = b;
                                    r1 = r;
                                    selIndex1 = i;
                                    selGroup = docLetter.getGroup();
                                } else if (sel2 == null) {
                                    sel2 = b;
                                    selIndex2 = i;
                                }
                            }
                            if (r.contains(e.x, e.y)) {
                                if (sel1 == null) {
                                    sel1 = e;
                                    r1 = r;
                                    selIndex1 = i;
                                    selGroup = docLetter.getGroup();
                                } else if (sel2 == null) {
                                    sel2 = e;
                                    selIndex2 = i;
                                }
                            }
                        }
                        RectF r2;
                        // Точка вне букв страницы: проверка первой или последней буквы
                        if (selIndex1 < 0) {
                            // Only the first page, or a single-page span where b1 equals e1, is
                            // tested against its last letter; the last page is tested against its
                            // first. A match makes that letter sel1 and the outside point sel2,
                            // and needs a non-empty letter list.
                            if (mapPage <= b1) {    // Проверка с конца
                                DocLetter dl = l.get(l.size() - 1);
                                r2 = letterRect(mapRef.get(mapPage).page, dl);
                                if (mapPage == beg && textPage.isBeyondEnd(r2, b)) {
                                    sel1 = new PointF(r2.centerX(), r2.centerY());
                                    sel2 = b;
                                    selIndex1 = l.size() - 1;
                                    selGroup = dl.getGroup();
                                    r1 = r2;
                                } else if (mapPage == end && textPage.isBeyondEnd(r2, e)) {
                                    sel1 = new PointF(r2.centerX(), r2.centerY());
                                    sel2 = e;
                                    selIndex1 = l.size() - 1;
                                    selGroup = dl.getGroup();
                                    r1 = r2;
                                }
                            } else {    // Проверка с начала
                                DocLetter dl = l.get(0);
                                r2 = letterRect(mapRef.get(mapPage).page, dl);
                                if (mapPage == beg && textPage.isBeyondStart(r2, b)) {
                                    sel1 = new PointF(r2.centerX(), r2.centerY());
                                    sel2 = b;
                                    selIndex1 = 0;
                                    selGroup = dl.getGroup();
                                    r1 = r2;
                                } else if (mapPage == end && textPage.isBeyondStart(r2, e)) {
                                    sel1 = new PointF(r2.centerX(), r2.centerY());
                                    sel2 = e;
                                    selIndex1 = 0;
                                    selGroup = dl.getGroup();
                                    r1 = r2;
                                }
                            }
                        }

                        // Exactly one letter was hit: sel2 becomes the other point if missing, and
                        // the run grows from selIndex1 toward it.
                        if (selIndex1 >= 0 && selIndex2 < 0) {
                            if (sel2 == null) {
                                if (sel1 == b) {
                                    sel2 = e;
                                } else sel2 = b;
                            }

                            // Проверка нормалей на начальном знаке
                            if (textPage.isBeyondEnd(r1, sel2)) {
                                // In the isBeyondEnd case the run ends at the hit letter and
                                // starts at the earliest letter of the unbroken backward stretch
                                // for which isBeyondEnd still holds; the isBeyondStart case
                                // mirrors this going forward.
                                int i = selIndex1;
                                selIndex2 = selIndex1;
                                while (i >= 0 && textPage.isBeyondEnd(letterRect(mapPage, l.get(i)), sel2)) {
                                    selIndex1 = i--;
                                }
                            } else if (textPage.isBeyondStart(r1, sel2)) {
                                int i = selIndex1;
                                while (i < l.size() && textPage.isBeyondStart(letterRect(mapPage, l.get(i)), sel2)) {
                                    selIndex2 = i++;
                                }
                            } else if (textPage.reversed ? (r1.centerY() < sel2.y) : (r1.centerX() > sel2.x)) {
                                int i = selIndex1;
                                selIndex2 = selIndex1;
                                while (i >= 0 && selGroup == l.get(i).getGroup()) {
                                    selIndex1 = i--;
                                }
                            } else {
                                int i = selIndex1;
                                while (i < l.size() && selGroup == l.get(i).getGroup()) {
                                    selIndex2 = i++;
                                }
                            }
                        }
                        // The first page with a hit fixes the begin, and later pages only push the
                        // end forward; the map iterates in page order.
                        if (selIndex1 >= 0 && iBegPage < 0) {
                            iBegIndex = selIndex1;
                            iBegPage = mapPage;
                        }
                        if (selIndex2 >= 0 && iEndPage < mapPage) {
                            Log.d("SetEnd", String.format("page:%d index:%d", mapPage, selIndex2));
                            iEndIndex = selIndex2;
                            iEndPage = mapPage;
                        }
                        // With no hit both indexes are -1, so every letter on this page is
                        // cleared.
                        for (int i = 0; i < l.size(); i++) {
                            l.get(i).setSelected(i >= selIndex1 && i <= selIndex2);
                        }
                    }
                    // A page span with no hit leaves -1 here, which hides the handles on the
                    // redraw that invalidate() requests.
                    beginSelect.page = iBegPage;
                    beginSelect.index = iBegIndex;
                    endSelect.page = iEndPage;
                    endSelect.index = iEndIndex;

                    invalidate();
                }
                return true;
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP &&
            handles.visible && handles.state != 1) {
            // Releasing after a handle grab returns to state 1 and pairs with the
            // notifyTextSelection(false) sent on the grab.
            handles.state = 1;
            pdfView.notifyTextSelection(true);
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    public void setQuote(boolean quote) {
        // Also mirrors the flag into handles.pressed; with quote on, onTouchEvent passes every
        // event to View.
        this.quote = quote;
        handles.pressed = quote;
    }
}
