package app.listeners;

import ru.quavilio.simplepdfreader.activity.MainActivity;

/**
 * Span lookup for a grid: mode 0 reads view types from the activity's recent list, any other mode
 * from the adapter passed as owner.
 */
public final class GridSpanSizeLookup extends K1.d {
    public final int mode;
    public final Object owner;
    public final int span;

    public GridSpanSizeLookup(int i3, int i7, Object obj) {
        super(6);
        this.mode = i7;
        this.owner = obj;
        this.span = i3;
    }

    // View type 0 takes one cell, type 1 the configured span, any other type -1.
    @Override
    public final int k(int i3) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                r0.z_2 adapter = mainActivity.recentList.getAdapter();
                int i7 = this.span;
                int i8 = 1;
                if (adapter != null) {
                    try {
                        int c3 = mainActivity.recentList.getAdapter().c(i3);
                        if (c3 != 0) {
                            i8 = c3 != 1 ? -1 : i7;
                        }
                    } catch (IndexOutOfBoundsException unused) {
                    }
                }
                return i8;
            default:
                try {
                    int c7 = ((r0.z_2) this.owner).c(i3);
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
