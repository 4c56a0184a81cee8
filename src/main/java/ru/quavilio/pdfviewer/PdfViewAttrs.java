package ru.quavilio.pdfviewer;

import ru.quavilio.simplepdfreader.R;

public abstract class PdfViewAttrs {
    /**
     * The PdfView styleable (values/attrs_viewcore.xml); PdfView reads its only attr, index 0.
     */
    public static final int[] PDF_VIEW = R.styleable.PdfView;
}
