package ru.quavilio.pdfviewer;

import android.content.DialogInterface;

/**
 * A tap on an entry of a combo box's choice dialog (kind 0): remembers the entry and closes the
 * dialog, which then applies it (DialogDismissListener).
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ComboBoxState state;

    public ChoiceClickListener(int kind, ComboBoxState state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped entry's position in the list. Dismissing fires
        // DialogDismissListener, which applies it.
        state.selectedIndex = which;
        dialog.dismiss();
    }
}
