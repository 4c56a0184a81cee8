package ru.quavilio.pdfviewer.listener;

/**
 * Controls the reader around a PdfView and sees the touches on its pages too. PdfView keeps the
 * listener and calls the reader view that registered it.
 */
public interface ViewControllerListener {
}
