/*
 * Handles a click on one item of a saved quote's popup menu. Every mode first dismisses the popup
 * and then acts on the quote's text or id. Mode 0 copies the text to the clipboard and shows a
 * toast, and mode 1 opens a system share chooser with the text. Mode 2 opens the edit dialog, mode
 * 3 has the viewer remove the quote by id, and any other value opens a Google Translate query for
 * the text.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import app.core.DialogManager;

import app.views.ViewBinder;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.customview.PdfViewer;
import ru.quavilio.simplepdfreader.model.Quote2;

public final class QuoteMenuListener implements View.OnClickListener {

    public final PdfViewer viewer;
    public final PopupWindow window;
    public final Quote2.QuoteData quote;
    public final int mode;

    public QuoteMenuListener(PdfViewer pdfViewer, PopupWindow popupWindow, Quote2.QuoteData quoteData, int mode) {
        this.mode = mode;
        this.viewer = pdfViewer;
        this.window = popupWindow;
        this.quote = quoteData;
    }

    @Override
    public final void onClick(View view) {
        Quote2.QuoteData quoteData = this.quote;
        PopupWindow popupWindow = this.window;
        PdfViewer pdfViewer = viewer;
        switch (mode) {
            case 0: {
                pdfViewer.getClass();
                popupWindow.dismiss();
                ClipboardManager clipboardManager = (ClipboardManager) pdfViewer.getContext().getSystemService("clipboard");
                // Without a clipboard service, both the copy and the toast are skipped.
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("text", quoteData.getQuote()));
                    // The toast uses the application context, and a duration of 1 is LENGTH_LONG.
                    Toast.makeText(pdfViewer.getContext().getApplicationContext(), R.string.bookmark_copied, 1).show();
                    return;
                }
                return;
            }
            case 1: {
                pdfViewer.getClass();
                popupWindow.dismiss();
                Context context = pdfViewer.getContext();
                context.getClass();
                Intent intent = new Intent().setAction("android.intent.action.SEND");
                // The calling package is recorded under both the androidx extra key and the older
                // support-library key.
                intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                intent.addFlags(524288);
                Context baseContext = context;
                Activity activity;
                // Walk the context wrappers up to the hosting activity, if any.
                while (true) {
                    activity = null;
                    if (!(baseContext instanceof ContextWrapper)) {
                        break;
                    } else if (baseContext instanceof Activity) {
                        activity = (Activity) baseContext;
                        break;
                    } else {
                        baseContext = ((ContextWrapper) baseContext).getBaseContext();
                    }
                }
                // The calling activity's component is added, under both keys, only when the walk
                // found an activity.
                if (activity != null) {
                    ComponentName componentName = activity.getComponentName();
                    intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
                    intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
                }
                // The quote text is the whole payload, sent as text/plain.
                intent.putExtra("android.intent.extra.TEXT", (CharSequence) quoteData.getQuote());
                intent.setType("text/plain");
                CharSequence text = context.getText(R.string.share_link_title);
                intent.setAction("android.intent.action.SEND");
                // The stream extra and the clip data are removed, and masking with -2 clears
                // FLAG_GRANT_READ_URI_PERMISSION, so only plain text is shared and no URI is
                // granted.
                intent.removeExtra("android.intent.extra.STREAM");
                intent.setClipData(null);
                intent.setFlags(intent.getFlags() & (-2));
                // The chooser is titled with share_link_title and started from the viewer's
                // context.
                Intent createChooser = Intent.createChooser(intent, text);
                context.startActivity(createChooser);
                return;
            }
            case 2: {
                pdfViewer.getClass();
                popupWindow.dismiss();
                DialogManager.getInstance().showEditQuote(pdfViewer.getContext(), quoteData);
                return;
            }
            case 3: {
                pdfViewer.getClass();
                popupWindow.dismiss();
                pdfViewer.removeQuote(quoteData.getId());
                return;
            }
            default: {
                pdfViewer.getClass();
                popupWindow.dismiss();
                // The translate prefix and the quote text are both passed to
                // ViewBinder.openWebQuery.
                ViewBinder.openWebQuery(pdfViewer.getContext(), "https://translate.google.com/?text=", quoteData.getQuote());
                return;
            }
        }
    }
}
