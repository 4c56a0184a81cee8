/*
 * Bridges background work back to MainActivity: it dismisses and releases the progress dialog,
 * builds a share intent once a file URI and MIME type are ready, shows long toasts, and answers
 * the unsaved-changes prompt. Every method works on the activity's views directly, so each must
 * run on the UI thread.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.common.PrefKeys;
import ru.quavilio.simplepdfreader.customview.listeners.DocumentSaveTask;
import app.tasks.ProgressDialogController;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.customview.PdfViewer;

public final class ActivityActions {
    public final MainActivity activity;

    public ActivityActions(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * The dialog is hidden, then released, then the field is cleared, so a second call does
     * nothing.
     */
    public void dismissDialog() {
        MainActivity mainActivity = this.activity;
        ProgressDialogController progressDialogController = mainActivity.progressDialog;
        if (progressDialogController != null) {
            progressDialogController.hideDialog();
            mainActivity.progressDialog.release();
            mainActivity.progressDialog = null;
        }
    }

    public void shareFile(Uri uri, String str) {
        MainActivity mainActivity = this.activity;
        // Visibility 8 is View.GONE. The progress bar is hidden and the five action buttons are
        // re-enabled before the null check, so the screen is unlocked even when sharing fails.
        mainActivity.progressBar.setVisibility(8);
        mainActivity.shareButton.setEnabled(true);
        mainActivity.printButton.setEnabled(true);
        mainActivity.deleteButton.setEnabled(true);
        mainActivity.openWithButton.setEnabled(true);
        mainActivity.infoButton.setEnabled(true);
        if (uri == null || str == null) {
            PrefKeys.showToast(mainActivity, R.string.share_failed, 1);
            return;
        }
        Intent intent2 = new Intent();
        intent2.setAction("android.intent.action.SEND");
        intent2.setType(str);
        intent2.putExtra("android.intent.extra.STREAM", uri);
        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the stream
        // URI.
        intent2.addFlags(1);
        try {
            // When no app can handle ACTION_SEND, the same failure toast is shown as for a null
            // URI or type.
            mainActivity.startActivity(intent2);
        } catch (ActivityNotFoundException unused) {
            PrefKeys.showToast(mainActivity, R.string.share_failed, 1);
        }
    }

    public void showMessage(int i3) {
        PrefKeys.showToast(this.activity, i3, 1);
    }

    /**
     * Answer to the unsaved-changes dialog: save the document and close it afterwards, or close it
     * without saving.
     */
    public void onConfirm(boolean save) {
        PdfViewer viewer = this.activity.pdfViewer;
        if (save) {
            // Saving passes the viewer's current path, file name and SHA-1 to a new
            // DocumentSaveTask and starts it.
            new DocumentSaveTask(viewer, viewer.pdfView, viewer.pdfFile.getPath(), viewer.pdfFile.getFilename(), viewer.pdfFile.getSha1(), false, true).start();
        } else {
            this.activity.closeViewer(false);
        }
    }
}
