/*
 * Orders search results by where the query first appears in the lowercased name. Kind 0 compares
 * PdfFile3 file names, and any other kind compares PdfFolder directory names with the "all" folder
 * first. Ties on match position are broken by the name after its first query-length characters,
 * then by the text before the match.
 */
package app.pdf.list;

import java.util.Comparator;

import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.model.PdfFolder;

public final class SearchComparator implements Comparator {

  public final int kind;
  /**
   * Used as given and not lowercased here, so it must already be lowercase to match the lowercased
   * names.
   */
  public final String query;

  public SearchComparator(String query, int kind) {
    this.kind = kind;
    this.query = query;
  }

  @Override
  public int compare(Object o1, Object o2) {
    switch (kind) {
      case 0:
        {
          // Objects that are not PdfFile3 sort before files, and two such objects compare equal.
          if (o1 instanceof PdfFile3) {
            PdfFile3 file1 = (PdfFile3) o1;
            if (o2 instanceof PdfFile3) {
              PdfFile3 file2 = (PdfFile3) o2;
              String filename1 = file1.getFilename().toLowerCase();
              String filename2 = file2.getFilename().toLowerCase();
              String query = this.query;
              int position1 = filename1.indexOf(query);
              int position2 = filename2.indexOf(query);
              // length minus l1 equals query.length(), so the tie-break compares each name with
              // its first query-length characters removed. Example: query "ab" with names "abx"
              // and "aby" both match at 0, leaving "x" against "y", so "abx" comes first.
              int l1 = filename1.length() - query.length();
              int l2 = filename2.length() - query.length();
              int compare = Integer.compare(position1, position2);
              if (compare == 0) {
                // A name shorter than the query makes substring throw; the trace is printed and
                // compare stays 0.
                try {
                  compare =
                          filename1
                                  .substring(filename1.length() - l1)
                                  .compareTo(filename2.substring(filename2.length() - l2));
                } catch (StringIndexOutOfBoundsException ex) {
                  ex.printStackTrace();
                }
              }

              // A name without a match has position -1, so this substring throws; the trace is
              // printed and the earlier result is returned.
              if (compare == 0) {
                try {
                  return filename1.substring(0, position1).compareTo(filename2.substring(0, position2));
                } catch (StringIndexOutOfBoundsException ex) {
                  ex.printStackTrace();
                }
              }

              return compare;
            } else {
              return 1;
            }
          } else {
            return o2 instanceof PdfFile3 ? -1 : 0;
          }
        }
      default:
        {
          // Any kind other than 0 needs both items to be PdfFolder, or these casts throw.
          PdfFolder folder1 = (PdfFolder) o1;
          PdfFolder folder2 = (PdfFolder) o2;
          // Mirrors the folder sort: the "all" folder stays first; the others are ranked by match.
          if (folder1.getDirPath().equals("all")) {
            return !folder2.getDirPath().equals("all") ? -1 : 0;
          }

          // When folder2 is "all" it goes before folder1; otherwise the file ranking above runs on
          // directory names.
          if (!folder2.getDirPath().equals("all")) {
            String filename1 = folder1.getDirName().toLowerCase();
            String filename2 = folder2.getDirName().toLowerCase();
            String query = this.query;
            int position1 = filename1.indexOf(query);
            int position2 = filename2.indexOf(query);
            int l1 = filename1.length() - query.length();
            int l2 = filename2.length() - query.length();
            int compare = Integer.compare(position1, position2);
            if (compare == 0) {
              try {
                compare =
                        filename1
                                .substring(filename1.length() - l1)
                                .compareTo(filename2.substring(filename2.length() - l2));
              } catch (StringIndexOutOfBoundsException ex) {
                ex.printStackTrace();
              }
            }

            if (compare == 0) {
              try {
                return filename1.substring(0, position1).compareTo(filename2.substring(0, position2));
              } catch (StringIndexOutOfBoundsException ex) {
                ex.printStackTrace();
              }
            }

            return compare;
          } else {
            return 1;
          }
        }
    }
  }
}
