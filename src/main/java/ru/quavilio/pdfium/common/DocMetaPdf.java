/*
 * Carries the PDF info-dictionary entries beyond the title and author kept by DocMeta; the
 * constructor fills those two, and each further entry is set afterwards through its own setter.
 */
package ru.quavilio.pdfium.common;

/**
 * The standard PDF info-dictionary entries, as read by PdfiumCore.getDocumentMeta.
 */
public class DocMetaPdf extends DocMeta {
    /**
     * Both dates are held as the strings given, with no parsing or validation.
     */
    private String creationDate;
    private String creator;
    private String keywords;
    private String modDate;
    private String producer;
    private String subject;

    /**
     * The six extra entries stay null until their setters run.
     */
    public DocMetaPdf(String title, String author) {
        super(title, author);
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setModDate(String modDate) {
        this.modDate = modDate;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
