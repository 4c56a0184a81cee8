package app.tasks;

import app.listeners.MainUiActions;

import android.content.Context;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.quavilio.simplepdfreader.activity.MainActivity;

/**
 * Copies page images from {@code sourceDir} into a public images folder and reports the result to a
 * {@link MainUiActions}; events that arrive with no listener attached are kept until attach.
 */
public final class ImageExporter {

	public final TaskHost host;
	public final TaskExecutor poster;
	public final WeakReference contextRef;
	public MainUiActions listener;
	public boolean pendingShow = false;
	public boolean pendingFinish = false;
	public boolean pendingOpen = false;
	public String sourceDir;
	public ArrayList images;
	public String destDir;

	/**
	 * sourceDir and images must be set before step 0 runs; a null images list ends step 0 with an
	 * exception.
	 */
	public ImageExporter(Context context, TaskHost host, TaskExecutor poster) {
		contextRef = new WeakReference(context);
		this.host = host;
		this.poster = poster;
	}

	/**
	 * Replays the missed events: show the loading view, the error toast, then the success toast.
	 */
	public final void attach(MainUiActions l) {
		this.listener = l;
		if (pendingShow) {
			MainActivity activity = l.activity;
			activity.loadingView.setVisibility(View.VISIBLE);
			activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			pendingShow = false;
		}
		if (pendingFinish) {
			listener.showErrorToast();
			pendingFinish = false;
		}
		if (pendingOpen) {
			// The success toast is only replayed when destDir is set; otherwise the flag stays
			// until an attach finds it set.
			if (destDir != null) {
				listener.showToast(destDir);
				pendingOpen = false;
			}
		}
	}
}
