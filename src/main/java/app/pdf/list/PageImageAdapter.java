/*
 * Lists the files of one folder as selectable page thumbnails. The constructor reads the folder
 * once into PageImage items; binding passes the folder path and listener to PageImageHolder, which
 * starts each image load, and recycling unlinks that load from the reused view. getCheckedPages
 * then collects the pages whose checked flag is set.
 */
package app.pdf.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.PdfActionListener;
import app.loaders.FileTask;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.model.PageImage;

public final class PageImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	public final String folderPath;
	public final PdfActionListener listener;
	public final ArrayList pages = new ArrayList();
	
	public PageImageAdapter(String folderPath, PdfActionListener listener) {
		this.folderPath = folderPath;
		this.listener = listener;
		
		File folder = new File(folderPath);
		// A missing folder leaves the adapter empty.
		if (!folder.exists()) return;
		
		String[] pages = folder.list();
		// File.list gives null when the path is not a directory or can't be read, which also
		// leaves no items.
		if (pages == null) return;
		
		// Items keep File.list's order, which is not guaranteed to be sorted.
		for (String page : pages) {
			PageImage image = new PageImage(page);
			this.pages.add(image);
		}
	}
	
	@Override
	public int getItemCount() {
		return pages.size();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
		PageImageHolder holder = (PageImageHolder) viewHolder;
		PageImage root = (PageImage) pages.get(pos);
		holder.bind(folderPath, root, listener, null);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
		PageImageHolder holder = (PageImageHolder) viewHolder;
		PageImage item = (PageImage) pages.get(position);
		
		holder.bind(folderPath, item, listener, payloads);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_page_image, parent, false);
		return new PageImageHolder(v);
	}
	
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
		PageImageHolder holder = (PageImageHolder) viewHolder;
		FileTask loadTask = holder.loadTask;
		
		// Clearing the task's weak reference to the thumbnail and dropping the task unlinks the
		// recycled view from the load started for its previous page.
		if (loadTask != null) {
			Reference imageViewRef = (WeakReference) loadTask.target;
			if (imageViewRef != null) {
				imageViewRef.clear();
			}
			
			holder.loadTask = null;
		}
	}
	
	/**
	 * Returns a new list in adapter order; it is empty when nothing is checked.
	 */
	public ArrayList getCheckedPages() {
		ArrayList checked = new ArrayList();
		ArrayList pages = this.pages;
		
		Iterator iter = pages.iterator();
		
		while (iter.hasNext()) {
			PageImage page = (PageImage) iter.next();
			if (page.isChecked()) {
				checked.add(page);
			}
		}
		
		return checked;
	}
}
