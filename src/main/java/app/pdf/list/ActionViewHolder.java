/*
 * Holds the views of the action row that PdfListAdapter shows at position 0 of its list, and wires
 * that row's buttons on each bind. The row has three layouts of which bind and
 * PageNavClickListener keep exactly one visible: bind always resets to progress, back switches to
 * content and retry to empty. Open, share, delete and rename go through ButtonClickListener, which
 * disables the tapped button and calls the shared PdfItemListener.
 */
package app.pdf.list;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import ru.quavilio.simplepdfreader.R;

public final class ActionViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout contentLayout;
    public final Button deleteButton;
    public final Button openButton;
    public final LinearLayout progressLayout;
    public final LinearLayout emptyLayout;
    public final Button renameButton;
    public final Button retryButton;
    public final Button backButton;
    public final Button shareButton;

    /**
     * Looks up every child view once; the ids must exist in the inflated layout (PdfListAdapter
     * uses pdf_item_action), otherwise the matching field is null and bind fails on it.
     */
    public ActionViewHolder(View itemView) {
        super(itemView);
        progressLayout = itemView.findViewById(R.id.progress_layout);
        contentLayout = itemView.findViewById(R.id.content_layout);
        emptyLayout = itemView.findViewById(R.id.empty_layout);
        retryButton = itemView.findViewById(R.id.retry_button);
        backButton = itemView.findViewById(R.id.back_button);
        openButton = itemView.findViewById(R.id.open_button);
        shareButton = itemView.findViewById(R.id.share_button);
        deleteButton = itemView.findViewById(R.id.delete_button);
        renameButton = itemView.findViewById(R.id.rename_button);
    }

    public final void bind(PdfItemListener pdfItemListener) {
        progressLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.GONE);
        // Variant 0 (back) reveals the content layout and variant 1 (retry) the empty layout; new
        // listener objects are created on every bind, replacing the previous ones.
        PageNavClickListener backClickListener = new PageNavClickListener(this, 0);
        backButton.setOnClickListener(backClickListener);
        PageNavClickListener retryClickListener = new PageNavClickListener(this, 1);
        retryButton.setOnClickListener(retryClickListener);
        ButtonClickListener openClickListener = new ButtonClickListener(this, pdfItemListener, 0);
        openButton.setOnClickListener(openClickListener);
        ButtonClickListener shareClickListener = new ButtonClickListener(this, pdfItemListener, 1);
        shareButton.setOnClickListener(shareClickListener);
        ButtonClickListener deleteClickListener = new ButtonClickListener(this, pdfItemListener, 2);
        deleteButton.setOnClickListener(deleteClickListener);
        ButtonClickListener renameClickListener = new ButtonClickListener(this, pdfItemListener, 3);
        renameButton.setOnClickListener(renameClickListener);
    }
}
