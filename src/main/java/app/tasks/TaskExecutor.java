package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a background thread ({@link #execute}) and posts their results back to the main
 * thread ({@link #post}, {@link #postDelayed}).
 */
public final class TaskExecutor implements Executor {
    /**
     * Cached pool: an idle thread is reused and a new one is made when none is free, so a task
     * passed to execute never waits for another to finish.
     */
    public final ExecutorService background = Executors.newCachedThreadPool(WorkerPool.DAEMON);
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void execute(Runnable runnable) {
        background.execute(runnable);
    }

    public final void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public final void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
