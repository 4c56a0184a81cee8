package ru.quavilio.pdfviewer;

/**
 * A draggable scroll handle beside the pages. The reader uses none (PdfView.removeScrollHandle).
 */
public interface ScrollHandle {
}
