/*
 * Switches which of an ActionViewHolder's three layouts is visible, keeping exactly one shown:
 * variant 0 shows the content layout and any other variant the empty layout. ActionViewHolder.bind
 * wires variant 0 to the back button and 1 to retry.
 */
package app.pdf.list;

import android.view.View;

public final class PageNavClickListener implements View.OnClickListener {
    public final int variant;

    public final ActionViewHolder holder;

    public PageNavClickListener(ActionViewHolder actionViewHolder, int variant) {
        this.variant = variant;
        this.holder = actionViewHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (variant) {
            case 0:
                ActionViewHolder actionViewHolder = this.holder;
                // 8 and 0 are View.GONE and View.VISIBLE.
                actionViewHolder.progressLayout.setVisibility(8);
                actionViewHolder.emptyLayout.setVisibility(8);
                actionViewHolder.contentLayout.setVisibility(0);
                return;
            default:
                ActionViewHolder actionViewHolder2 = this.holder;
                actionViewHolder2.progressLayout.setVisibility(8);
                actionViewHolder2.emptyLayout.setVisibility(0);
                actionViewHolder2.contentLayout.setVisibility(8);
                return;
        }
    }
}
