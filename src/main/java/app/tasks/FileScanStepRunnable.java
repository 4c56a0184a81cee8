package app.tasks;

import app.core.AppHelper;
import app.listeners.LibraryEventListener;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import ru.quavilio.simplepdfreader.activity.MainActivity;

/**
 * One step of a {@link PdfFileScanner} run, chosen by {@code step}: step 0 scans in the background,
 * the others report to the scanner's listener or set a pending flag for attach.
 */
public final class FileScanStepRunnable implements Runnable {
	public final PdfFileScanner scanner;
	public final int step;

	public FileScanStepRunnable(PdfFileScanner scanner, int step) {
		this.step = step;
		this.scanner = scanner;
	}

	@Override
	public final void run() {
		PdfFileScanner scanner = this.scanner;
		switch (step) {
			case 0: {
				// Scan the private downloads folder and the chosen locations, then save the count of
				// excluded paths.
				PdfFileScanner self = scanner;
				// With no scan mode chosen, only step 1 is posted and no scan runs.
				if (!self.scanAll && !self.scanDownloads && !self.scanSelected) {
					final FileScanStepRunnable showRunnable = new FileScanStepRunnable(self, 1);
					self.poster.post(showRunnable);
					break;
				}
				// Step 2 is posted before scanning begins, even though its listener call is named
				// onSearchFinished.
				final FileScanStepRunnable showRunnable = new FileScanStepRunnable(self, 2);
				self.poster.post(showRunnable);
				if (self.contextRef.get() != null) {
					// The private downloads folder is always scanned first when the context is
					// alive, whatever mode is chosen.
					File downloadDir = new File(((Context) self.contextRef.get()).getFilesDir(), "Simple PDF Downloads");
					if (downloadDir.exists()) {
						self.scanDirectory(downloadDir);
					}
				}
				// Mode priority: scanAll wins over scanDownloads, which wins over scanSelected;
				// only one of them runs.
				if (self.scanAll) {
					// query MediaStore for files with a PDF mime type
					ArrayList mimeTypes = new ArrayList();
					for (String extension : self.mimeExtensions) {
						String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
						if (mime != null) {
							mimeTypes.add(mime);
						}
					}
					Uri filesUri = MediaStore.Files.getContentUri("external");
					String[] projection = {"_data"};
					// One placeholder per MIME type, joined with OR; two types give "mime_type=?
					// OR mime_type=?". This has to stay the same length as selectionArgs.
					StringBuilder selection = new StringBuilder("mime_type=?");
					int i = 1;
					while (i < mimeTypes.size()) {
						selection.append(" OR mime_type=?");
						i++;
					}
					String[] selectionArgs = new String[mimeTypes.size()];
					mimeTypes.toArray(selectionArgs);
					String sortOrder = " date_modified DESC";
					Cursor cursor = null;
					if (self.contextRef.get() != null) {
						try {
							// A refused permission, a bad column or a database error leaves cursor
							// null, and that part of the scan is skipped.
							cursor = ((Context) self.contextRef.get()).getContentResolver().query(filesUri, projection, selection.toString(), selectionArgs, sortOrder);
						} catch (SecurityException | IllegalArgumentException | SQLiteException e) {
							e.printStackTrace();
						}
					}
					if (cursor != null) {
						while (cursor.moveToNext()) {
							// A row with a null path is skipped.
							String filePath = cursor.getString(cursor.getColumnIndex("_data"));
							if (filePath != null) {
								File file = new File(filePath);
								self.considerFile(file);
							}
						}
						cursor.close();
					}
					// also scan the extra paths
					Iterator pendingPathsIterator = self.pendingPaths.iterator();
					while (pendingPathsIterator.hasNext()) {
						String pendingPath = (String) pendingPathsIterator.next();
						File pendingFile = new File(pendingPath);
						self.scanDirectory(pendingFile);
					}
				} else if (self.scanDownloads) {
					File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					self.scanDirectory(downloadDir);
				} else if (self.scanSelected) {
					// Selected mode walks excludedPaths, the library's directory filter list, as
					// the set of directories to scan.
					for (String scanPath : (ArrayList<String>) self.excludedPaths) {
						File pathDir = new File(scanPath);
						self.scanDirectory(pathDir);
					}
				}
				AppHelper appHelper = AppHelper.getInstance();
				// Saves the number of paths that matched an exclude term.
				int iFoundPathsSize = self.foundPaths.size();
				appHelper.saveInt(iFoundPathsSize, "PREF_FILE_SCAN_EXCLUDED_TOTAL");
				final FileScanStepRunnable hideRunnable = new FileScanStepRunnable(self, 3);
				self.poster.post(hideRunnable);
				break;
			}
			case 1: {
				// Nothing chosen to scan: report it to the listener, or keep it pending until attach.
				PdfFileScanner self = scanner;
				LibraryEventListener listener = self.listener;
				if (listener != null) {
					listener.onSearchError();
				} else {
					self.startPending = true;
				}
				break;
			}
			case 2: {
				// Scan started: notify the listener, or keep it pending until attach.
				PdfFileScanner self = scanner;
				LibraryEventListener listener = self.listener;
				if (listener != null) {
					listener.onSearchFinished();
				} else {
					self.finishPending = true;
				}
				break;
			}
			case 3: {
				// Scan done: refresh the activity (if not finishing) or defer it.
				PdfFileScanner self = scanner;
				LibraryEventListener listener = self.listener;
				if (listener != null) {
					MainActivity activity = listener.activity;
					// Skips the refresh when the activity is finishing.
					if (activity.isFinishing()) {
						break;
					}
					activity.refreshList();
				} else {
					self.doneFlag = true;
				}
				break;
			}
			// Step 4 is posted by considerFile each time a new excluded path is added.
			default: {
				// Show the number of excluded paths (or defer until attach).
				PdfFileScanner self = scanner;
				LibraryEventListener listener = self.listener;
				if (listener != null) {
					int count = self.foundPaths.size();
					listener.activity.excludedTotalText.setText(String.valueOf(count));
				} else {
					self.countPending = true;
				}
				break;
			}
		}
	}
}
