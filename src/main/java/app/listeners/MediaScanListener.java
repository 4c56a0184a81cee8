/*
 * Reacts to the end of a media scan for a file the activity has handled. If the file no longer
 * exists, a TaskResultMessage with code 1 and the library entry is posted. If the file still
 * exists, a DelayedAction with code 0 is posted instead.
 */
package app.listeners;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import app.tasks.TaskResultMessage;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.PdfFile3;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final MainActivity activity;
    public final File file;
    public final PdfFile3 pdfFile;

    public MediaScanListener(MainActivity mainActivity, File file2, PdfFile3 pdfFile2) {
        this.activity = mainActivity;
        this.file = file2;
        this.pdfFile = pdfFile2;
    }

    @Override
    public final void onScanCompleted(String str, Uri uri) {
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        // The scanner's callback may arrive off the main thread, so both outcomes are posted with
        // runOnUiThread. The scanned path and URI are not used.
        if (!this.file.exists()) {
            mainActivity.runOnUiThread(new TaskResultMessage(mainActivity, 1, this.pdfFile));
        } else {
            mainActivity.runOnUiThread(new DelayedAction(mainActivity, 0));
        }
    }
}
