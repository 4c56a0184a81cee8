package ru.quavilio.pdfviewer;

import app.download.PdfDownloader;

import android.os.ParcelFileDescriptor;

import java.io.File;

import ru.quavilio.pdfium.PdfiumCore;
import ru.quavilio.pdfium.common.IDocument;
import ru.quavilio.pdfium.util.Size;

/**
 * One step of opening a document for a PdfView; the PdfDownloader holds the file (uri), the
 * password (path), the engine (result), the view (callbackRef) and, once open, the document
 * (state); success set means the load was cancelled. Step 0 opens the file in the background and
 * lays out its pages; step 1 hands the open document to the view on the UI thread. A failure goes
 * to the view through PdfViewResultTask 7.
 */
public final class DocumentLoadTask implements Runnable {
    public final PdfDownloader task;
    public final int step;

    public DocumentLoadTask(PdfDownloader task, int step) {
        this.task = task;
        this.step = step;
    }

    @Override
    public void run() {
        PdfDownloader task = this.task;
        PdfView pdfView = (PdfView) task.callbackRef.get();
        if (step == 0) {
            // If the view is already gone, the load ends quietly: no document is opened and no
            // failure is posted.
            if (pdfView == null) {
                return;
            }
            try {
                File file = (File) task.uri;
                PdfiumCore core = (PdfiumCore) task.result;
                ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                IDocument document = core.newDocument(file.getPath(), null, descriptor, task.path);
                // The layout uses the view's size at this moment, so a view not yet measured gives
                // a 0 by 0 size.
                task.state = new PdfFormHandle(core, document, new Size(pdfView.getWidth(), pdfView.getHeight()),
                        pdfView.swipeVertical, pdfView.spacingPx, pdfView.fitEachPage);
                task.dispatcher.post(new DocumentLoadTask(task, 1));
            } catch (Throwable t) {
                // Any Throwable is caught, so errors from the engine also reach the view as result
                // 7.
                task.dispatcher.post(new PdfViewResultTask(task, 7, t));
            }
        } else if (pdfView != null && !task.success) {
            pdfView.loadComplete((PdfFormHandle) task.state);
        }
    }
}
