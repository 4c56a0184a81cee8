package ru.quavilio.simplepdfreader.customview.listeners;

import android.app.Activity;

import java.io.File;

import app.dispatch.TaskRunnable2;
import app.util.FileUtils;
import app.tasks.TaskResultMessage;
import ru.quavilio.pdfium.common.ICore;
import ru.quavilio.simplepdfreader.customview.PdfMetaEditor;
import ru.quavilio.simplepdfreader.model.PdfMetaData;

/**
 * Writes one metadata entry into the open document, saves over the same path, then refreshes the
 * stored hash and size.
 */
public final class MetaSaveThread extends Thread {
    public final PdfMetaEditor editor;
    public final PdfMetaData metaData;
    /** Whether the file was written; the finish message reports a failure instead. */
    public boolean saved;

    public MetaSaveThread(PdfMetaEditor editor, PdfMetaData metaData) {
        super();
        this.editor = editor;
        this.metaData = metaData;
    }

    @Override
    public void run() {
        final PdfMetaEditor editor = this.editor;
        // The cast assumes the editor's context is an Activity; UI updates are skipped once it is
        // finishing.
        if (editor.getContext() != null && !((Activity) editor.getContext()).isFinishing())
            ((Activity) editor.getContext())
                    .runOnUiThread(new TaskRunnable2(14, this));
        // The hash is read before saving so the finish message can still find the entry under its
        // old key.
        final String old_sha1 = editor.pdfFile.getSha1();
        final PdfMetaData metadata = metaData;
        final String oldPath = editor.pdfFile.getPath();
        editor.pdfiumCore.setMetaText(editor.document, metadata.getKey(), metadata.getValue());
        // Saves to the path the document was opened from, replacing the file in place (a null
        // name: save takes a file name, not a path).
        saved = editor.pdfiumCore.save(editor.document, null) == ICore.SaveResult.OK;
        // The contents changed, so hash and size must be recomputed from the saved file.
        if (saved) {
            final String newSha1 = FileUtils.sha1OfFile(new File(oldPath));
            editor.pdfFile.setSha1(newSha1);
            editor.pdfFile.setSize(new File(oldPath).length());
            editor.pdfFile.updateMetaData(metadata);
        }
        if (editor.getContext() != null && !((Activity) editor.getContext()).isFinishing())
            ((Activity) editor.getContext())
                    .runOnUiThread(new TaskResultMessage(this, 3, old_sha1));
    }
}
