/*
 * Base data for a form action: a page number, an int value and a document. The two-argument
 * constructor leaves the document null, and subclasses can fill it in through the protected field.
 */
package ru.quavilio.pdfium;

import ru.quavilio.pdfium.common.IDocument;

public class PdfFormData {
    private int data;
    protected IDocument document;
    private int page;

    public PdfFormData(int page, int data) {
        this.page = page;
        this.data = data;
    }

    public PdfFormData(IDocument document, int page, int data) {
        this.document = document;
        this.page = page;
        this.data = data;
    }

    public int getData() {
        return this.data;
    }

    public IDocument getDocument() {
        return this.document;
    }

    public int getPage() {
        return this.page;
    }
}
