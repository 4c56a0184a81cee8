/*
 * Finishes an expand or collapse animation on an outline row. When the animator ends, it writes
 * the new state into the row's node through ExpandToggle and then sets the arrow icon; a collapse
 * also hides the child list. Mode 0 collapses and any other mode expands. Owner is the
 * ToolbarClickListener whose owner is the row's holder and whose listener is the adapter's
 * toggler.
 */
package app.pdf.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.listeners.ToolbarClickListener;

import ru.quavilio.simplepdfreader.R;

public final class ExpandAnimationListener extends AnimatorListenerAdapter {

    public final int mode;
    public final ToolbarClickListener owner;

    public ExpandAnimationListener(ToolbarClickListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (mode) {
            case 0:
                super.onAnimationEnd(animation);
                ExpandToggle listener = (ExpandToggle) owner.listener;
                ExpandableBookmarkViewHolder holder = (ExpandableBookmarkViewHolder) owner.owner;
                // The state is stored at the holder's current binding position, so a later rebind
                // shows the same state.
                listener.setExpanded(holder.getBindingAdapterPosition(), false);

                holder.childList.setVisibility(View.GONE);
                holder.arrowIcon.setImageDrawable(ResourcesCompat.getDrawable(holder.itemLayout.getResources(), R.drawable.ic_arrow_right_rounded, holder.itemLayout.getContext().getTheme()));
                break;
            default:
                ExpandToggle l = (ExpandToggle) owner.listener;
                ExpandableBookmarkViewHolder h = (ExpandableBookmarkViewHolder) owner.owner;
                l.setExpanded(h.getBindingAdapterPosition(), true);
                h.arrowIcon.setImageDrawable(ResourcesCompat.getDrawable(h.itemLayout.getResources(), R.drawable.ic_arrow_down_rounded, h.itemLayout.getContext().getTheme()));
                break;
        }
    }
}
