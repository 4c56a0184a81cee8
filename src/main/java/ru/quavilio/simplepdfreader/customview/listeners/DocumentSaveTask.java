/*
 * Saves the viewer's open PDF on a background thread, either to its current file or to a new path,
 * and on success updates the file record. The view is held weakly; if it has already been
 * collected, the task ends without saving. A message is posted to the UI thread before the save
 * and another with the result afterwards. Each is posted only while the hosting activity is not
 * finishing.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import android.app.Activity;

import app.dispatch.TaskRunnable2;
import ru.quavilio.pdfviewer.PdfFormHandle;

import app.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import app.tasks.TaskResultMessage;

import ru.quavilio.pdfium.common.ICore;
import ru.quavilio.pdfviewer.PdfView;
import ru.quavilio.simplepdfreader.customview.PdfViewer;

public final class DocumentSaveTask extends Thread {
    public final String displayName;
    public final String fileName;
    public final boolean finishAfterSave;
    public final String path;
    public final boolean reloadAfterSave;
    public final PdfViewer viewer;
    public final WeakReference viewRef;

    public DocumentSaveTask(PdfViewer tabPage, PdfView documentView, String path, String fileName, String displayName, boolean reloadAfterSave, boolean finishAfterSave) {
        this.viewer = tabPage;
        this.viewRef = new WeakReference<>(documentView);
        this.path = path;
        this.fileName = fileName;
        this.displayName = displayName;
        this.reloadAfterSave = reloadAfterSave;
        this.finishAfterSave = finishAfterSave;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        // The viewer's context is cast to Activity, so the viewer must be hosted directly by an
        // Activity.
        if (viewer.getContext() != null && !((Activity) this.viewer.getContext()).isFinishing()) {
            ((Activity) this.viewer.getContext()).runOnUiThread(new TaskRunnable2(16, this));
        }
        if (this.viewRef.get() != null) {
            if (this.viewer.pdfFile != null) {
                PdfView documentView = (PdfView) this.viewRef.get();
                // null when saving to the document's current path, else the chosen path
                String target = this.viewer.pdfFile.getPath().equals(this.path) ? null : this.path;
                PdfFormHandle handle = documentView.formHandle;
                ICore.SaveResult saveResult;
                // A missing form handle counts as a file error, so the UI still receives a result.
                if (handle == null) {
                    saveResult = ICore.SaveResult.FILE_ERROR;
                } else {
                    saveResult = handle.core.save(handle.document, target);
                    if (saveResult == ICore.SaveResult.OK) {
                        // hasChanges is cleared only on success, so a failed save leaves the
                        // document marked as changed.
                        documentView.hasChanges = false;
                    }
                }
                if (saveResult.equals(ICore.SaveResult.OK)) {
                    // The hash and size are read from the written file at path, so the record
                    // matches what is now on disk.
                    String sha1 = FileUtils.sha1OfFile(new File(this.path));
                    // pdfFile is checked again after the save, in case it was cleared while the
                    // save ran.
                    if (this.viewer.pdfFile != null) {
                        this.viewer.pdfFile.setSha1(sha1);
                        this.viewer.pdfFile.setPath(this.path);
                        this.viewer.pdfFile.setFilename(this.fileName);
                        this.viewer.pdfFile.setSize(new File(this.path).length());
                    }
                }
                // Rechecked after the save, since the activity may have started finishing during
                // it.
                if (viewer.getContext() != null && !((Activity) this.viewer.getContext()).isFinishing()) {
                    ((Activity) this.viewer.getContext()).runOnUiThread(new TaskResultMessage(this, 7, saveResult));
                }
            }
        }
    }
}
