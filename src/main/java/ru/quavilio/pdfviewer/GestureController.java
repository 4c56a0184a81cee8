package ru.quavilio.pdfviewer;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import ru.quavilio.pdfium.common.DocLetter;
import ru.quavilio.simplepdfreader.customview.PdfViewer;

/**
 * Turns touches on a PdfView into scrolls and flings, pinch and double-tap zoom, taps on quotes
 * and form fields, and a long press that selects the word under the finger. Works only while a
 * document is shown (enabled).
 */
public final class GestureController implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
    public PdfView pdfView;
    public ScrollController scrollController;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleGestureDetector;
    public boolean scrolling;
    public boolean scaling;
    public boolean enabled;
    /** Where the last touch went down. */
    public Point touchPoint;

    /**
     * The reader's own gesture detector sees every touch too (a tap shows or hides its controls).
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // While disabled, the touch is left unhandled and the reader's own detector does not see
        // it either.
        if (!enabled) {
            return false;
        }
        if (pdfView.viewControllerListener != null) {
            ((PdfViewer) pdfView.viewControllerListener).gestureDetector.onTouchEvent(event);
        }
        boolean handled = scaleGestureDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        // When a drag ends, pending renders are dropped, and the current page is aligned unless a
        // fling is still moving.
        if (event.getAction() == MotionEvent.ACTION_UP && scrolling) {
            scrolling = false;
            pdfView.cancelRenders();
            if (!scrollController.flinging) {
                pdfView.alignCurrentPage();
            }
        }
        return handled;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // touchPoint must be set before the first touch, because onLongPress reads it.
        touchPoint.set((int) e.getX(), (int) e.getY());
        // A new touch stops a running fling, so the finger catches the page.
        scrollController.stopFling();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * A tap first ends a text selection, then selects the quote under it (or deselects the
     * selected one), and otherwise goes to the form of an editable document.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (pdfView.selector != null) {
            pdfView.clearSelector();
            return true;
        }
        for (TextSelectView quote : pdfView.quotes) {
            if (isQuoteAt(quote, e.getX(), e.getY())) {
                pdfView.clearSelection();
                quote.selected = true;
                quote.invalidate();
                pdfView.secondarySelector = quote;
                pdfView.notifyQuoteSelection(true);
                return true;
            }
        }
        if (pdfView.secondarySelector != null) {
            pdfView.clearSelection();
            return true;
        }
        // A read-only document ignores the tap here, yet the tap still counts as handled.
        if (pdfView.formHandle != null && pdfView.formHandle.document.isEditable()) {
            pdfView.handleFormTouch(e.getX(), e.getY(), 1);
        }
        return true;
    }

    private boolean isQuoteAt(TextSelectView quote, float x, float y) {
        for (Map.Entry<Integer, TextSelectionRange> entry : quote.letters.entrySet()) {
            for (DocLetter letter : entry.getValue().letters) {
                if (letter.isSelected() && quote.letterRect(entry.getKey(), letter).contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Steps the zoom up to the middle and then the largest level, and back to the smallest,
     * keeping the tapped point in place.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        float zoom = pdfView.getZoom();
        float newZoom;
        // For example, with min 1, mid 1.75 and max 3, zoom 1 goes to 1.75, 1.75 goes to 3, and 3
        // goes back to 1.
        if (zoom < pdfView.getMidZoom()) {
            newZoom = pdfView.getMidZoom();
        } else if (zoom < pdfView.getMaxZoom()) {
            newZoom = pdfView.getMaxZoom();
        } else {
            newZoom = pdfView.getMinZoom();
        }
        pdfView.zoomTo(newZoom, new PointF(e.getX(), e.getY()));
        pdfView.updateVisiblePage();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls are ignored during a pinch, so the zoom focus stays put.
        if (!pdfView.swipeEnabled || scaling) {
            return false;
        }
        scrolling = true;
        // The distances are since the last event and point against the finger, hence the
        // subtraction.
        pdfView.setOffsetsClamped(pdfView.currentXOffset - distanceX, pdfView.currentYOffset - distanceY);
        pdfView.updateVisiblePage();
        return true;
    }

    /**
     * Flings within the document: from the last page's end to the start on the scroll axis, and
     * across the widest page on the other.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!pdfView.swipeEnabled || pdfView.formHandle == null) {
            return false;
        }
        PdfFormHandle formHandle = pdfView.formHandle;
        float zoom = pdfView.getZoom();
        float minX;
        float minY;
        if (pdfView.swipeVertical) {
            // Offsets run from 0 down. For example, a length of 1000 at zoom 2 in an 800-high view
            // gives a minimum of -1200.
            minX = -(formHandle.getMaxPageWidth() * zoom - pdfView.getWidth());
            minY = -(formHandle.documentLength * zoom - pdfView.getHeight());
        } else {
            minX = -(formHandle.documentLength * zoom - pdfView.getWidth());
            minY = -(formHandle.getMaxPageHeight() * zoom - pdfView.getHeight());
        }
        scrollController.fling((int) pdfView.currentXOffset, (int) pdfView.currentYOffset, (int) velocityX,
                (int) velocityY, (int) Math.min(minX, 0), 0, (int) Math.min(minY, 0), 0);
        return true;
    }

    /**
     * Starts a text selection on the word under the finger, when selection is on and the page has
     * text there; the selection popup follows.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (!PdfView.textSelectEnabled) {
            return;
        }
        // Uses the position saved at the down event, where the press began.
        int page = pdfView.indexAtTouch(touchPoint.x, touchPoint.y);
        if (page < 0) {
            return;
        }
        TextSelectView selector = new TextSelectView(pdfView);
        TextSelectionRange pageText = selector.getPageText(page);
        if (pageText == null) {
            return;
        }
        List<DocLetter> letters = pageText.letters;
        int hit = -1;
        for (int i = 0; i < letters.size() && hit < 0; i++) {
            RectF rect = selector.letterRect(page, letters.get(i));
            if (rect.contains(touchPoint.x, touchPoint.y)) {
                hit = i;
            }
        }
        if (hit < 0) {
            return;
        }
        int begin = hit;
        // Grows both ways from the hit letter while neighbours share its line and are not spaces.
        // A hit on 'r' in "word" selects all four letters.
        while (begin > 0 && isSameWord(letters.get(begin - 1), letters.get(hit))) {
            begin--;
        }
        int end = hit;
        while (end < letters.size() - 1 && isSameWord(letters.get(end + 1), letters.get(hit))) {
            end++;
        }
        for (int i = begin; i <= end; i++) {
            letters.get(i).setSelected(true);
        }
        selector.letters.put(page, pageText);
        selector.beginSelect.page = page;
        selector.beginSelect.index = begin;
        selector.endSelect.page = page;
        selector.endSelect.index = end;
        // Earlier selections are cleared before the new selector replaces them, so only one is
        // shown.
        pdfView.clearSelector();
        pdfView.clearSelection();
        pdfView.selector = selector;
        // -1 is MATCH_PARENT, so the selector covers the whole view.
        pdfView.addView(selector, new ViewGroup.LayoutParams(-1, -1));
        selector.updateHandles();
        pdfView.notifyTextSelection(true);
    }

    /**
     * A letter belongs to the word of another when it is on the same line (group) and not a space.
     */
    private static boolean isSameWord(DocLetter letter, DocLetter other) {
        // isWord lets a letter flagged as part of a word join even when it is whitespace.
        return letter.getGroup() == other.getGroup() && (letter.isWord() || !Character.isWhitespace(letter.getSymbol()));
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = true;
        return true;
    }

    /**
     * Zooms by the pinch, kept between the smallest and the largest zoom, around the pinch focus.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float zoom = pdfView.getZoom();
        // For example, zoom 2 with scale factor 1.5 asks for 3, but stops at a maximum of 2.5.
        float newZoom = Math.max(pdfView.getMinZoom(), Math.min(pdfView.getMaxZoom(), zoom * detector.getScaleFactor()));
        pdfView.lastPinchX = detector.getFocusX();
        pdfView.lastPinchY = detector.getFocusY();
        pdfView.zoomTo(newZoom, new PointF(pdfView.lastPinchX, pdfView.lastPinchY));
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        scaling = false;
        pdfView.updateVisiblePage();
    }
}
