/*
 * Handles a click on one item of a bookmark's popup menu. Mode 0 closes the popup and opens the
 * edit dialog for the bookmark. Any other mode closes the popup and asks the viewer to remove the
 * bookmark by its id. The popup, viewer and bookmark are fixed at construction, so each instance
 * serves a single item of a single popup.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import android.view.View;
import android.widget.PopupWindow;

import app.core.DialogManager;

import ru.quavilio.simplepdfreader.customview.PdfViewer;
import ru.quavilio.simplepdfreader.model.Bookmark2;

public final class BookmarkActionListener implements View.OnClickListener {
    public final PopupWindow window;
    public final PdfViewer viewer;
    public final Bookmark2.BookmarkData bookmark;
    /**
     * Selects the action: 0 edits the bookmark and any other value removes it.
     */
    public final int mode;

    public BookmarkActionListener(PdfViewer pdfViewer, PopupWindow popupWindow, Bookmark2.BookmarkData bookmarkData, int mode) {
        this.mode = mode;
        this.viewer = pdfViewer;
        this.window = popupWindow;
        this.bookmark = bookmarkData;
    }

    @Override
    public final void onClick(View view) {
        Bookmark2.BookmarkData bookmarkData = this.bookmark;
        PopupWindow popupWindow = this.window;
        PdfViewer pdfViewer = viewer;
        switch (this.mode) {
            case 0: {
                pdfViewer.getClass();
                // The popup is dismissed before either action runs, so it never stays open behind
                // the dialog or over a removed bookmark.
                popupWindow.dismiss();
                DialogManager.getInstance().showEditBookmark(pdfViewer.getContext(), bookmarkData);
                return;
            }
            default: {
                pdfViewer.getClass();
                popupWindow.dismiss();
                // The viewer is handed only the id, not the bookmark object.
                pdfViewer.removeBookmark(bookmarkData.getId());
                return;
            }
        }
    }
}
