package app.events;

import app.download.PdfDownloader;
import app.tasks.UriPathResolver;

/**
 * A progress value posted to the main thread; kind 2 is the percent of a {@link PdfDownloader}
 * copy, shown by the activity attached to its resolver, or kept on the resolver until one attaches.
 */
public final class ProgressEvent implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public ProgressEvent(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 2) {
            // target must be a PdfDownloader whose state is a UriPathResolver or null. Any other
            // type throws ClassCastException.
            UriPathResolver resolver = (UriPathResolver) ((PdfDownloader) target).state;
            if (resolver != null && resolver.activity != null) {
                resolver.activity.setImportProgress(value);
            } else if (resolver != null) {
                // With no activity attached, only the latest percent is kept, because each later
                // event overwrites it.
                resolver.progressPending = true;
                resolver.progress = value;
            }
        }
    }
}
