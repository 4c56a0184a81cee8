/*
 * Holds a final reference to one PdfViewer and nothing else.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import ru.quavilio.simplepdfreader.customview.PdfViewer;

public final class ViewerHolder {

    public final PdfViewer viewer;

    public ViewerHolder(PdfViewer pdfViewer) {
        this.viewer = pdfViewer;
    }
}
