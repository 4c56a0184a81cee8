package ru.quavilio.pdfviewer;

/**
 * A page that the engine could not open for rendering.
 */
public class PageRenderException extends Exception {
    /**
     * The page number as passed in, also shown in the message.
     */
    public final int page;

    public PageRenderException(int page, Throwable cause) {
        super("Cannot open page " + page, cause);
        this.page = page;
    }
}
