/*
 * Refreshes the selected quote's handles, builds the action popup and stores it in the viewer's
 * popupWindow, then hands it to the viewer's showPopup with the quote's begin and end points and
 * the handle drag offsets. No popup is built if the activity is finishing or either point is
 * missing.
 */
package ru.quavilio.simplepdfreader.customview;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import ru.quavilio.pdfviewer.TextSelectView;
import ru.quavilio.simplepdfreader.customview.listeners.QuoteViewActionListener;
import ru.quavilio.simplepdfreader.R;

/**
 * Posted by PdfView when a quote is selected (kind 5): shows the quote's actions in a popup at
 * its handles, QuoteViewActionListener 0 edit note, 1 copy, 2 web search, 3 translate, 4 share
 * and 5 delete. Closing the popup brings back the brightness swipe area if it is in use.
 */
public final class QuoteActionsRunnable implements Runnable {
    public final PdfViewer viewer;
    public final int kind;
    public final TextSelectView quote;

    public QuoteActionsRunnable(PdfViewer viewer, int kind, TextSelectView quote) {
        this.viewer = viewer;
        this.kind = kind;
        this.quote = quote;
    }

    @Override
    public void run() {
        PdfViewer viewer = this.viewer;
        // The runnable is posted, so the activity may already be finishing when it runs; then no
        // popup is made.
        if (((Activity) viewer.getContext()).isFinishing()) {
            return;
        }
        // Handles are refreshed first so that the begin and end points read next match the current
        // selection.
        quote.updateHandles();
        PointF start = quote.getBeginPoint();
        PointF end = quote.getEndPoint();
        if (start == null || end == null) {
            return;
        }
        View view = LayoutInflater.from(viewer.getContext()).inflate(R.layout.popup_quote_view, null);
        // Measuring with UNSPECIFIED specs gives the content's natural size before any window
        // holds it.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        viewer.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Each id's array position becomes that button's action index in QuoteViewActionListener,
        // so reordering this array changes which action each button runs.
        int[] actions = {R.id.quote_view_edit_note, R.id.quote_view_copy, R.id.quote_view_web_search,
                R.id.quote_view_translate, R.id.quote_view_share, R.id.quote_view_delete};
        for (int i = 0; i < actions.length; i++) {
            view.findViewById(actions[i]).setOnClickListener(new QuoteViewActionListener(viewer, quote, i));
        }
        viewer.popupWindow.setOnDismissListener(() -> viewer.brightnessSwipeArea.setVisibility(viewer.brightnessBySwipe ? View.VISIBLE : View.GONE));
        // From Android 10, turning off touch modality lets touches outside the popup pass through;
        // older versions instead turn off outside touch and focus, overriding the focusable flag
        // given to the constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            viewer.popupWindow.setTouchModal(false);
        } else {
            viewer.popupWindow.setOutsideTouchable(false);
            viewer.popupWindow.setFocusable(false);
        }
        viewer.showPopup(view, start, end, quote.handles.dragX, quote.handles.dragY);
    }
}
