/*
 * Runs the confirm step of a DialogManager dialog, with the work picked by action: 0 starts a
 * storage-access request, 1 builds image-conversion settings from a format choice and starts
 * conversion, and any other value renames a PDF in its folder. For a rename, the file is checked
 * and moved on disk first. Only after that move succeeds is the new path pushed to the media
 * scanner, the preview cache, the three stored file lists and the visible list and folder
 * adapters. Validation failures show a message through the owner's presenter, and some of them
 * leave the dialog open.
 */
package app.core;

import app.listeners.ActivityActions;

import app.pdf.list.FolderListAdapter;
import app.pdf.list.PdfListAdapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.activity.result.ActivityResultLauncher;

import app.util.FileUtils;

import java.io.File;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.ImageConverterSettings;
import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.model.PdfFolder;

public final class DialogActionListener implements View.OnClickListener {

   public final int action;

   /**
    * These untyped arguments are cast per action, so the creator must match them. Action 0 expects
    * an Activity target and two ActivityResultLauncher args (settings screen first, then
    * permission). Action 1 expects a RadioGroup target, a SeekBar and the PdfFile3 to convert.
    * Other actions expect an EditText target, the folder path as a String and the PdfFile3 being
    * renamed. A mismatch fails with ClassCastException in onClick.
    */
   public final Object arg1, arg2;
   public final DialogManager owner;
   public final KeyEvent.Callback target;

   public DialogActionListener(DialogManager owner, KeyEvent.Callback target, Object arg1, Object arg2, int action) {
      this.action = action;
      this.owner = owner;
      this.target = target;
      this.arg1 = arg1;
      this.arg2 = arg2;
   }

