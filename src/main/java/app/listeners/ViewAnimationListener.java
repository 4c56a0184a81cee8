/*
 * Reacts to an animator's lifecycle in one of two modes set by kind. Kind 0 treats target as the
 * main activity and hides its loading view when the animation ends. Any other kind treats target
 * as a PreviewLoader, whose weakly held view is pressed on start and released on end or cancel.
 * The loader's weakly held runnable is posted to its handler on end but dropped on cancel, so it
 * runs only after an animation that finishes uncancelled.
 */
package app.listeners;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;

import java.lang.ref.WeakReference;

import app.core.PreviewLoader;
import ru.quavilio.simplepdfreader.activity.MainActivity;

public final class ViewAnimationListener implements Animator.AnimatorListener {
    public final int kind;
    /**
     * Its type must match kind, and a mismatched pair fails with a ClassCastException at the first
     * callback that casts it.
     */
    public final Object target;

    public ViewAnimationListener(int n, Object obj) {
        this.kind = n;
        this.target = obj;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (this.kind) {
            default: {
                PreviewLoader previewLoader = (PreviewLoader)this.target;
                // The view is released and its reference cleared, so the end callback that follows
                // finds nothing left to release.
                if (previewLoader.viewRef != null && ((WeakReference)previewLoader.viewRef).get() != null) {
                    ((View)((WeakReference)previewLoader.viewRef).get()).setPressed(false);
                    ((WeakReference)previewLoader.viewRef).clear();
                    previewLoader.viewRef = null;
                }
                // On cancel the runnable is dropped without being posted. A cancelled Animator
                // also reports its end, and clearing runnableRef here keeps that end callback from
                // posting it.
                if (previewLoader.runnableRef != null && ((WeakReference)previewLoader.runnableRef).get() != null) {
                    ((WeakReference)previewLoader.runnableRef).clear();
                    previewLoader.runnableRef = null;
                }
                return;
            }
            case 0: {
                this.onCancelCleanup(animator);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            default: {
                PreviewLoader previewLoader = (PreviewLoader)this.target;
                if (previewLoader.viewRef != null && ((WeakReference)previewLoader.viewRef).get() != null) {
                    ((View)((WeakReference)previewLoader.viewRef).get()).setPressed(false);
                    ((WeakReference)previewLoader.viewRef).clear();
                    previewLoader.viewRef = null;
                }
                // With no live runnable, break leaves the switch and the method returns without
                // posting.
                if (previewLoader.runnableRef == null || ((WeakReference)previewLoader.runnableRef).get() == null) break;
                ((Handler)previewLoader.handler).post((Runnable)((WeakReference)previewLoader.runnableRef).get());
                ((WeakReference)previewLoader.runnableRef).clear();
                previewLoader.runnableRef = null;
                return;
            }
            case 0: {
                this.onEndCleanup(animator);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        switch (this.kind) {
            default: {
                return;
            }
            case 0: {
                this.onRepeatCleanup(animator);
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.kind) {
            default: {
                PreviewLoader previewLoader = (PreviewLoader)this.target;
                // A view that was already collected is skipped, so no pressed state is set.
                if (previewLoader.viewRef == null || ((WeakReference)previewLoader.viewRef).get() == null) break;
                ((View)((WeakReference)previewLoader.viewRef).get()).setPressed(true);
                return;
            }
            case 0: {
                this.onStartCleanup(animator);
            }
        }
    }

    private void onCancelCleanup(Animator animator) {
    }

    /**
     * Runs on end for kind 0, which also covers a cancelled animation because the end callback
     * follows a cancel; 8 is View.GONE.
     */
    private void onEndCleanup(Animator animator) {
        ((MainActivity)this.target).loadingView.setVisibility(8);
    }

    private void onRepeatCleanup(Animator animator) {
    }

    private void onStartCleanup(Animator animator) {
    }
}
