/*
 * Confirms one of two single-field dialogs: action 0 takes a page number and jumps the viewer to
 * it, and any other action hands the typed text to whatever MainActivity has queued in
 * pendingAction. Input errors show a message and return before dismiss, so the dialog stays open
 * for correction. A missing field or text, or a missing presenter, just dismisses. Once the text
 * is used, the queued action is reset to -1.
 */
package app.core;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.customview.PdfMetaEditor;
import ru.quavilio.simplepdfreader.model.ImageConverterSettings;
import ru.quavilio.simplepdfreader.model.PdfFile3;

public final class InputConfirmListener implements View.OnClickListener {
   public final int action;
   public final DialogManager owner;
   public final EditText input;
   public InputConfirmListener(DialogManager owner, EditText input, int action) {
      this.action = action;
      this.owner = owner;
      this.input = input;
   }

   @Override public final void onClick(View v) {
      DialogManager b = this.owner;
      switch (this.action) {
         case 0 -> {
            EditText editText = this.input;
            if (editText != null) {
               b.getClass();
               if (editText.getText() != null) {
                  String page = editText.getText().toString();
                  // Empty and non-digit input share one message; isDigitsOnly lets "12" through
                  // but not "-3" or "1.5".
                  if (TextUtils.isEmpty(page)) {
                     if (b.presenter != null) {
                        b.presenter.showMessage(R.string.errorPageEmptyNumber);
                     }
                     return;
                  }
                  if (!TextUtils.isDigitsOnly(page)) {
                     if (b.presenter != null) {
                        b.presenter.showMessage(R.string.errorPageEmptyNumber);
                     }
                     return;
                  }
                  int pageInt;
                  // Digits alone can still exceed int range, such as "99999999999", which parseInt
                  // rejects; that case is reported as out of range.
                  try {
                     pageInt = Integer.parseInt(page);
                  } catch (NumberFormatException e) {
                     if (b.presenter != null) {
                        b.presenter.showMessage(R.string.errorPageEmptyNumberOut);
                     }
                     return;
                  }
                  // Zero is out of range too. The entered page is one-based but goToPage takes a
                  // zero-based index, so "12" goes to index 11. No upper bound is checked in this
                  // method.
                  if (pageInt <= 0) {
                     if (b.presenter != null) {
                        b.presenter.showMessage(R.string.errorPageEmptyNumberOut);
                     }
                     return;
                  } else if (b.presenter != null) {
                     pageInt = pageInt - 1;
                     b.presenter.activity.pdfViewer.goToPage(pageInt);
                  }
               }
            }
            b.dismiss();
            return;
         }
         default -> {
            EditText editText = this.input;
            if (editText != null) {
               b.getClass();
               if (editText.getText() != null) {
                  // The text is not trimmed, so only truly empty input is refused here.
                  String filename = editText.getText().toString();
                  if (TextUtils.isEmpty(filename)) {
                     if (b.presenter != null) {
                        b.presenter.showMessage(R.string.errorFilename);
                     }
                     return;
                  }

                  if (b.presenter != null) {
                     MainActivity mainActivity = b.presenter.activity;
                     // 0: open the file, 1: convert to images, 2: edit metadata
                     switch (mainActivity.pendingAction) {
                        case 0 -> {
                           PdfFile3 currentFile = mainActivity.currentFile;
                           // With no current file, the viewer is closed with a load error instead
                           // of opening anything.
                           if (currentFile == null) {
                              Toast.makeText(mainActivity.getApplicationContext(), R.string.errorCantLoadPdf, Toast.LENGTH_LONG).show();
                              mainActivity.closeViewer(false);
                           } else {
                              mainActivity.pdfViewer.openDocument(currentFile, filename);
                           }
                        }
                        case 1 -> {
                           ImageConverterSettings settings = mainActivity.pendingConvertSettings;
                           if (settings != null) {
                              MainActivity.convertToImages(mainActivity, settings, filename);
                           }
                           // Cleared whether or not settings existed, so a later prompt cannot
                           // reuse them.
                           mainActivity.pendingConvertSettings = null;
                        }
                        case 2 -> {
                           PdfMetaEditor metaEditor = mainActivity.metaEditor;
                           // Any document the meta editor still holds is closed, and both fields
                           // are nulled before it loads again with the entered text.
                           if (metaEditor.document != null && metaEditor.pdfiumCore != null) {
                              metaEditor.pdfiumCore.closeDocument(metaEditor.document);
                           }
                           metaEditor.document = null;
                           metaEditor.pdfiumCore = null;
                           metaEditor.loadDocument(filename);
                        }
                     }
                     // Any other pendingAction value, -1 included, runs nothing but is still reset
                     // and the dialog dismissed.
                     mainActivity.pendingAction = -1;
                     b.dismiss();
                     return;
                  }
               }
            }
            b.dismiss();
            return;
         }
      }
   }
}
