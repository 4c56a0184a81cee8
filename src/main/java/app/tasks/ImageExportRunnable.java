package app.tasks;

import app.listeners.MainUiActions;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.PageImage;

/**
 * One step of an {@link ImageExporter} run, chosen by {@code step}: step 0 copies the page images in
 * the background, the others report to the exporter's listener or set a pending flag for attach.
 */
public final class ImageExportRunnable implements Runnable {
	public final ImageExporter exporter;
	public final int step;

	public ImageExportRunnable(ImageExporter exporter, int step) {
		this.step = step;
		this.exporter = exporter;
	}

	@Override
	public final void run() {
		switch (step) {
			case 0: {
				// Copy every page image from the source directory into the public images folder.
				ImageExporter owner = this.exporter;
				final ImageExportRunnable showDialogRunnable = new ImageExportRunnable(owner, 1);
				owner.poster.post(showDialogRunnable);
				// Images go under the public external storage root, in a subfolder named after the
				// source folder, so exporting the same folder again writes into the same place.
				File baseDir = new File(Environment.getExternalStorageDirectory(), "Simple PDF Images");
				if (!baseDir.exists() && !baseDir.mkdirs()) {
					final ImageExportRunnable error = new ImageExportRunnable(owner, 2);
					owner.poster.post(error);
					break;
				}
				File sourceDirFile = new File(owner.sourceDir);
				File targetFile = new File(baseDir, sourceDirFile.getName());
				// destDir is set before the folder is created, so a later failure in step 3 still
				// leaves it set.
				owner.destDir = targetFile.getAbsolutePath();
				if (!targetFile.exists() && !targetFile.mkdirs()) {
					final ImageExportRunnable error = new ImageExportRunnable(owner, 3);
					owner.poster.post(error);
					break;
				}
				Iterator imagesIterator = owner.images.iterator();
				while (true) {
					if (!imagesIterator.hasNext()) {
						break;
					}
					PageImage pageImage = (PageImage) imagesIterator.next();
					String fromFilePath = owner.sourceDir + File.separator + pageImage.getFilename();
					String toFilePath = targetFile.getAbsolutePath() + File.separator + pageImage.getFilename();
					if (owner.contextRef.get() != null) {
						Context context = (Context) owner.contextRef.get();
						// Opening the output stream already creates the file, so the existence
						// check below normally passes.
						try (FileInputStream inputFileStream = new FileInputStream(fromFilePath);
						     FileOutputStream outputFileStream = new FileOutputStream(toFilePath)) {
							File toFileChecker = new File(toFilePath);
							// If the file cannot be created, continue skips the copy and the
							// streams are closed by try-with-resources.
							if (!toFileChecker.exists() && !toFileChecker.createNewFile()) {
								continue;
							}
							// Copies in chunks of up to 1024 bytes until read returns -1.
							byte[] readBuffer = new byte[1024];
							int sizeRead = 0;
							while (true) {
								int read = inputFileStream.read(readBuffer);
								sizeRead = read;
								if (read == -1) {
									break;
								} else {
									outputFileStream.write(readBuffer, 0, sizeRead);
								}
							}
							String scanFilePath = toFileChecker.getAbsolutePath();
							MediaScannerConnection.scanFile(context, new String[]{scanFilePath}, null, null);
						} catch (IOException e) {
							// An image that cannot be copied ends the export with the error.
							owner.poster.post(new ImageExportRunnable(owner, 3));
							return;
						}
					}
				}
				// Success is posted once every image was copied.
				ImageExportRunnable success = new ImageExportRunnable(owner, 4);
				owner.poster.post(success);
				break;
			}
			case 1: {
                // Show the loading view and lock the drawer.
                ImageExporter owner = this.exporter;
                MainUiActions listener = owner.listener;
                if (listener != null) {
                    MainActivity activity = listener.activity;
                    activity.loadingView.setVisibility(View.VISIBLE);
                    // Lock mode 1 keeps the drawer closed while the export runs.
                    activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    owner.pendingShow = true;
                }
                break;
			}
			case 2: {
                // ERROR: report the failure to the listener.
                ImageExporter owner = this.exporter;
                MainUiActions listener = owner.listener;
                if (listener != null) {
                    listener.showErrorToast();
                } else {
                    // Both errors share one pending flag, so attach shows a single error toast.
                    owner.pendingFinish = true;
                }
                break;
			}
			case 3: {
                // ERROR: report the failure to the listener.
                ImageExporter owner = this.exporter;
                MainUiActions listener = owner.listener;
                if (listener != null) {
                    listener.showErrorToast();
                } else {
                    owner.pendingFinish = true;
                }
                break;
			}
			default: {
                // SUCCESS: pass the destination folder to the listener.
                ImageExporter owner = this.exporter;
                MainUiActions listener = owner.listener;
                if (listener != null) {
					listener.showToast(owner.destDir);
                } else {
                    owner.pendingOpen = true;
                }
                break;
			}
		}
	}


}
