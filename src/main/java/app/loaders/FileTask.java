package app.loaders;

import app.tasks.TaskExecutor;
import app.tasks.TaskHost;

/**
 * One file job for TaskRunnable2: kind 18 decodes the image at path into the ImageView weakly held
 * in target (the result comes back as TaskResultMessage kind 10); kind 19 deletes the previews in
 * the folder at path that match no document in the list held in target.
 */
public final class FileTask {
    /** Posts the result to the main thread. */
    public final TaskExecutor poster;
    public final TaskHost host;
    /**
     * The constructor sets only poster and host. path and target stay null until assigned, and
     * what they hold depends on the kind.
     */
    public String path;
    public Object target;

    public FileTask(TaskExecutor poster, TaskHost host) {
        this.poster = poster;
        this.host = host;
    }
}
