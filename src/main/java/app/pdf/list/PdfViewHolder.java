/*
 * Holds the views of one file row and fills them from a PdfFile3. With payloads, bind applies each
 * one separately: author color, metadata with progress, progress alone, or a preview bitmap.
 * Without payloads, it fills every field, wires the menu button and starts a preview load when
 * PREF_SHOW_PREVIEW is on. Reading progress comes from the PdfLibrary info list, matched by path
 * or SHA-1. previewLoader keeps the current loader, so the next load can clear the old loader's
 * view reference before replacing it.
 */
package app.pdf.list;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import app.core.AppHelper;
import app.core.PdfLibrary;
import app.core.PreviewLoader;
import app.listeners.DialogClickListener;
import app.util.FileUtils;

import ru.quavilio.simplepdfreader.App;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.model.PdfInfo2;

public final class PdfViewHolder extends RecyclerView.ViewHolder {
  public final CardView card;
  public final TextView dateView;
  public final TextView titleView;
  public final TextView sizeView;
  public final ImageView previewView;
  public final View menuButton;
  public final TextView authorView;
  public final ProgressBar progressBar;
  public PreviewLoader previewLoader;

  public PdfViewHolder(@NonNull View view) {
    super(view);
    previewView = view.findViewById(R.id.icon);
    card = view.findViewById(R.id.card);
    titleView = view.findViewById(R.id.file_text_view);
    sizeView = view.findViewById(R.id.size_text_view);
    menuButton = view.findViewById(R.id.more_button);
    dateView = view.findViewById(R.id.date_text_view);
    authorView = view.findViewById(R.id.author_text_view);
    progressBar = view.findViewById(R.id.progress_view);
  }

  public void bind(
      @NonNull PdfFile3 file, @NonNull PdfItemListener listener, List payloads, int position) {
    // Only String and BitmapKey payloads are acted on; unknown strings and other objects are
    // skipped, and several payloads in one list are applied in order.
    if (payloads != null && !payloads.isEmpty()) {
      for (Object o : payloads) {
        if (o instanceof String) {
          String action = (String) o;
          switch (action) {
            case "UPDATE_AUTHOR_COLOR":
              {
                authorView.setTextColor(
                    ((SharedPreferences) AppHelper.getInstance().wrapped)
                        .getInt("PREF_AUTHOR_COLOR", 0xFF00FFFF));
                break;
              }
            case "UPDATE_PDF_METADATA":
              {
                updateMetadata(file);
                updateProgress(file);
                break;
              }
            case "UPDATE_PROGRESS_READ":
              {
                updateProgress(file);
                break;
              }
          }
        } else if (o instanceof BitmapKey) {
          BitmapKey key = (BitmapKey) o;
          setPreview(key);
        }
      }
    } else {
      updateProgress(file);
      // setPreview(null) leaves only the loading drawable in place.
      setPreview(null);
      // This call must stay before the preview block below. With previews on, it assigns
      // previewLoader, which that block dereferences without a null check.
      updateMetadata(file);
      authorView.setTextColor(
          ((SharedPreferences) AppHelper.getInstance().wrapped)
              .getInt("PREF_AUTHOR_COLOR", 0xFF00FFFF));
      titleView.setText(file.getFilename());
      dateView.setText(file.getModifiedDateString());
      card.setContentDescription(file.getFilename());
      titleView.setSelected(true);
      sizeView.setText(FileUtils.formatFileSize(file.getSize()));

      View.OnClickListener clickListener = new DialogClickListener(this, listener, file, 2);
      menuButton.setOnClickListener(clickListener);
      AppHelper appHelper = AppHelper.getInstance();
      boolean showPreview =
          ((SharedPreferences) appHelper.wrapped).getBoolean("PREF_SHOW_PREVIEW", true);
      if (showPreview) {
        // The loader updateMetadata just started loses its target first, as there, so it cannot
        // draw into this row once it is recycled.
        ((Reference) previewLoader.imageViewRef).clear();
        previewLoader = new PreviewLoader(App.fileStore, App.workerPool);
        previewLoader.load(file.getPath(), previewView);
      }
    }
    // The card listener is set again on partial binds too, so the captured position stays current.
    card.setOnClickListener(new ItemClickListener(listener, file, position, 0));
  }

  /**
   * Always shows the loading drawable first. A null key, a null bitmap or previews turned off
   * therefore leave that drawable rather than an older row's image.
   */
  public void setPreview(BitmapKey bitmapResult) {
    previewView.setImageResource(R.drawable.bg_pdf_preview_loading);
    AppHelper appHelper = AppHelper.getInstance();
    boolean showPreview =
        ((SharedPreferences) appHelper.wrapped).getBoolean("PREF_SHOW_PREVIEW", true);
    if (showPreview && bitmapResult != null) {
      Bitmap bitmap = bitmapResult.bitmap;
      if (bitmap != null) {
        previewView.setImageBitmap(bitmap);
      }
    }
  }

  /**
   * INVISIBLE keeps the author line's space in the layout. The text is also cleared, so a recycled
   * row shows no previous author.
   */
  public void updateMetadata(@NonNull PdfFile3 file) {
    if (file.getAuthor() != null) {
      authorView.setVisibility(View.VISIBLE);
      authorView.setText(file.getAuthor());
    } else {
      authorView.setVisibility(View.INVISIBLE);
      authorView.setText("");
    }
    AppHelper appHelper = AppHelper.getInstance();
    boolean showPreview =
        ((SharedPreferences) appHelper.wrapped).getBoolean("PREF_SHOW_PREVIEW", true);
    // With previews on, the previous loader's weak view reference is cleared when present before a
    // new loader replaces it.
    if (showPreview) {
      if (previewLoader != null) {
        Reference reference = (WeakReference) previewLoader.imageViewRef;
        if (reference != null) {
          reference.clear();
        }
      }
      previewLoader = new PreviewLoader(App.fileStore, App.workerPool);
      previewLoader.load(file.getPath(), previewView);
    }
  }

  /**
   * Uses the first info entry whose path matches, or whose SHA-1 matches when the file has one.
   * Example: maxPages 10 and stored page 4 show the bar at 5 of 10. maxPages of 0 or below, or no
   * matching entry, hides the bar but keeps its space.
   */
  public void updateProgress(@NonNull PdfFile3 file) {
    Iterator iterator = PdfLibrary.getInstance().infoFiles.iterator();
    while (iterator.hasNext()) {
      PdfInfo2 info = (PdfInfo2) iterator.next();
      if (file.getPath().equals(info.getFilepath())
          || (file.getSha1() != null && file.getSha1().equals(info.getSha1()))) {
        if (file.getMaxPages() <= 0) {
          progressBar.setVisibility(View.INVISIBLE);
        } else {
          progressBar.setVisibility(View.VISIBLE);
          progressBar.setMax(file.getMaxPages());
          progressBar.setProgress(info.getPage() + 1);
        }
        return;
      }
    }
    progressBar.setVisibility(View.INVISIBLE);
  }
}
