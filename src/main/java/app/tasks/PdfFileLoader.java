/*
 * Holds the state of a metadata-loading run and replays to a FileLoadListener whatever the run
 * reported while no listener was attached. MetadataExtractRunnable drives the run through the
 * TaskExecutor and sets startPending and finishPending.
 */
package app.tasks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.PdfFile3;

/**
 * Extracts the metadata of each {@link PdfFile3} in {@code files} and reports per-file progress to a
 * {@link FileLoadListener}; events that arrive with no listener attached are kept until attach.
 */
public final class PdfFileLoader {

    public final TaskHost host;
    public final TaskExecutor poster;
    public final WeakReference contextRef;
    public FileLoadListener listener;
    public final ArrayList pendingFiles = new ArrayList();
    public final ArrayList files;
    /**
     * MetadataExtractRunnable sets this percentage to 100 * i / files.size() before it posts file
     * i. With 4 files it takes the values 0, 25, 50 and 75.
     */
    public int progress;
    public boolean finishPending = false;
    public boolean startPending = false;
    public boolean filesPending = false;

    public PdfFileLoader(MainActivity activity, TaskHost host, TaskExecutor poster) {
        ArrayList allFiles = new ArrayList();
        this.files = allFiles;
        this.progress = 0;
        contextRef = new WeakReference(activity);
        this.host = host;
        this.poster = poster;
    }

    public final void attach(FileLoadListener l) {
        this.listener = l;
        if (startPending) {
            l.onLoadStart();
            startPending = false;
        }
        if (filesPending) {
            // Every pending file is reported with the progress value current at attach time, not
            // the value from when the file was queued.
            for (PdfFile3 file : (ArrayList<PdfFile3>) pendingFiles) {
                listener.onFileProgress(file, progress);
            }
            pendingFiles.clear();
            filesPending = false;
        }
        if (finishPending) {
            listener.onLoadFinish();
            finishPending = false;
        }
    }
}
