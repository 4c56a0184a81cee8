package app.listeners;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item animator whose check returns true for every view holder in every mode, so a changed row
 * keeps its view holder.
 */
public final class AcceptAllFilter extends DefaultItemAnimator {
    public final int mode;

    public AcceptAllFilter(int i3) {
        this.mode = i3;
    }

    @Override
    public final boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        switch (this.mode) {
            case 0:
                return true;
            case 1:
                return true;
            default:
                return true;
        }
    }
}
