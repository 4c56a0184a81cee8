package app.tasks;

import java.util.ArrayList;

/**
 * State shared by the steps of one library search (FilterTask for files, FolderSearchTask for
 * folders): the query, the items searched, the results and the adapter that gets them. The
 * adapter is cleared when a newer search replaces this one, so a late result is dropped.
 */
public final class FolderSearchState {
    public final TaskExecutor executor;
    public final TaskHost host;
    public final int kind;
    public Object adapter;
    public ArrayList items;
    public ArrayList results;
    public String query;

    /**
     * Only executor, host and kind are fixed; the query, items, results and adapter are set as the
     * search runs.
     */
    public FolderSearchState(TaskExecutor executor, TaskHost host, int kind) {
        this.executor = executor;
        this.host = host;
        this.kind = kind;
    }
}
