package ru.quavilio.simplepdfreader.customview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the pages of the viewer (its PdfView passes every touch on to the viewer's gesture
 * detector): a single tap on the reader shows or hides the toolbars.
 */
public final class ViewerGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final PdfViewer viewer;

    public ViewerGestureListener(PdfViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        PdfViewer viewer = this.viewer;
        // Only screen 0 with an open file toggles fullscreen; the tap is consumed either way.
        if (viewer.screen == 0 && viewer.pdfFile != null) {
            viewer.setFullscreen(!viewer.fullscreen);
        }
        return true;
    }
}
