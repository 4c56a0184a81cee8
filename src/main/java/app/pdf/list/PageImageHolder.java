/*
 * Binds one page thumbnail row: a full bind starts an asynchronous image load into the thumbnail
 * and wires the checkbox and thumbnail clicks. An "UPDATE_ITEM" payload only syncs the checkbox
 * with the page's checked flag.
 */
package app.pdf.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.TaskRunnable2;
import app.listeners.PdfActionListener;
import app.loaders.FileTask;
import app.tasks.TaskExecutor;

import ru.quavilio.simplepdfreader.App;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.model.PageImage;

public final class PageImageHolder extends RecyclerView.ViewHolder {
	
	public final CheckBox checkBox;
	public final ImageView thumbnail;
	/**
	 * Load started by the latest full bind; PageImageAdapter clears it when the view is recycled.
	 */
	public FileTask loadTask;
	
	public PageImageHolder(View view) {
		super(view);
		thumbnail = view.findViewById(R.id.thumbnail);
		checkBox = view.findViewById(R.id.checkbox);
	}
	
	public void bind(String folderPath, PageImage image, PdfActionListener listener, List payloads) {
		CheckBox checkBox = this.checkBox;
		
		if (payloads != null && !payloads.isEmpty()) {
			Iterator iter = payloads.iterator();
			
			while (iter.hasNext()) {
				Object payload = iter.next();
				if (payload.equals("UPDATE_ITEM")) {
					checkBox.setChecked(image.isChecked());
				}
			}
		} else {
			ImageView thumbnail = this.thumbnail;
			// Cleared first so the previous page's bitmap doesn't show while the new file loads.
			thumbnail.setImageBitmap(null);
			String path = folderPath + File.separator + image.getFilename();
			
			TaskExecutor executor = App.fileStore;
			loadTask = new FileTask(executor, App.workerPool);
			loadTask.path = path;
			// Held weakly, so the task does not keep the view from being collected.
			loadTask.target = new WeakReference(thumbnail);
			executor.execute(new TaskRunnable2(18, loadTask));
			
			checkBox.setChecked(image.isChecked());
			// Checked changes go only through the click listeners: mode 0 on the box, mode 1 on
			// the thumbnail.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setOnClickListener(new CheckClickListener(this, listener, 0));
			thumbnail.setOnClickListener(new CheckClickListener(this, listener, 1));
		}
	}
}
