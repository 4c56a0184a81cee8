package app.tasks;

// Holds the state of one file share (ShareFileTask); the ad-overlay uses of this merged class are
// library code and were cut.
public final class ShareFileState {
    public final Object context;
    public final Object executor;
    public Object listener;
    public Object targetFileName;
    public Object mimeType;
    public Object sourceFilePath;
    public Object sharedFileUri;
    public Object contextReference;
    public boolean resultPending;

    /**
     * Used by ShareFileTask: only context and executor are set here, and the file fields are
     * filled in later.
     */
    public ShareFileState(TaskHost taskExecutor, TaskExecutor executor) {
        this.sharedFileUri = null;
        this.resultPending = false;
        this.context = taskExecutor;
        this.executor = executor;
    }
}
