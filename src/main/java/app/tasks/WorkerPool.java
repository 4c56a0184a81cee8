package app.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A fixed pool of worker threads for background work.
 */
public final class WorkerPool implements TaskHost {
    /** Daemon threads, so pending work never keeps the process alive. */
    public static final ThreadFactory DAEMON = runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    };

    public final ExecutorService pool;

    public WorkerPool(int threads) {
        // At most this many tasks run at once, and the rest wait in an unbounded queue. A count
        // below 1 throws IllegalArgumentException.
        pool = Executors.newFixedThreadPool(threads, DAEMON);
    }

    @Override
    public final void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
