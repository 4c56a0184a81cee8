package app.tasks;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.lang.ref.WeakReference;

import app.download.PdfDownloader;
import ru.quavilio.simplepdfreader.App;
import ru.quavilio.simplepdfreader.activity.MainActivity;

/**
 * MainActivity's document opener: copies a picked or shared Uri (or downloads an http one) into the
 * private "Simple PDF Downloads" folder through a {@link PdfDownloader}, whose steps report here.
 * While no activity is attached the steps are kept (start, progress, the delivered path)
 * and replayed by {@link #attach}.
 */
public final class UriPathResolver {
    public MainActivity activity;
    /** Step 1 (the import started) arrived while no activity was attached. */
    public boolean startPending;
    /** A progress value arrived while no activity was attached. */
    public boolean progressPending;
    public int progress;
    public boolean delivered;
    public String path;
    public boolean success;

    /**
     * The activity is set before the first step is queued, so steps that arrive right away report
     * to it instead of being kept.
     */
    public void open(MainActivity activity, Uri uri) {
        this.activity = activity;
        PdfDownloader downloader = new PdfDownloader(App.workerPool, App.fileStore);
        downloader.uri = uri;
        // The name is looked up here, on the caller's thread, before any background step runs.
        downloader.result = displayName(activity, uri);
        // Held weakly so the downloader does not keep the activity alive.
        downloader.callbackRef = new WeakReference<>(activity);
        downloader.state = this;
        App.workerPool.execute(new DownloadStepRunnable(downloader, 0));
    }

    /** The name the provider shows for a content Uri, else the last path segment. */
    private static String displayName(MainActivity activity, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            // try-with-resources skips close for a null resource, so a null cursor is allowed and
            // falls through to the path segment.
            try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                // A row with a null name also falls back. getLastPathSegment may itself return
                // null.
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * Only the last result is kept while detached. A second delivery overwrites the first.
     */
    public void deliverPath(String path, boolean success) {
        if (activity != null) {
            activity.onDocumentResolved(path, success);
        } else {
            this.delivered = true;
            this.path = path;
            this.success = success;
        }
    }

    /** Attaches a (new) activity and replays what arrived while none was attached. */
    public void attach(MainActivity activity) {
        // Replayed in arrival order: start, then progress, then the result. Each flag is cleared
        // before its callback, so each step is replayed once.
        this.activity = activity;
        if (startPending) {
            startPending = false;
            activity.onImportStarted();
        }
        if (progressPending) {
            progressPending = false;
            activity.setImportProgress(progress);
        }
        if (delivered) {
            delivered = false;
            activity.onDocumentResolved(path, success);
        }
    }

    public void detach() {
        // Until the next attach, steps are kept instead of reported.
        activity = null;
    }
}
