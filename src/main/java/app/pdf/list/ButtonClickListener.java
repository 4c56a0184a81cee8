/*
 * Handles taps on the four action buttons of an ActionViewHolder, with variant choosing the
 * button: 0 open, 1 share, 2 delete, any other value rename. Every variant first disables its own
 * button, so further taps on it do nothing, then calls onRefresh on the listener when one was
 * given. Variant 1 then calls FileUtils.openExternalLink and the default variant
 * FileUtils.sendFeedbackEmail, both with the button's context; variants 0 and 2 do nothing more.
 */
package app.pdf.list;

import android.view.View;
import android.widget.Button;

import app.util.FileUtils;

public final class ButtonClickListener implements View.OnClickListener {
    public final int variant;

    public final ActionViewHolder holder;
    public final PdfItemListener listener;

    public ButtonClickListener(ActionViewHolder actionViewHolder, PdfItemListener pdfItemListener, int variant) {
        this.variant = variant;
        this.holder = actionViewHolder;
        this.listener = pdfItemListener;
    }

    @Override
    public final void onClick(View view) {
        switch (variant) {
            case 0:
                this.holder.openButton.setEnabled(false);
                PdfItemListener pdfItemListener = this.listener;
                if (pdfItemListener != null) {
                    pdfItemListener.onRefresh();
                    return;
                }
                return;
            case 1:
                Button button = this.holder.shareButton;
                button.setEnabled(false);
                PdfItemListener pdfItemListener2 = this.listener;
                if (pdfItemListener2 != null) {
                    pdfItemListener2.onRefresh();
                }
                // Runs even when no listener was set, unlike the onRefresh call above.
                FileUtils.openExternalLink(button.getContext());
                return;
            case 2:
                this.holder.deleteButton.setEnabled(false);
                PdfItemListener pdfItemListener3 = this.listener;
                if (pdfItemListener3 != null) {
                    pdfItemListener3.onRefresh();
                    return;
                }
                return;
            default:
                Button button2 = this.holder.renameButton;
                button2.setEnabled(false);
                PdfItemListener pdfItemListener4 = this.listener;
                if (pdfItemListener4 != null) {
                    pdfItemListener4.onRefresh();
                }
                FileUtils.sendFeedbackEmail(button2.getContext());
                return;
        }
    }
}
