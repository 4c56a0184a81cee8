package app.tasks;

/**
 * One search of the open document: the query, the PdfView to search (weakly held), the viewer's
 * callback that receives the matches ({@code host}, an ru.quavilio.simplepdfreader.customview.listeners.ViewerHolder; null once the
 * viewer drops this search) and the executor that posts the finish step to the main thread. The
 * steps are app.tasks.PageSearchRunnable.
 */
public final class PdfSearcher {
    /**
     * All four fields are plain Objects, so a wrong type only fails where a step casts it.
     */
    public Object viewRef;
    public Object query;
    public Object host;
    public Object poster;
}
