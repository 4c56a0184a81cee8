/*
 * Forwards a click on a list row to a PdfItemListener, passing the file and adapter position that
 * were captured when this listener was built.
 */
package app.pdf.list;

import android.view.View;

import ru.quavilio.simplepdfreader.model.PdfFile3;

public final class ItemClickListener implements View.OnClickListener {

  public final int kind;
  public final PdfItemListener listener;
  public final PdfFile3 file;
  public final int position;

  public ItemClickListener(
      final PdfItemListener listener, final PdfFile3 file, final int position, int kind) {
    this.kind = kind;
    this.listener = listener;
    this.file = file;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    // Kind 0 and every other kind reach onItemClick with the same stored arguments.
    switch (kind) {
      case 0:
        {
          listener.onItemClick(file, position);
          break;
        }
      default:
        {
          listener.onItemClick(file, position);
        }
    }
  }
}
