/*
 * Comparator for three kinds of list, chosen by kind, with target supplying the settings. Kind 1
 * sorts PdfFolder items for a FolderListAdapter, kind 0 sorts PdfFile3 items for a PdfListAdapter,
 * and any other kind sorts StringPair entries for a FilePickerActivity. The folder and file modes
 * read the sort setting from target on each comparison, so a changed setting applies to the next
 * sort.
 */
package app.pdf.list;

import io.github.obriza.androidfilepicker.ui.FilePickerActivity;

import java.util.Comparator;
import java.util.Date;

import app.util.pair.StringPair;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.model.PdfFolder;

public final class SortComparator implements Comparator {

  /**
   * Must be of the type the kind expects, or the cast in compare throws.
   */
  public final Object target;
  public final int kind;

  public SortComparator(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public int compare(Object o1, Object o2) {
    switch (kind) {
      case 1:
        {
          PdfFolder folder1 = (PdfFolder) o1;
          PdfFolder folder2 = (PdfFolder) o2;

          FolderListAdapter adapter = (FolderListAdapter) target;

          // The "all" folder sorts before the others; among the others sortMode applies.
          if (!folder1.getDirPath().equals("all")) {
            if (!folder2.getDirPath().equals("all")) {
              int sortOrder = adapter.sortMode;
              // Mode 1 puts larger sizes first. Mode 2 puts newer dates first, and undated folders
              // go ahead of dated ones: date1 set with date2 null returns 1, so folder2 comes
              // first. Any other mode orders by directory name, case-sensitively.
              switch (sortOrder) {
                case 1:
                  {
                    return Double.compare(folder2.getSize(), folder1.getSize());
                  }
                case 2:
                  {
                    Date date1 = folder1.getModifiedDate();
                    Date date2 = folder2.getModifiedDate();
                    if (date1 != null) {
                      if (date2 != null) {
                        return date2.compareTo(date1);
                      }
                      return 1;
                    }

                    return date2 != null ? -1 : 0;
                  }
              }

              return folder1.getDirName().compareTo(folder2.getDirName());
            } else {
              return 1;
            }
          } else {
            return !folder2.getDirPath().equals("all") ? -1 : 0;
          }
        }
      case 0:
        {
          PdfListAdapter adapter = (PdfListAdapter) target;
          // Non-PdfFile3 items sort ahead of files. Among files, the same three modes apply to
          // adapter.sortOrder, with the file name as the fallback.
          if (o1 instanceof PdfFile3) {
            PdfFile3 pdfFile1 = (PdfFile3) o1;
            if (o2 instanceof PdfFile3) {
              PdfFile3 pdfFile2 = (PdfFile3) o2;
              int sortOrder = adapter.sortOrder;
              switch (sortOrder) {
                case 1:
                  {
                    return Double.compare(pdfFile2.getSize(), pdfFile1.getSize());
                  }
                case 2:
                  {
                    Date date1 = pdfFile1.getModifiedDate();
                    Date date2 = pdfFile2.getModifiedDate();
                    if (date1 != null) {
                      if (date2 != null) {
                        return date2.compareTo(date1);
                      }
                      return 1;
                    }

                    return date2 != null ? -1 : 0;
                  }
              }

              return pdfFile1.getFilename().compareTo(pdfFile2.getFilename());
            } else {
              return 1;
            }
          } else {
            return o2 instanceof PdfFile3 ? -1 : 0;
          }
        }
      default:
        {
          StringPair pair1 = (StringPair) o1;
          StringPair pair2 = (StringPair) o2;
          FilePickerActivity activity = (FilePickerActivity) target;
          // The "up" entry sorts before all others; the rest by name.
          String up = activity.getString(R.string.text_up);
          boolean up1 = pair1.first.equals(up);
          boolean up2 = pair2.first.equals(up);
          // Example: up1 true and up2 false give Boolean.compare(false, true) = -1, so pair1 comes
          // first; two up entries compare equal.
          return up1 || up2 ? Boolean.compare(up2, up1) : pair1.first.compareTo(pair2.first);
        }
    }
  }
}
