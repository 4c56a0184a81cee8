package app.filepicker.ui;

import android.content.DialogInterface;

import io.github.obriza.androidfilepicker.ui.FilePickerActivity;

/**
 * Closes the dialog without other effects; used as the negative button.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int ignored = FilePickerActivity.DEFAULT_CONST;
        dialogInterface.dismiss();
    }
}
