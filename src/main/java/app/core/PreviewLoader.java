package app.core;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

import app.dispatch.TaskRunnable2;
import app.listeners.ViewAnimationListener;
import app.tasks.TaskExecutor;
import app.tasks.TaskHost;

/**
 * Two uses. A loader made with an executor and a host loads one row's cover from
 * files/previews (TaskRunnable2 kind 20, through ImageCacheManager's cache) and posts it to the
 * row's image view (TaskResultMessage kind 14). The shared instance from getInstance plays a short
 * press animation on a view and then posts a runnable (ViewAnimationListener).
 */
public final class PreviewLoader {
    private static PreviewLoader instance;

    /** Posts the result to the main thread. */
    public TaskExecutor cacheManager;
    public TaskHost host;
    public String path;
    /** Weak reference to the target ImageView; cleared when the row is rebound or recycled. */
    public WeakReference imageViewRef;

    public Handler handler;
    public WeakReference viewRef;
    public WeakReference runnableRef;
    private ObjectAnimator animator;

    public PreviewLoader(TaskExecutor poster, TaskHost host) {
        this.cacheManager = poster;
        this.host = host;
    }

    private PreviewLoader(Context context) {
        // The handler is bound to the main looper, so whatever it posts runs on the UI thread.
        handler = new Handler(context.getMainLooper());
    }

    public static synchronized PreviewLoader getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the shared instance does not keep an activity
            // alive.
            instance = new PreviewLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Starts loading the cover of the file at path into imageView in the background.
     */
    public void load(String path, ImageView imageView) {
        // The task is given this loader rather than the values, so a later load on the same loader
        // replaces the path and view it reads.
        this.path = path;
        imageViewRef = new WeakReference(imageView);
        host.execute(new TaskRunnable2(20, this));
    }

    public static Bitmap decodePreview(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Shows the view pressed for a short moment, then posts runnable; a press that comes while
     * another one runs cancels the earlier one, whose runnable is then dropped.
     */
    public void schedule(View view, Runnable runnable) {
        if (animator != null) {
            animator.cancel();
        }
        viewRef = new WeakReference(view);
        // The runnable is held only weakly, so the caller must keep it reachable until the
        // animation ends.
        runnableRef = new WeakReference(runnable);
        // Alpha goes 1 to 0.6 and back to 1 within the 200 ms set below.
        animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.6f, 1f);
        animator.setDuration(200);
        animator.addListener(new ViewAnimationListener(1, this));
        animator.start();
    }
}
