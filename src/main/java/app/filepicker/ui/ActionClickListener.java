package app.filepicker.ui;

import app.views.ViewBinder;

import app.core.AppHelper;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import io.github.obriza.androidfilepicker.ui.FilePickerActivity;

/**
 * One click listener for several picker buttons, chosen by action.
 */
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
                int ignored = FilePickerActivity.DEFAULT_CONST;
                activity.getClass();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View inflate = LayoutInflater.from(activity).inflate(2131492896, (ViewGroup) null, false);
                AppCompatEditText appCompatEditText = (AppCompatEditText) ViewBinder.findChildViewById(inflate, 2131296556);
                if (appCompatEditText == null) {
                    throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(2131296556)));
                }
                LinearLayout layout = (LinearLayout) inflate;
                AppHelper appHelper = new AppHelper();
                // The edit text is wrapped so CreateFolderListener can read the entered name when
                // the positive button is pressed.
                appHelper.wrapped = appCompatEditText;
                builder.setView(layout);
                builder.setTitle(2131886121);
                DismissDialogListener dismissDialogListener = new DismissDialogListener();
                builder.setNegativeButton(2131886119, dismissDialogListener);
                CreateFolderListener createFolderListener = new CreateFolderListener(activity, appHelper);
                builder.setPositiveButton(2131886120, createFolderListener);
                builder.create().show();
                return;
            case 1:
                String path = activity.currentPath;
                Intent intent = new Intent();
                // Result code -1 is RESULT_OK; callers read the chosen directory from
                // "result_file_path".
                intent.putExtra("result_file_path", path);
                activity.setResult(-1, intent);
                activity.finish();
                return;
            case 2:
                int ignoredAgain = FilePickerActivity.DEFAULT_CONST;
                // Result code 0 is RESULT_CANCELED, with no data.
                activity.setResult(0);
                activity.finish();
                return;
            case 3:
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
