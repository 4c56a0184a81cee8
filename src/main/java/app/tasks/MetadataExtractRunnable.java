package app.tasks;

import android.content.Context;

import ru.quavilio.simplepdfreader.model.PdfFile3;

/**
 * One step of a {@link PdfFileLoader} run, chosen by {@code step}: step 0 extracts the metadata of
 * every file and posts each one with the current progress, steps 1 and 2 report the start and the
 * end to the listener.
 */
public final class MetadataExtractRunnable implements Runnable {
	public final PdfFileLoader loader;
	public final int step;

	public MetadataExtractRunnable(PdfFileLoader loader, int step) {
		this.step = step;
		this.loader = loader;
	}

	@Override
	public final void run() {
		switch (step) {
			case 0: {
				// Extract the metadata of every file and post each file with the current progress.
				PdfFileLoader self = this.loader;
				final MetadataExtractRunnable showRunnable = new MetadataExtractRunnable(self, 1);
				self.poster.post(showRunnable);
				int i = 0;
				while (i < self.files.size()) {
					PdfFile3 file = (PdfFile3) self.files.get(i);
					// The context is checked for each file; once the activity is collected, the
					// remaining files are skipped but still counted in the loop.
					if (self.contextRef.get() != null) {
						file.extractMetaData((Context) self.contextRef.get());
						// Progress is the percent before this file, so it never reaches 100. The
						// first of 4 files reports 0 and the last reports 75.
						self.progress = (100 * i) / self.files.size();
						TaskResultMessage progressRunnable = new TaskResultMessage(self, 12, file);
						self.poster.post(progressRunnable);
					}
					i++;
				}
				// Step 2 is posted after the loop even if every file was skipped, so the listener
				// always gets a finish.
				final MetadataExtractRunnable hideRunnable = new MetadataExtractRunnable(self, 2);
				self.poster.post(hideRunnable);
				break;
			}
			case 1: {
				// Loading started: notify the listener, or keep it pending until attach.
				PdfFileLoader self = this.loader;
				FileLoadListener presenter = self.listener;
				if (presenter != null) {
					presenter.onLoadStart();
				} else {
					// No listener: attach replays the start when one arrives.
					self.startPending = true;
				}
				break;
			}
			default: {
				// Loading finished: notify the listener, or keep it pending until attach.
				PdfFileLoader self = this.loader;
				FileLoadListener presenter = self.listener;
				if (presenter != null) {
					presenter.onLoadFinish();
				} else {
					self.finishPending = true;
				}
				break;
			}
		}
	}
}
