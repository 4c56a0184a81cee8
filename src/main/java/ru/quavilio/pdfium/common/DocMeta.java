package ru.quavilio.pdfium.common;

/**
 * Document metadata; each engine returns its own subclass.
 */
public class DocMeta {
    private String author;
    private String title;

    /**
     * Argument order is title then author, the reverse of the field order.
     */
    public DocMeta(String title, String author) {
        this.title = title;
        this.author = author;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getTitle() {
        return this.title;
    }
}
