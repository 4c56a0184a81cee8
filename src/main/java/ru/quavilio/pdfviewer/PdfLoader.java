package ru.quavilio.pdfviewer;

import app.download.PdfDownloader;

import app.core.AppHelper;

import java.io.File;
import java.lang.ref.WeakReference;

import ru.quavilio.pdfium.PdfiumCore;
import app.tasks.TaskExecutor;

/**
 * Setup of one document load into a PdfView: the file, the password, the page to start at
 * (defaultPage), the page spacing in dp, annotation rendering and the listeners for load
 * complete, load error and page change.
 */
public final class PdfLoader {
    public Object result;
    public final Object file;
    public Object loadCompleteListener;
    public Object pageChangeListener;
    public Object activeKeys;
    public int defaultPage;
    public boolean annotationRendering;
    public int spacing;
    public final Object handler;
    public Object errorListener;
    public String password;
    public Object target;

    public PdfLoader(PdfView pdfView, File file) {
        this.target = pdfView;
        this.handler = new AppHelper(pdfView);
        this.defaultPage = 0;
        this.annotationRendering = false;
        this.password = null;
        this.spacing = 0;
        this.file = file;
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
        callbacks.loadCompleteListener = this.loadCompleteListener;
        callbacks.errorListener = this.errorListener;
        callbacks.pageChangeListener = this.pageChangeListener;
        pdfView.setSwipeEnabled(true);
        pdfView.setNightMode(false);
        pdfView.pageLoading = true;
        PdfView.applyDefaultPage(pdfView, this.defaultPage);
        pdfView.annotationRendering = this.annotationRendering;
        PdfView.removeScrollHandle(pdfView);
        pdfView.drawFilterEnabled = true;
        PdfView.applySpacing(pdfView, this.spacing);
        PdfView.disableAutoSpacing(pdfView);
        PdfView.applyWidthFitPolicy(pdfView);
        PdfView.enableFitEachPage(pdfView);
        pdfView.setPageSnap(false);
        pdfView.setPageFling(false);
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
        pdfDownloader.uri = this.file;
        pdfDownloader.success = false;
        // The reference is weak, so a pending download does not keep the view reachable.
        pdfDownloader.callbackRef = new WeakReference<>(pdfView);
        pdfDownloader.path = this.password;
        pdfDownloader.result = pdfiumCore;
        taskExecutor.execute(new DocumentLoadTask(pdfDownloader, 0));
        pdfView.secondarySelector = null;
        pdfView.comboBoxHolder = null;
        pdfView.highlightPages.clear();
    }
}
