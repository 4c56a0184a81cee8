package ru.quavilio.pdfviewer;

import android.content.DialogInterface;

import ru.quavilio.pdfium.PdfFormData;

/**
 * Closing a combo box's choice dialog sets the picked entry in the form field through the engine
 * (nothing when none was picked) and lets the next combo box touch open a dialog again.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final ComboBoxState state;

    public DialogDismissListener(ComboBoxState state) {
        this.state = state;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PdfView pdfView = state.pdfView;
        PdfFormHandle formHandle = pdfView.formHandle;
        // Nothing reaches the engine unless an entry was picked and a document is still open.
        if (state.selectedIndex >= 0 && formHandle != null) {
            formHandle.core.comboBoxSetIndex(new PdfFormData(formHandle.document, formHandle.formPage, state.selectedIndex));
            pdfView.redrawForms();
        }
        // Cleared on every path, pick or not, so a later combo box touch can open a dialog again.
        pdfView.comboBoxHolder = null;
    }
}
