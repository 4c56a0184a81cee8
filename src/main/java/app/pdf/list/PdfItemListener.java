/*
 * Callbacks that list code uses to report row clicks, request previews, and signal removal,
 * section changes and refreshes, keyed by file or by section type.
 */
package app.pdf.list;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import ru.quavilio.simplepdfreader.model.PdfFile3;

public interface PdfItemListener {
  void loadPreview(@NonNull PdfFile3 file, @NonNull ImageView imageView);

  void onItemClick(@NonNull PdfFile3 file, int position);

  void onItemRemoved(int viewType);

  void onSectionChanged(int viewType);

  void onRefresh();
}