   @Override public final void onClick(View v) {
      DialogManager b = this.owner;
      switch (this.action) {
         case 0 -> {
            b.getClass();
            Activity activity = (Activity) this.target;
            // A finishing activity gets neither a dismissal nor a request.
            if (activity.isFinishing()) return;
            b.dismiss();
            requestStorageAccess(activity, (ActivityResultLauncher) this.arg1, (ActivityResultLauncher) this.arg2);
            return;
         }
         case 1 -> {
            b.getClass();
            Bitmap.CompressFormat compressFormat;
            int quality;
            RadioGroup radioGroup = (RadioGroup) this.target;
            // PNG is always written at quality 100; otherwise JPEG is used with the seek bar's
            // progress as quality, so progress 75 gives quality 75.
            if (radioGroup.getCheckedRadioButtonId() == R.id.choicePng) {
               compressFormat = Bitmap.CompressFormat.PNG;
               quality = 100;
            } else {
               compressFormat = Bitmap.CompressFormat.JPEG;
               SeekBar seekBar = (SeekBar) this.arg1;
               quality = seekBar.getProgress();
            }
            b.dismiss();
            if (b.presenter != null) {
               PdfFile3 file = (PdfFile3) this.arg2;
               ImageConverterSettings settings = new ImageConverterSettings(quality, compressFormat, file);
               // The null third argument is the slot where InputConfirmListener later passes the
               // text typed into its prompt; conversion only starts when a presenter exists.
               MainActivity.convertToImages(b.presenter.activity, settings, null);
            }
            return;
         }
         default -> {
            EditText editText = (EditText) this.target;
            if (editText.getText() == null) {
               b.dismiss();
               return;
            }
            String name = editText.getText().toString().trim();
            // An empty or all-space name shows an error and returns without dismissing, so the
            // user can retype.
            if (TextUtils.isEmpty(name)) {
               if (b.presenter != null) {
                  b.presenter.showMessage(R.string.errorFilename);
               }
               return;
            }
            // Names containing /, \, * or ? go to the else branch and are refused with the dialog
            // left open. Otherwise ".pdf" is appended, so "report" becomes report.pdf inside the
            // folder given by arg1.
            if (!name.contains("/") && !name.contains("\\") && !name.contains("*") && !name.contains("?")) {
               name += ".pdf";
               String path = (String) this.arg1;
               File movedFile = new File(path, name);
               // An existing target is never overwritten; the dialog closes with an error instead.
               if (movedFile.exists()) {
                  if (b.presenter != null) {
                     b.presenter.showMessage(R.string.errorFileExist);
                  }
                  b.dismiss();
                  return;
               }
               PdfFile3 file = (PdfFile3) this.arg2;
               String filePath = file.getPath();
               File oldFile = new File(filePath);
               // If renameFile reports failure, none of the lists, previews or scanner entries
               // below are touched.
               if (!FileUtils.renameFile(oldFile, movedFile)) {
                  if (b.presenter != null) {
                     b.presenter.showMessage(R.string.errorOperation);
                  }
                  b.dismiss();
                  return;
               }
               if (b.presenter != null) {
                  b.presenter.showMessage(R.string.fileRenamed);
               }
               if (b.presenter != null) {
                  ActivityActions presenter = b.presenter;
                  String absolutePath = movedFile.getAbsolutePath();
                  String name1 = movedFile.getName();
                  String absolutePath1 = oldFile.getAbsolutePath();
                  String name2 = oldFile.getName();
                  // Below Android 10 both the new and the old path are also announced with the
                  // scan-file broadcast. The MediaScannerConnection scan below runs on every
                  // version with both paths, so the old entry can drop out and the new one be
                  // indexed.
                  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                     Uri uri = Uri.fromFile(new File(absolutePath));
                     presenter.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                     Uri uri2 = Uri.fromFile(new File(absolutePath1));
                     presenter.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri2));
                  }
                  MediaScannerConnection.scanFile(presenter.activity.getApplicationContext(), new String[] { absolutePath, absolutePath1 }, null, null);
                  File f = presenter.activity.getFilesDir();
                  File fd = new File(f, "previews");
                  // Cached previews are keyed by file name, so renaming a.pdf to report.pdf moves
                  // previews/a.pdf to previews/report.pdf. A missing folder or preview is skipped.
                  if (fd.exists()) {
                     File preview = new File(fd, name2);
                     if (preview.exists()) {
                        File preview2 = new File(fd, name1);
                        FileUtils.renameFile(preview, preview2);
                     }
                  }
                  // Each stored list is renamed separately, and its pager section is marked with
                  // the new path only when renameFile returned true for that key: the recent key
                  // pairs with section 1, bookmarks with 2 and all files with 0.
                  boolean result = PdfLibrary.getInstance().renameFile(absolutePath, name1, absolutePath1, "PREF_PDF_RECENT_V3");
                  if (result) {
                     presenter.activity.pagerAdapter.markSelected(1, absolutePath);
                  }
                  boolean result2 = PdfLibrary.getInstance().renameFile(absolutePath, name1, absolutePath1, "PREF_PDF_BOOKMARKS_V3");
                  if (result2) {
                     presenter.activity.pagerAdapter.markSelected(2, absolutePath);
                  }
                  // The file list adapter is cast to PdfListAdapter and told of the new path only
                  // when one is set.
                  if (presenter.activity.fileList.getAdapter() != null) {
                     PdfListAdapter adapter = (PdfListAdapter) presenter.activity.fileList.getAdapter();
                     adapter.notifyFileChanged(absolutePath);
                  }
                  boolean result3 = PdfLibrary.getInstance().renameFile(absolutePath, name1, absolutePath1, "PREF_PDF_ALL_V3");
                  if (result3) {
                     presenter.activity.pagerAdapter.markSelected(0, absolutePath);
                  }
                  FolderListAdapter fAdapter = presenter.activity.pagerAdapter.folderAdapter;
                  // each list stops at the first folder holding the renamed file
                  allFoldersLoop:
                  for (PdfFolder folder : fAdapter.allFolders) {
                     for (PdfFile3 file1 : folder.getChildren()) {
                        if (file1.getPath().equals(absolutePath1)) {
                           file1.setFilename(name1);
                           file1.setPath(absolutePath);
                           break allFoldersLoop;
                        }
                     }
                  }
                  // Unlike the allFolders pass, a match in the visible folders also refreshes that
                  // folder's row, whose position is found again with indexOf.
                  foldersLoop:
                  for (PdfFolder folder : fAdapter.folders) {
                     for (PdfFile3 file1 : folder.getChildren()) {
                        if (file1.getPath().equals(absolutePath1)) {
                           file1.setFilename(name1);
                           file1.setPath(absolutePath);
                           int position = fAdapter.folders.indexOf(folder);
                           fAdapter.notifyItemChanged(position);
                           break foldersLoop;
                        }
                     }
                  }
               }
               b.dismiss();
               return;
            } else {
               if (b.presenter != null) {
                  b.presenter.showMessage(R.string.errorFilenameSymbol);
               }
               return;
            }
         }
      }
   }

   /**
    * From Android 11 the all-files-access settings screen is opened through settingsLauncher;
    * below it the storage permission is asked for through permissionLauncher.
    */
   private static void requestStorageAccess(Activity activity, ActivityResultLauncher settingsLauncher, ActivityResultLauncher permissionLauncher) {
      if (Build.VERSION.SDK_INT >= 30) {
         // The package: URI opens the settings entry for this app's own package.
         settingsLauncher.launch(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
      } else {
         permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
   }
}
