/*
 * Handles clicks on the file picker's action buttons and picks its behaviour from the action code
 * fixed at construction. The new-folder dialog passes its text field to a CreateFolderListener
 * inside an AppHelper, so the name is read only when the create button is pressed. Returning a
 * path or cancelling ends the activity with a result. The default branch switches the activity to
 * its storage-root view and reloads the list.
 */
package app.filepicker.ui;

import app.views.ViewBinder;

import app.core.AppHelper;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import io.github.obriza.androidfilepicker.ui.FilePickerActivity;

import ru.quavilio.simplepdfreader.R;

public final class ActionClickListener implements View.OnClickListener {
    public ActionClickListener(FilePickerActivity filePickerActivity, int action) {
        this.action = action;
        this.activity = filePickerActivity;
    }

    public final FilePickerActivity activity;
    public final int action;

    @Override
    public final void onClick(View view) {
        FilePickerActivity activity = this.activity;
        // 0 opens the new-folder dialog, 1 returns the current path, 2 cancels, 3 goes back unless
        // the storage roots are shown, any other value shows the storage roots.
        switch (action) {
            case 0:
                // Calling getClass fails fast with a NullPointerException if the activity
                // reference is null.
                activity.getClass();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View inflate = LayoutInflater.from(activity).inflate(R.layout.file_picker_dialog_folder, null, false);
                AppCompatEditText appCompatEditText = (AppCompatEditText) ViewBinder.findChildViewById(inflate, R.id.file_picker_folder_name);
                // The folder layout must contain the name field; if it is missing, the exception
                // names the resource on the first click.
                if (appCompatEditText == null) {
                    throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(R.id.file_picker_folder_name)));
                }
                // The dialog layout's root must stay a LinearLayout, or this cast throws
                // ClassCastException.
                LinearLayout layout = (LinearLayout) inflate;
                AppHelper appHelper = new AppHelper();
                // The field itself is stored, not its text, because the name is only final when
                // the positive button is pressed.
                appHelper.wrapped = appCompatEditText;
                builder.setView(layout);
                builder.setTitle(R.string.file_picker_create_folder);
                DismissDialogListener dismissDialogListener = new DismissDialogListener();
                builder.setNegativeButton(R.string.file_picker_cancel, dismissDialogListener);
                CreateFolderListener createFolderListener = new CreateFolderListener(activity, appHelper);
                builder.setPositiveButton(R.string.file_picker_create, createFolderListener);
                builder.create().show();
                return;
            case 1:
                // currentPath is read at click time, so it is whatever directory the list shows
                // now.
                String path = activity.currentPath;
                Intent intent = new Intent();
                // Callers read the chosen directory from "result_file_path".
                intent.putExtra("result_file_path", path);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            case 2:
                // No data comes with the cancel.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            case 3:
                // The click is ignored while the storage roots are shown, because there is no
                // directory to go back from.
                if (!activity.showingRoots) {
                    activity.getOnBackPressedDispatcher().onBackPressed();
                    return;
                }
                return;
            default:
                // The flag is set first so a later action 3 click does nothing.
                activity.showingRoots = true;
                activity.updateTitle();
                activity.loadFiles();
                return;
        }
    }
}
