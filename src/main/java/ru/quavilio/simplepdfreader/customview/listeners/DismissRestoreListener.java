/*
 * Runs when a popup is dismissed. It hides the first layout, shows the second, and shows the
 * viewer's brightness swipe area only when brightness by swipe is enabled. The more menu passes
 * its secondary page as first and its main page as second, so that menu always reopens on its main
 * page.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import ru.quavilio.simplepdfreader.customview.PdfViewer;

public final class DismissRestoreListener implements PopupWindow.OnDismissListener {

    public final PdfViewer viewer;
    public final LinearLayout first;
    public final LinearLayout second;
    /**
     * Stored and switched on, but both branches run identical steps.
     */
    public final int mode;

    public DismissRestoreListener(PdfViewer pdfViewer, LinearLayout linearLayout, LinearLayout linearLayout2, int mode) {
        this.mode = mode;
        this.viewer = pdfViewer;
        this.first = linearLayout;
        this.second = linearLayout2;
    }

    @Override
    public final void onDismiss() {
        View second = this.second;
        View first = this.first;
        PdfViewer pdfViewer = viewer;
        switch (mode) {
            case 0: {
                pdfViewer.getClass();
                // 8 is GONE and 0 is VISIBLE.
                first.setVisibility(8);
                second.setVisibility(0);
                // The swipe area is shown again after the popup closes only when swiping for
                // brightness is turned on; otherwise it is GONE.
                pdfViewer.brightnessSwipeArea.setVisibility(pdfViewer.brightnessBySwipe ? 0 : 8);
                return;
            }
            default: {
                pdfViewer.getClass();
                first.setVisibility(8);
                second.setVisibility(0);
                pdfViewer.brightnessSwipeArea.setVisibility(pdfViewer.brightnessBySwipe ? 0 : 8);
                return;
            }
        }
    }
}
