package ru.quavilio.pdfviewer;

/**
 * How pages are scaled to the view: WIDTH makes a page as wide as the view.
 */
public enum FitPolicy {
    /**
     * The only policy. PdfFormHandle.recalculatePageSizes always fits to the view width.
     */
    WIDTH
}
