/*
 * Serves two kinds of click. For modes 0 to 7, the first constructor builds a TaskRunnable or
 * TaskRunnable2 tied to this listener, and each click hands that runnable and the clicked view to
 * PreviewLoader. Mode 8, set by the second constructor, fades a bookmark holder's child list in or
 * out. The constructor and onClick must agree on the runnable type for each mode, because onClick
 * casts to it.
 */
package app.listeners;

import android.view.View;
import android.view.animation.LinearInterpolator;

import app.dispatch.TaskRunnable;
import app.dispatch.TaskRunnable2;
import app.core.PreviewLoader;
import app.pdf.list.ExpandAnimationListener;
import app.pdf.list.ExpandToggle;
import app.pdf.list.ExpandableBookmarkViewHolder;
import ru.quavilio.simplepdfreader.activity.MainActivity;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * The owner is MainActivity for modes 0 to 7 and the ExpandableBookmarkViewHolder for mode 8.
     */
    public final Object owner;
    /**
     * The runnable built for this mode, or the ExpandToggle in mode 8.
     */
    public final Object listener;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // The loader is fetched with the application context rather than the activity,
                // then given the view and the mode's runnable to schedule.
                PreviewLoader.getInstance(((MainActivity) this.owner).getApplicationContext()).schedule(view, (TaskRunnable2) this.listener);
                return;
            case 1:
                PreviewLoader.getInstance(((MainActivity) this.owner).getApplicationContext()).schedule(view, (TaskRunnable2) this.listener);
                return;
            case 2:
                PreviewLoader.getInstance(((MainActivity) this.owner).getApplicationContext()).schedule(view, (TaskRunnable2) this.listener);
                return;
            case 3:
                PreviewLoader.getInstance(((MainActivity) this.owner).getApplicationContext()).schedule(view, (TaskRunnable2) this.listener);
                return;
            case 4:
                PreviewLoader.getInstance(((MainActivity) this.owner).getApplicationContext()).schedule(view, (TaskRunnable2) this.listener);
                return;
            case 5:
                // Modes 5 and 6 hold a TaskRunnable, not a TaskRunnable2. Changing the type in
                // only one of the two places fails with ClassCastException.
                PreviewLoader.getInstance(((MainActivity) this.owner).getApplicationContext()).schedule(view, (TaskRunnable) this.listener);
                return;
            case 6:
                PreviewLoader.getInstance(((MainActivity) this.owner).getApplicationContext()).schedule(view, (TaskRunnable) this.listener);
                return;
            case 7:
                PreviewLoader.getInstance(((MainActivity) this.owner).getApplicationContext()).schedule(view, (TaskRunnable2) this.listener);
                return;
            default:
                ExpandableBookmarkViewHolder expandableBookmarkViewHolder = (ExpandableBookmarkViewHolder) this.owner;
                // Without an adapter the toggle does nothing. A visible list (0) fades to alpha 0
                // over 200 ms with ExpandAnimationListener code 0.
                if (expandableBookmarkViewHolder.childList.getAdapter() != null) {
                    if (expandableBookmarkViewHolder.childList.getVisibility() == 0) {
                        expandableBookmarkViewHolder.childList.animate().alpha(0.0f).setInterpolator(new LinearInterpolator()).setDuration(200).setListener(new ExpandAnimationListener(this, 0));
                        return;
                    }
                    // A hidden list is made visible at alpha 0 first, so it fades up from
                    // transparent rather than appearing at its last alpha. It then animates to 1
                    // with listener code 1.
                    expandableBookmarkViewHolder.childList.setVisibility(0);
                    expandableBookmarkViewHolder.childList.setAlpha(0.0f);
                    expandableBookmarkViewHolder.childList.animate().alpha(1.0f).setInterpolator(new LinearInterpolator()).setDuration(200).setListener(new ExpandAnimationListener(this, 1));
                    return;
                }
                return;
        }
    }

    public ToolbarClickListener(MainActivity mainActivity, int i3) {
        this.mode = i3;
        // As TaskRunnable2, mode 1 uses code 5, mode 2 uses 6, mode 3 uses 7, mode 4 uses 11 and
        // mode 7 uses 12. As TaskRunnable, mode 5 uses code 8 and mode 6 uses 9. Every runnable
        // receives this listener.
        switch (i3) {
            case 1:
                this.owner = mainActivity;
                this.listener = new TaskRunnable2(5, this);
                return;
            case 2:
                this.owner = mainActivity;
                this.listener = new TaskRunnable2(6, this);
                return;
            case 3:
                this.owner = mainActivity;
                this.listener = new TaskRunnable2(7, this);
                return;
            case 4:
                this.owner = mainActivity;
                this.listener = new TaskRunnable2(11, this);
                return;
            case 5:
                this.owner = mainActivity;
                this.listener = new TaskRunnable(8, this);
                return;
            case 6:
                this.owner = mainActivity;
                this.listener = new TaskRunnable(9, this);
                return;
            case 7:
                this.owner = mainActivity;
                this.listener = new TaskRunnable2(12, this);
                return;
            // Callers pass 0 to 7 here. A larger mode still gets TaskRunnable2 code 4, but onClick
            // routes it to the bookmark branch, which casts owner to the view holder.
            default:
                this.owner = mainActivity;
                this.listener = new TaskRunnable2(4, this);
                return;
        }
    }

    public ToolbarClickListener(ExpandableBookmarkViewHolder expandableBookmarkViewHolder, ExpandToggle expandToggle) {
        this.mode = 8;
        this.owner = expandableBookmarkViewHolder;
        this.listener = expandToggle;
    }
}
