package app.listeners;

import r0.W_2;

/**
 * Filter whose check returns true for every view holder in every mode.
 */
public final class AcceptAllFilter extends r0.i_2 {
    public final int mode;

    public AcceptAllFilter(int i3) {
        this.mode = i3;
    }

    @Override
    public final boolean h(W_2 viewHolder) {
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
