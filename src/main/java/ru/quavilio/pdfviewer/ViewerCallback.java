package ru.quavilio.pdfviewer;

/**
 * The listeners a PdfView calls for the open document. PdfLoader sets them when a load starts;
 * PdfView replaces the holder when it is recycled, so a new document starts with none.
 */
public final class ViewerCallback {
    /** Told once the document is open, before its first page is shown. */
    public Object loadCompleteListener;
    /** Told when the document cannot be opened. */
    public Object errorListener;
    /** Told each time another page becomes the current one. */
    public Object pageChangeListener;
}
