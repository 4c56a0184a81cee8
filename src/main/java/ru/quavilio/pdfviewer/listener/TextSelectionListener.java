package ru.quavilio.pdfviewer.listener;

/**
 * Shows the actions of the text selected in a PdfView. PdfView keeps the listener and calls the
 * reader view that registered it.
 */
public interface TextSelectionListener {
}
