/*
 * Builds a non-cancelable AlertDialog from the import_progress layout and keeps its progress bar
 * and two text views for later updates. updateProgress turns a count into a percentage and a label
 * and posts both as a ProgressUpdateRunnable through the TaskExecutor. release tears the dialog
 * down for good.
 */
package app.tasks;

import app.listeners.ActivityActions;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.ImageConverterSettings;

/**
 * Progress dialog with a progress bar, a status line and a count; progress updates are posted
 * through the {@link TaskExecutor}.
 */
public final class ProgressDialogController {

	public final TaskHost host;
	public final TaskExecutor uiPoster;
	public final WeakReference activityRef;
	public AlertDialog dialog;
	public ProgressBar progressBar;
	public TextView statusText;
	public TextView countText;
	public ActivityActions listener;
	public ImageConverterSettings settings;
	public String title;
	public boolean cancelled = false;

	public ProgressDialogController(final MainActivity activity, TaskHost host, TaskExecutor uiPoster) {
		this.host = host;
		this.uiPoster = uiPoster;
		this.activityRef = new WeakReference(activity);
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.import_progress, null, false);
		builder.setView(view);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		statusText = (TextView) view.findViewById(R.id.url_name);
		countText = (TextView) view.findViewById(R.id.progress_amount);
		builder.setCancelable(false);
		dialog = builder.create();
	}

	public final void hideDialog() {
		// The listener is dropped before hiding. hide, unlike the dismiss in release, keeps the
		// dialog so it can be shown again.
		listener = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.hide();
		}
	}

	public final void updateProgress(int done, int max) {
		// max must not be zero. For done 2 and max 8 this gives 25 percent and the label "3 / 8",
		// because the label counts from one.
		int updateProgress = (done * 100) / max;
		String updateText = "" + (done + 1) + " / " + max;
		ProgressUpdateRunnable runnable = new ProgressUpdateRunnable(this, updateProgress, updateText, 0);
		uiPoster.post(runnable);
	}

	public final void release() {
		// After release, cancelled is true and the dialog, progress bar and both text views are
		// null, so the controller cannot be shown again.
		cancelled = true;
		progressBar = null;
		statusText = null;
		countText = null;
		activityRef.clear();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
