/*
 * Saves text from an edit dialog into an item of the open PDF: action 0 sets the note on the quote
 * whose id is itemId, and any other action renames the bookmark with that id. Each change goes
 * first to the PdfLibrary list at the viewer's current index. It is then copied onto every
 * matching row of the viewer's adapter, and that row is refreshed. Nothing changes while the index
 * is -1 or the presenter is null, but the dialog is still dismissed.
 */
package app.core;

import app.pdf.list.BookmarkAdapter;
import app.pdf.list.QuoteAdapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.customview.PdfViewer;
import ru.quavilio.simplepdfreader.model.Bookmark2;
import ru.quavilio.simplepdfreader.model.Quote2;

public final class NoteEditListener implements View.OnClickListener {

   public final int action;
   public final EditText input;
   public final DialogManager owner;
   public final int itemId;

   public NoteEditListener(DialogManager owner, EditText input, int itemId, int action) {
      this.action = action;
      this.owner = owner;
      this.input = input;
      this.itemId = itemId;
   }

   @Override public final void onClick(View v) {
      DialogManager b = this.owner;
      switch (this.action) {
         case 0 -> {
            b.getClass();
            EditText editText = this.input;
            if (editText.getText() != null) {
               // A note has no emptiness check, unlike the bookmark name below.
               String note = editText.getText().toString();
               if (b.presenter != null) {
                  PdfViewer pdfView = b.presenter.activity.pdfViewer;
                  if (pdfView.quoteIndex != -1) {
                     PdfLibrary.getInstance().quotes.get(pdfView.quoteIndex).updateQuoteNote(this.itemId, note);
                     QuoteAdapter quoteAdapter = pdfView.pagerAdapter.quoteAdapter;
                     // The loop does not stop at the first hit, so every row carrying itemId is
                     // updated. The "UPDATE_NOTE" payload is handed to the adapter's partial
                     // rebind of that row.
                     for (Quote2.QuoteData quoteData : quoteAdapter.items) {
                        if (quoteData.getId() == this.itemId) {
                           int idx = quoteAdapter.items.indexOf(quoteData);
                           quoteData.setNote(note);
                           quoteAdapter.notifyItemChanged(idx, "UPDATE_NOTE");
                        }
                     }
                  }
               }
            }
            b.dismiss();
            return;
         }
         default -> {
            b.getClass();
            EditText editText = this.input;
            if (editText.getText() != null) {
               String name = editText.getText().toString();
               // An empty bookmark name shows an error and returns without dismissing, so the
               // dialog stays open.
               if (TextUtils.isEmpty(name)) {
                  if (b.presenter != null) {
                     b.presenter.showMessage(R.string.errorFilename);
                  }
                  return;
               }
               if (b.presenter != null) {
                  PdfViewer pdfView = b.presenter.activity.pdfViewer;
                  if (pdfView.bookmarkListIndex != -1) {
                     PdfLibrary.getInstance().bookmarks.get(pdfView.bookmarkListIndex).updateBookmarkName(this.itemId, name);
                     BookmarkAdapter bookmarkAdapter = pdfView.pagerAdapter.bookmarkAdapter;
                     for (Bookmark2.BookmarkData bookmarkData : bookmarkAdapter.items) {
                        if (bookmarkData.getId() == this.itemId) {
                           int idx2 = bookmarkAdapter.items.indexOf(bookmarkData);
                           bookmarkData.setBookmarkName(name);
                           bookmarkAdapter.notifyItemChanged(idx2);
                        }
                     }
                  }
               }
            }
            b.dismiss();
            return;
         }
      }
   }
}
