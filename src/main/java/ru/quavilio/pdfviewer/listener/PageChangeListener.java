package ru.quavilio.pdfviewer.listener;

/**
 * Follows the page shown by a PdfView. PdfView keeps the listener and calls the reader view that
 * registered it.
 */
public interface PageChangeListener {
}
