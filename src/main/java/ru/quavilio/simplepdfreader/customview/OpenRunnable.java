package ru.quavilio.simplepdfreader.customview;

import java.io.File;

import ru.quavilio.pdfviewer.PdfLoader;
import ru.quavilio.pdfviewer.PdfView;

/**
 * Posted by PdfViewer.openDocument (kind 4): opens the viewer's file in its PdfView with the
 * password, starting at the viewer's current page. The viewer listens for the load, its errors
 * and the page changes.
 */
public final class OpenRunnable implements Runnable {
    /** Space between pages, in dp. */
    public static final int PAGE_SPACING = 4;
    public final PdfViewer viewer;
    public final int kind;
    public final String password;

    public OpenRunnable(PdfViewer viewer, int kind, String password) {
        this.viewer = viewer;
        this.kind = kind;
        this.password = password;
    }

    @Override
    public void run() {
        PdfViewer viewer = this.viewer;
        // With no file set, nothing is loaded; the file is read at run time, not when the runnable
        // is posted.
        if (viewer.pdfFile == null) {
            return;
        }
        PdfView pdfView = viewer.pdfView;
        // A new loader is built on each run, and all its fields are set before startLoading.
        PdfLoader loader = new PdfLoader(pdfView, new File(viewer.pdfFile.getPath()));
        loader.password = password;
        loader.defaultPage = viewer.currentPage;
        loader.spacing = PAGE_SPACING;
        loader.loadCompleteListener = viewer;
        loader.errorListener = viewer;
        loader.pageChangeListener = viewer;
        loader.startLoading();
    }
}
