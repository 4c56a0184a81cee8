/*
 * On click, hides the first layout and shows the second. Every mode runs the same two steps, so
 * only the order of the constructor arguments decides which page appears; the more menu's close
 * and open buttons pass their layouts in swapped order.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import android.view.View;
import android.widget.LinearLayout;

public final class VisibilityToggleListener implements View.OnClickListener {

    public final LinearLayout first;
    public final LinearLayout second;

    public VisibilityToggleListener(LinearLayout linearLayout, LinearLayout linearLayout2, int mode) {
        this.mode = mode;
        this.first = linearLayout;
        this.second = linearLayout2;
    }

    /**
     * Stored and switched on, but it has no effect on what a click does.
     */
    public final int mode;

    @Override
    public final void onClick(View view) {
        View second = this.second;
        View first = this.first;
        switch (mode) {
            case 0: {
                // 8 is GONE and 0 is VISIBLE; the first layout is hidden before the second is
                // shown.
                first.setVisibility(8);
                second.setVisibility(0);
                return;
            }
            case 1: {
                first.setVisibility(8);
                second.setVisibility(0);
                return;
            }
            case 2: {
                first.setVisibility(8);
                second.setVisibility(0);
                return;
            }
            default: {
                first.setVisibility(8);
                second.setVisibility(0);
                return;
            }
        }
    }
}
