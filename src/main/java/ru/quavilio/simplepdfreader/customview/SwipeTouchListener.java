package ru.quavilio.simplepdfreader.customview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import ru.quavilio.simplepdfreader.customview.listeners.BrightnessGestureListener;

/**
 * Touch listener of the viewer's brightness swipe area (kind 1): the touches go to a gesture
 * detector whose listener (BrightnessGestureListener) turns a vertical swipe into a brightness
 * change.
 */
public final class SwipeTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object owner;
    public final GestureDetector detector;

    public SwipeTouchListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
        // owner must be a PdfViewer, or this cast throws ClassCastException.
        PdfViewer viewer = (PdfViewer) owner;
        this.detector = new GestureDetector(viewer.getContext(), new BrightnessGestureListener(viewer));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector's result is returned as is, so touches it does not consume fall through to
        // the view.
        return detector.onTouchEvent(event);
    }
}
