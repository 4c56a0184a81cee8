package app.download;

import app.core.AppHelper;

import java.io.File;
import java.lang.ref.WeakReference;

import ru.quavilio.pdfviewer.ViewerCallback;
import ru.quavilio.pdfium.PdfiumCore;
import ru.quavilio.pdfviewer.PdfView;
import app.tasks.TaskExecutor;

/**
 * Setup of one document load into a PdfView: the file (lookup), the password (key), the page to
 * start at (position), the page spacing in dp (count), annotation rendering (blocking) and the
 * listeners for load complete (pending), load error (future) and page change (running).
 */
public final class PdfLoader {
    public Object result;
    public final Object lookup;
    public Object pending;
    public Object running;
    public Object activeKeys;
    public int position;
    public boolean blocking;
    public int count;
    public final Object handler;
    public Object future;
    public String key;
    public Object target;

    public PdfLoader(PdfView pdfView, File file) {
        this.target = pdfView;
        this.handler = new AppHelper(pdfView);
        this.position = 0;
        this.blocking = false;
        this.key = null;
        this.count = 0;
        this.lookup = file;
    }

    /**
     * Until the view has its size (sizeChanged), the loader only parks itself in pdfView.loader,
     * and onSizeChanged starts it again.
     */
    public void startLoading() {
        PdfView pdfView = (PdfView) this.target;
        if (!pdfView.sizeChanged) {
            pdfView.loader = this;
            return;
        }
        pdfView.reset();
        ViewerCallback callbacks = pdfView.listeners;
        callbacks.loadCompleteListener = this.pending;
        callbacks.errorListener = this.future;
        callbacks.pageChangeListener = this.running;
        pdfView.setSwipeEnabled(true);
        pdfView.setNightMode(false);
        pdfView.pageLoading = true;
        PdfView.applyDefaultPage(pdfView, this.position);
        pdfView.annotationRendering = this.blocking;
        PdfView.removeScrollHandle(pdfView);
        pdfView.drawFilterEnabled = true;
        PdfView.applySpacing(pdfView, this.count);
        PdfView.disableAutoSpacing(pdfView);
        PdfView.applyWidthFitPolicy(pdfView);
        PdfView.enableFitEachPage(pdfView);
        pdfView.setPageSnap(false);
        pdfView.setPageFling(false);
        File file = (File) this.lookup;
        String str = this.key;
        pdfView.ready = false;
        pdfView.hasChanges = false;
        pdfView.clearSelector();
        // A view may load only once between recycles: closed is cleared below, so a second load throws.
        if (!pdfView.closed) {
            throw new IllegalStateException("Don't call load on a PDF View without recycling it first.");
        }
        pdfView.closed = false;
        TaskExecutor taskExecutor = PdfView.renderExecutor;
        PdfDownloader pdfDownloader = new PdfDownloader(PdfView.searchExecutor, taskExecutor);
        pdfView.downloader = pdfDownloader;
        PdfiumCore pdfiumCore = pdfView.pdfiumCore;
        pdfDownloader.uri = file;
        pdfDownloader.success = false;
        // The reference is weak, so a pending download does not keep the view reachable.
        pdfDownloader.callbackRef = new WeakReference<>(pdfView);
        pdfDownloader.path = str;
        pdfDownloader.result = pdfiumCore;
        taskExecutor.execute(new DocumentLoadTask(pdfDownloader, 0));
        pdfView.secondarySelector = null;
        pdfView.comboBoxHolder = null;
        pdfView.highlightPages.clear();
    }
}
