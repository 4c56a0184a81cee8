/*
 * Binds one PDF list row: title, size, date, author, reading progress and an optional preview
 * image. With no payloads, bind does a full refresh. Otherwise it applies only the partial updates
 * named by String payloads and BitmapKey payloads. The PREF_SHOW_PREVIEW preference (default true)
 * gates preview loading, which runs through the PreviewLoader held in previewLoader. Reading
 * progress comes from the PdfInfo2 list in PdfLibrary, matched by path or SHA-1.
 */
package app.pdf.list;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

import app.core.AppHelper;
import app.core.PdfLibrary;
import app.core.PreviewLoader;
import app.util.FileUtils;
import app.listeners.DialogClickListener;

import ru.quavilio.simplepdfreader.App;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.model.PdfInfo2;

public final class PdfFileViewHolder extends RecyclerView.ViewHolder {
	
	public final ImageView previewView;
	public final View menuButton;
	public final TextView titleView;
	public final TextView dateView;
	public final TextView sizeView;
	public final ProgressBar progressBar;
	public final TextView authorView;
	public final ConstraintLayout itemLayout;
	public PreviewLoader previewLoader;
	
	public PdfFileViewHolder (View itemView) {
		super(itemView);
		previewView = itemView.findViewById(R.id.preview);
		titleView = itemView.findViewById(R.id.title);
		sizeView = itemView.findViewById(R.id.size);
		itemLayout = itemView.findViewById(R.id.item_layout);
		menuButton = itemView.findViewById(R.id.menu);
		dateView = itemView.findViewById(R.id.date);
		authorView = itemView.findViewById(R.id.author);
		progressBar = itemView.findViewById(R.id.progressBar);
	}
	
	public final void bind (
			final PdfFile3 pdfFile,
			final PdfItemListener listener,
			List payloads,
			final int position) {
		
		// A null or empty payload list means a full rebind, so every view is reset, since a
		// recycled holder may still show the previous file.
		if (payloads == null || payloads.isEmpty()) {
			updateProgress (pdfFile);
			setPreview (null);
			updateAuthor (pdfFile);
			// Falls back to a fixed default color constant when PREF_AUTHOR_COLOR is unset.
			authorView.setTextColor (((SharedPreferences) AppHelper.getInstance().wrapped).getInt ("PREF_AUTHOR_COLOR", -16711681));

			String fileSize = FileUtils.formatFileSize (pdfFile.getSize());
			sizeView.setText (fileSize);
			titleView.setText (pdfFile.getFilename());
			dateView.setText (pdfFile.getModifiedDateString());
			titleView.setSelected (true);
			itemLayout.setContentDescription (pdfFile.getFilename());
			
			menuButton.setOnClickListener (new DialogClickListener (this, listener, pdfFile, 3));
			if (((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean ("PREF_SHOW_PREVIEW", true)) {
				previewLoader = new PreviewLoader(App.fileStore, App.workerPool);
				previewLoader.load (pdfFile.getPath(), previewView);
			}
			
		} else {
			// Payloads are applied in order, and unknown strings or other object types are
			// ignored.
			for (Object payload : payloads) {
				if (payload instanceof String) {
					String payloadString = (String) payload;
					
					switch (payloadString) {
						
						case "UPDATE_PROGRESS_READ":
							updateProgress(pdfFile);
							break;
							
						
						case "UPDATE_AUTHOR_COLOR" :
							authorView.setTextColor (((SharedPreferences) AppHelper.getInstance().wrapped).getInt ("PREF_AUTHOR_COLOR", -16711681));
							break;
							
						// A metadata change can alter both the author and the page count.
						// updateAuthor also restarts the preview load when previews are enabled.
						case "UPDATE_PDF_METADATA": {
							updateAuthor (pdfFile);
							updateProgress (pdfFile);
							break;
						}
					}
					
				} else if (payload instanceof BitmapKey) {
					setPreview ((BitmapKey) payload);
				}
			}
		}
		
		// Set on every bind, full or partial, so the listener always carries the current position.
		itemLayout.setOnClickListener (new ItemClickListener(listener, pdfFile, position, 1));
	}
	
	
	/**
	 * The placeholder is set first, so a null key, a null bitmap or disabled previews all leave it
	 * showing.
	 */
	public final void setPreview (BitmapKey bitmapKey) {
		previewView.setImageResource (R.drawable.bg_item_preview);
		
		if (!((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean ("PREF_SHOW_PREVIEW", true)) {
			return;
		}
		if (bitmapKey != null && bitmapKey.bitmap != null) {
			previewView.setImageBitmap (bitmapKey.bitmap);
		}
	}
	
	
	public final void updateAuthor (final PdfFile3 pdfFile) {
		if (pdfFile.getAuthor() != null) {
			authorView.setVisibility (View.VISIBLE);
			authorView.setText (pdfFile.getAuthor());
			
		} else {
			// INVISIBLE rather than GONE keeps the view's space in the layout.
			authorView.setVisibility (View.INVISIBLE);
			authorView.setText ("");
		}
		
		if (((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean ("PREF_SHOW_PREVIEW", true)) {
			
			if (previewLoader != null) {
				// Drop the previous loader's target so it no longer updates this view
				Reference targetRef = (WeakReference) previewLoader.imageViewRef;
				if (targetRef != null) {
					targetRef.clear();
				}
			}
			
			previewLoader = new PreviewLoader(App.fileStore, App.workerPool);
			previewLoader.load (pdfFile.getPath(), previewView);
		}
	}
	
	
	public final void updateProgress (final PdfFile3 pdfFile) {
		// The first entry matching by path, or by SHA-1 when the file has one, decides the
		// progress. A file with no entry gets a hidden bar.
		final List<PdfInfo2> pdfInfoFiles = PdfLibrary.getInstance().infoFiles;
		
		for (PdfInfo2 pdfInfo : pdfInfoFiles) {
			
			if (pdfFile.getPath().equals (pdfInfo.getFilepath()) ||
					(pdfFile.getSha1() != null && pdfFile.getSha1().equals (pdfInfo.getSha1()))) {
					
				if (pdfFile.getMaxPages() <= 0) {
					progressBar.setVisibility (View.INVISIBLE);
					
				} else {
					progressBar.setVisibility (View.VISIBLE);
					progressBar.setMax (pdfFile.getMaxPages());
					// One is added to the stored page, so stored page 0 of a 10-page file shows 1
					// of 10.
					progressBar.setProgress (pdfInfo.getPage() + 1);
				}
				
				return;
			}
		}
		
		progressBar.setVisibility (View.INVISIBLE);
	}
}
