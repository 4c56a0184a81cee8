/*
 * Changes the activity's title text while an animation is running.
 */
package app.listeners;

import android.view.animation.Animation;

import ru.quavilio.simplepdfreader.activity.MainActivity;

public final class TitleAnimationListener implements Animation.AnimationListener {
    public final MainActivity activity;
    public final String title;

    public TitleAnimationListener(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.title = str;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    /**
     * The new title is set on repeat, not on start or end. The text therefore changes only between
     * runs of a repeating animation, and never when the animation runs once.
     */
    @Override
    public final void onAnimationRepeat(Animation animation) {
        this.activity.titleView.setText(this.title);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
