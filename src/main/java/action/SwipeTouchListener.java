package action;

import android.view.MotionEvent;
import android.view.View;

import ru.quavilio.simplepdfreader.customview.PdfViewer;

/**
 * Touch listener of the viewer's brightness swipe area (kind 1): the touches go to the viewer's
 * gesture detector, whose listener (BrightnessGestureListener) turns a vertical swipe into a
 * brightness change.
 */
public final class SwipeTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object owner;

    public SwipeTouchListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return ((PdfViewer) owner).gestureDetector.onTouchEvent(event);
    }
}
