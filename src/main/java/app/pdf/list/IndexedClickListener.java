/*
 * Handles a tap on a row that is identified by its index; kind, fixed when the listener is built,
 * selects what the tap does with that index.
 */
package app.pdf.list;

import android.view.View;

import app.core.DialogManager;
import ru.quavilio.simplepdfreader.customview.listeners.ViewerHolder;

import ru.quavilio.simplepdfreader.customview.PdfViewer;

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
        // Kind 0 needs a ViewerHolder target and position is a search-result index; any
        // other kind needs a DialogManager and position is a bookmark index.
        switch (kind) {
            case 0:
                PdfViewer viewer = ((ViewerHolder) target).viewer;
                viewer.setFullscreen(true);
                viewer.setScreen(0);
                viewer.selectSearchResult(position);
                break;
            default:
                DialogManager dialogs = (DialogManager) target;
                if (dialogs.presenter != null) {
                    dialogs.presenter.activity.pdfViewer.removeBookmark(position);
                }
                // Runs whether or not a presenter is set, so the tap always closes the dialog.
                dialogs.dismiss();
                break;
        }
    }
}
