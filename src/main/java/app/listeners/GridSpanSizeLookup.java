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

    public GridSpanSizeLookup(int i3, int i7, Object obj) {
        this.mode = i7;
        this.owner = obj;
        this.span = i3;
    }

    // View type 0 takes one cell, type 1 the configured span, any other type -1.
    @Override
    public final int getSpanSize(int i3) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                RecyclerView.Adapter adapter = mainActivity.fileList.getAdapter();
                int i7 = this.span;
                int i8 = 1;
                if (adapter != null) {
                    try {
                        int c3 = mainActivity.fileList.getAdapter().getItemViewType(i3);
                        if (c3 != 0) {
                            i8 = c3 != 1 ? -1 : i7;
                        }
                    } catch (IndexOutOfBoundsException unused) {
                    }
                }
                return i8;
            default:
                try {
                    int c7 = ((RecyclerView.Adapter) this.owner).getItemViewType(i3);
                    int i9 = this.span;
                    if (c7 != 0) {
                        return c7 != 1 ? -1 : i9;
                    }
                    return 1;
                } catch (IndexOutOfBoundsException unused2) {
                    return 1;
                }
        }
    }
}
