/*
 * Reads the typed folder name when the dialog's positive button is pressed and tries to create
 * that folder under the activity's current path. Success reloads the file list. An empty name, an
 * existing entry or a failed mkdir each shows its own long toast instead.
 */
package app.filepicker.ui;

import app.core.AppHelper;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import io.github.obriza.androidfilepicker.ui.FilePickerActivity;

import ru.quavilio.simplepdfreader.R;

import java.io.File;

/**
 * Creates a folder named by the dialog input inside the picker's current directory.
 */
public final class CreateFolderListener implements DialogInterface.OnClickListener {
    public CreateFolderListener(FilePickerActivity filePickerActivity, AppHelper appHelper) {
        this.activity = filePickerActivity;
        this.input = appHelper;
    }

    public final FilePickerActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        FilePickerActivity activity = this.activity;
        activity.getClass();
        // wrapped must hold the AppCompatEditText set by the dialog builder; any other type throws
        // ClassCastException.
        Editable editableText = ((AppCompatEditText) input.wrapped).getText();
        // isEmpty is true for null or zero length, so a blank field gets the name-error toast; a
        // name made only of spaces passes this check.
        if (!TextUtils.isEmpty(editableText)) {
            String folderName = editableText.toString();
            File file = new File(activity.currentPath, folderName);
            // exists is also true for a regular file, so a file with the same name gets the
            // already-exists message.
            if (!file.exists()) {
                // Only a single level is created; on success the list is reloaded.
                if (file.mkdir()) {
                    activity.loadFiles();
                    return;
                } else {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.file_picker_error_create), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.file_picker_error_exists), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.file_picker_error_name), Toast.LENGTH_LONG).show();
    }

    public final AppHelper input;
}
