package ru.quavilio.pdfviewer.listener;

/**
 * Receives a document's load failure (wrong or missing password, unreadable file). PdfView keeps
 * the listener and calls the reader view that registered it.
 */
public interface LoadErrorListener {
}
