/*
 * Handles the action buttons shown for a text selection or a quote overlay in the PDF view. Mode 0
 * opens the edit dialog for the stored quote whose id matches the overlay. Modes 1 to 4 copy,
 * web-search, translate or share the selected text, and any other mode removes the quote by id.
 * Every mode except removal ends by clearing the view's selection.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import android.view.View;

import app.core.DialogManager;
import app.core.PdfLibrary;
import ru.quavilio.pdfviewer.TextSelectView;

import app.views.ViewBinder;

import ru.quavilio.simplepdfreader.customview.PdfViewer;
import ru.quavilio.simplepdfreader.model.Quote2;

public final class QuoteViewActionListener implements View.OnClickListener {

    public final PdfViewer viewer;
    public final int mode;
    public final TextSelectView quoteView;

    public QuoteViewActionListener(PdfViewer pdfViewer, TextSelectView textSelectView, int mode) {
        this.mode = mode;
        this.viewer = pdfViewer;
        this.quoteView = textSelectView;
    }

    @Override
    public final void onClick(View view) {
        TextSelectView textSelectView = this.quoteView;
        PdfViewer pdfViewer = this.viewer;
        switch (mode) {
            case 0:
                // When the document has no quote list, or no stored quote matches the overlay's
                // id, only the selection is cleared.
                if (pdfViewer.quoteIndex != -1) {
                    Quote2.QuoteData findQuoteData = PdfLibrary.getInstance().quotes.get(pdfViewer.quoteIndex).findQuoteData(textSelectView.getQuoteId());
                    if (findQuoteData != null) {
                        DialogManager.getInstance().showEditQuote(pdfViewer.getContext(), findQuoteData);
                        // This is break rather than return, so the selection is still cleared
                        // below after the dialog opens.
                        break;
                    }
                }
                pdfViewer.pdfView.clearSelection();
                return;
            case 1: {
                ViewBinder.copyText(pdfViewer.getContext(), textSelectView.getSelectedText());
                break;
            }
            case 2: {
                ViewBinder.openWebQuery(pdfViewer.getContext(), "https://www.google.com/search?q=", textSelectView.getSelectedText());
                break;
            }
            case 3: {
                ViewBinder.openWebQuery(pdfViewer.getContext(), "https://translate.google.com/?text=", textSelectView.getSelectedText());
                break;
            }
            case 4: {
                ViewBinder.shareText(pdfViewer.getContext(), textSelectView.getSelectedText());
                break;
            }
            default: {
                pdfViewer.getClass();
                // Removal returns without calling clearSelection, unlike every other mode.
                pdfViewer.removeQuote(textSelectView.getQuoteId());
                return;
            }
        }
        // Shared tail for modes 0 to 4: the selection is dropped once its text has been used.
        pdfViewer.pdfView.clearSelection();
    }
}
