package app.pdf.list;

import android.view.View;

import app.core.DialogManager;
import app.listeners2.SearchResultListener;

import ru.quavilio.simplepdfreader.customview.PdfViewer;

/**
 * Click handler whose action depends on kind; target must match the type that kind expects.
 */
public final class IndexedClickListener implements View.OnClickListener {

    public final Object target;
    public final int position;
    public final int kind;

    public IndexedClickListener(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Kind 0 needs a SearchResultListener target and position is a search-result index; any
        // other kind needs a DialogManager and position is a bookmark index.
        switch (kind) {
            case 0:
                PdfViewer viewer = ((SearchResultListener) target).viewer;
                viewer.closePanels(true);
                viewer.switchMode(0);
                viewer.goToSearchResult(position);
                break;
            default:
                DialogManager dialogs = (DialogManager) target;
                // Without a presenter nothing is removed, but the dialog is still dismissed.
                if (dialogs.presenter != null) {
                    dialogs.presenter.activity.pdfViewer.removeBookmark2(position);
                }
                dialogs.dismiss();
                break;
        }
    }
}
