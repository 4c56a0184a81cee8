package ru.quavilio.pdfviewer;

/**
 * The choice dialog of a touched combo box: the index picked in it (-1 while none) and its view.
 * PdfView keeps it while the dialog is open.
 */
public final class ComboBoxState {
    /**
     * Read by DialogDismissListener, where a value below 0 applies nothing.
     */
    public int selectedIndex;
    public PdfView pdfView;
}
