package ru.quavilio.pdfviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

/**
 * Moves a PdfView's offsets over time: animated scrolls to a page (animateX, animateY) and flings,
 * which PdfView.computeScroll follows frame by frame from the scroller.
 */
public final class ScrollController {
    public PdfView pdfView;
    public OverScroller scroller;
    /**
     * Set by fling and cleared only by stopFling.
     */
    public boolean flinging;
    /** True while a scroll to a page is animated. */
    public boolean pageFlinging;
    public ValueAnimator animation;

    public void animateX(float from, float to) {
        animate(from, to, true);
    }

    public void animateY(float from, float to) {
        animate(from, to, false);
    }

    /**
     * Each frame moves the offset and lets the view follow the page under it; the end (or a stop)
     * renders what is then visible.
     */
    private void animate(float from, float to, final boolean horizontal) {
        stopAll();
        // This must follow stopAll. Cancelling the old animation runs its onAnimationEnd, which
        // clears this flag.
        pageFlinging = true;
        animation = ValueAnimator.ofFloat(from, to);
        animation.setInterpolator(new DecelerateInterpolator());
        // 400 ms.
        animation.setDuration(400);
        animation.addUpdateListener(animator -> {
            float offset = (Float) animator.getAnimatedValue();
            if (horizontal) {
                pdfView.setOffsetsClamped(offset, pdfView.currentYOffset);
            } else {
                pdfView.setOffsetsClamped(pdfView.currentXOffset, offset);
            }
            pdfView.updateVisiblePage();
        });
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // This also runs when the animation is cancelled, because ValueAnimator.cancel
                // ends it too.
                pdfView.cancelRenders();
                pageFlinging = false;
            }
        });
        animation.start();
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        stopAll();
        flinging = true;
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        // Invalidating starts the frames in which computeScroll moves the offsets along the
        // scroller.
        pdfView.invalidate();
    }

    public void stopAll() {
        if (animation != null) {
            animation.cancel();
            // Cleared so that a later stopAll does not cancel it again.
            animation = null;
        }
        stopFling();
    }

    public void stopFling() {
        flinging = false;
        // Stops the scroller where it is. pageFlinging is left as it was.
        scroller.forceFinished(true);
    }

    /**
     * Called by PdfView.computeScroll once a fling has come to rest.
     */
    public void onFlingEnd() {
        pageFlinging = false;
    }
}
