package ru.quavilio.pdfviewer.listener;

/**
 * Shows the actions of the quote selected in a PdfView. PdfView keeps the listener and calls the
 * reader view that registered it.
 */
public interface QuoteSelectListener {
}
