package app.tasks;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import app.download.PdfDownloader;

/**
 * One step of a {@link PdfDownloader} run, chosen by {@code step}: step 0 saves the file into the
 * private downloads folder, the others report to the downloader's {@link UriPathResolver}.
 */
public final class DownloadStepRunnable implements Runnable {
    public final PdfDownloader task;
    public final int step;

    public DownloadStepRunnable(PdfDownloader task, int step) {
        this.step = step;
        this.task = task;
    }

    @Override
    public final void run() {
        // Step 0 runs in the background and posts exactly one follow-up step: 2, 3 or 5 on
        // failure, 4 when it reaches the end. Step 1 is posted first, in every case.
        switch (step) {
            case 0: {
                PdfDownloader self = task;
                final DownloadStepRunnable showDialog = new DownloadStepRunnable(self, 1);
                self.dispatcher.post(showDialog);
                // The context is held weakly; if the activity is gone, report failure instead of
                // saving.
                Context context = (Context) self.callbackRef.get();
                if (context == null) {
                    final DownloadStepRunnable error = new DownloadStepRunnable(self, 2);
                    self.dispatcher.post(error);
                    break;
                }
                File saveDir = new File(context.getFilesDir(), "Simple PDF Downloads");
                if (!saveDir.exists() && !saveDir.mkdirs()) {
                    final DownloadStepRunnable error = new DownloadStepRunnable(self, 3);
                    self.dispatcher.post(error);
                    break;
                }
                try {
                    // A name with no dot gets ".pdf" appended, so "report" is saved as
                    // "report.pdf". Any dot counts, so "v1.2" is left without one.
                    if (((String) self.result).lastIndexOf(".") == -1) {
                        self.result = (String) self.result + ".pdf";
                    }
                    File saveFile = new File(saveDir, (String) self.result);
                    self.path = saveFile.getAbsolutePath();
                    // Only http and https are downloaded. A missing scheme or any other scheme,
                    // such as content or file, goes through findExistingOrCopy.
                    if (((Uri) self.uri).getScheme() == null || (!((Uri) self.uri).getScheme().equals("http") && !((Uri) self.uri).getScheme().equals("https"))) {
                        self.findExistingOrCopy(context, saveFile);
                    } else {
                        self.download(saveFile);
                    }
                    // path may be cleared by the download or copy step, so the media scan only
                    // runs when a saved path remains.
                    if (self.path != null) {
                        MediaScannerConnection.scanFile(context, new String[]{self.path}, new String[]{"application/pdf"}, null);
                    }
                    // Step 4 is posted even when no exception was thrown but the transfer failed;
                    // case 4 checks success before delivering the path.
                    final DownloadStepRunnable success = new DownloadStepRunnable(self, 4);
                    self.dispatcher.post(success);
                } catch (Exception e) {
                    e.printStackTrace();
                    final DownloadStepRunnable error = new DownloadStepRunnable(self, 5);
                    self.dispatcher.post(error);
                }
                break;
            }
            case 1: {
                UriPathResolver resolver = (UriPathResolver) task.state;
                // With no activity attached, the flag is set on the resolver so the next attach
                // can continue.
                if (resolver != null && resolver.activity != null) {
                    resolver.activity.onImportStarted();
                } else if (resolver != null) {
                    // no activity attached: leave a pending flag on the resolver
                    resolver.startPending = true;
                }
                break;
            }
            // Falls through into case 3; both failures deliver a null path.
            case 2:
                // app context gone
            case 3: {
                // private storage dir unavailable
                UriPathResolver resolver = (UriPathResolver) task.state;
                if (resolver != null) {
                    resolver.deliverPath(null, false);
                }
                break;
            }
            case 4: {
                // deliver the saved path, or a failure when the download did not succeed
                PdfDownloader self = task;
                UriPathResolver resolver = (UriPathResolver) self.state;
                if (resolver != null) {
                    // A step 4 without success is still reported as a failure, with a null path.
                    if (self.success == false) {
                        resolver.deliverPath(null, false);
                    } else {
                        resolver.deliverPath(self.path, true);
                    }
                }
                break;
            }
            case 5: {
                // ERROR: deliver a failed result to the resolver
                PdfDownloader self = task;
                UriPathResolver resolver = (UriPathResolver) self.state;
                if (resolver != null) {
                    resolver.deliverPath(null, false);
                }
                break;
            }
            default: {
                // No step above posts this case; it asks the activity for page index -1, or stores
                // -1 with the progressPending flag when no activity is attached.
                UriPathResolver resolver = (UriPathResolver) task.state;
                if (resolver != null && resolver.activity != null) {
                    resolver.activity.setImportProgress(-1);
                } else if (resolver != null) {
                    // no activity attached: remember the page index for later
                    resolver.progressPending = true;
                    resolver.progress = -1;
                }
                break;
            }
        }
    }
}
