/*
 * Tells a GridLayoutManager how many columns each position takes, based on the item's view type,
 * so some rows stretch across the whole span while others fill one cell. A lookup that cannot
 * reach its adapter, or that asks for a position out of range, falls back to one cell.
 */
package app.listeners;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.quavilio.simplepdfreader.activity.MainActivity;

/**
 * Span lookup for a grid: mode 0 reads view types from the activity's folder list, any other mode
 * from the adapter passed as owner.
 */
public final class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final int mode;
    public final Object owner;
    public final int span;

    public GridSpanSizeLookup(int span, int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
        this.span = span;
    }

    // View type 0 takes one cell, type 1 the configured span, any other type -1.
    @Override
    public final int getSpanSize(int position) {
        switch (this.mode) {
            case 0:
                // Mode 0 requires the owner to be the MainActivity. When no adapter is attached
                // yet, or the position is out of range, the result is 1.
                MainActivity mainActivity = (MainActivity) this.owner;
                RecyclerView.Adapter adapter = mainActivity.fileList.getAdapter();
                int columns = this.span;
                int size = 1;
                if (adapter != null) {
                    try {
                        int viewType = mainActivity.fileList.getAdapter().getItemViewType(position);
                        if (viewType != 0) {
                            // With span 3, type 0 gives 1, type 1 gives 3 and type 2 gives -1.
                            size = viewType != 1 ? -1 : columns;
                        }
                    } catch (IndexOutOfBoundsException unused) {
                    }
                }
                return size;
            default:
                try {
                    // Any other mode requires the owner to be a RecyclerView.Adapter. An
                    // IndexOutOfBoundsException from it also gives 1.
                    int viewType = ((RecyclerView.Adapter) this.owner).getItemViewType(position);
                    int spanCount = this.span;
                    if (viewType != 0) {
                        return viewType != 1 ? -1 : spanCount;
                    }
                    return 1;
                } catch (IndexOutOfBoundsException unused2) {
                    return 1;
                }
        }
    }
}
