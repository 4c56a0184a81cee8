package ru.quavilio.pdfviewer.listener;

/**
 * Learns that a PdfView's text selection was removed. PdfView keeps the listener and calls the
 * reader view that registered it.
 */
public interface TextSelectionRemoveListener {
}
