/*
 * Downloads a PDF named by the http or https URI in the launching intent into a "Simple PDF
 * Downloads" folder under the app's files directory, then opens it in MainActivity. The work runs
 * on a DownloadTask thread that reports progress and completion through a listener, which posts
 * each update to the UI thread. The activity attaches the listener in onResume and detaches it in
 * onPause and onDestroy. A result that arrives while no listener is attached is parked in the task
 * and replayed on the next attach. The download starts only after the storage permission check
 * passes.
 */
package ru.quavilio.simplepdfreader.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import ru.quavilio.simplepdfreader.R;

@SuppressWarnings("FieldCanBeLocal")
public class BookDownloaderActivity extends AppCompatActivity {
    private TextView progressText;
    private ProgressBar progressBar;
    /**
     * Non-null from startDownload until onDestroy; onPause and onResume use it to detach and
     * reattach the listener across pauses.
     */
    private DownloadTask downloadTask;

    /**
     * Worker thread that checks the URI, resolves the target file and downloads it. On every exit
     * from run, it either calls onComplete once or sets pendingCallback.
     */
    private static class DownloadTask extends Thread {
        interface DownloadListener {
            void onError(int stringRes);
            void onProgress(int percent);
            void onComplete(boolean success, String filePath);
        }

        private final String downloadDir;
        private final Uri uri;
        private DownloadListener listener;
        /**
         * Set only once the target passes the checks, so earlier failures complete with a null
         * path, which the activity treats as a silent failure.
         */
        private String filePath;
        /**
         * Becomes true only when the copy loop reaches end of stream while still running.
         */
        private boolean success;
        /**
         * cancel clears this, and the copy loop then stops at its next check.
         */
        private boolean running;
        // set when a result arrived while no listener was attached
        private boolean pendingCallback = false;

        DownloadTask(Uri uri, String directory) {
            this.uri = uri;
            this.success = false;
            this.running = false;
            this.filePath = null;
            this.downloadDir = directory;
        }
        /**
         * Replays a parked result at once, on the caller's thread, using the stored success and
         * filePath. Only the completion is replayed.
         */
        void setListener(DownloadListener listener) {
            this.listener = listener;
            if (pendingCallback) {
                listener.onComplete(success, filePath);
                pendingCallback = false;
            }
        }
        void cancel() {
            running = false;
        }
        void detachListener() {
            listener = null;
        }

        @Override
        public void run() {
            running = true;
            String url = uri.toString();
            List<String> segments = uri.getPathSegments();
            String scheme = uri.getScheme();
            String fileName;
            File workDir;
            File file;
            DownloadListener l;
            // Only http and https are accepted; a content or file URI, for example, completes with
            // failure and a null path.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                l = listener;
                if (l != null)
                    l.onComplete(false, null);
                else
                    pendingCallback = true;
                return;
            }
            if (segments == null || segments.isEmpty()) {
                l = listener;
                if (l != null)
                    l.onComplete(false, null);
                else
                    pendingCallback = true;
                return;
            }
            fileName = segments.get(segments.size() - 1);
            if (fileName == null) {
                l = listener;
                if (l != null)
                    l.onComplete(false, null);
                else
                    pendingCallback = true;
                return;
            }
            // The folder lives under the directory passed in, which is the app's files directory,
            // and is created with its parents if missing.
            workDir = new File(downloadDir, "Simple PDF Downloads");
            if (!workDir.exists() && !workDir.mkdirs()) {
                l = listener;
                if (l != null) {
                    l.onComplete(false, null);
                    l.onError(R.string.cannot_create_directory);
                }
                else
                    pendingCallback = true;
                return;
            }
            file = new File(workDir, fileName);
            // Rejects names whose canonical path leaves workDir. The trailing separator keeps a
            // sibling folder such as "Simple PDF Downloads2" from matching as a prefix.
            if (!isInsideDirectory(workDir, file)) {
                l = listener;
                if (l != null) {
                    l.onComplete(false, null);
                    l.onError(R.string.cannot_create_file);
                }
                else
                    pendingCallback = true;
                return;
            }
            filePath = file.getAbsolutePath();
            // An existing regular file counts as already downloaded and completes successfully
            // without using the network. A directory with that name fails instead.
            if (file.exists()) {
                if (!file.isFile()) {
                    l = listener;
                    if (l != null) {
                        l.onComplete(false, null);
                        l.onError(R.string.cannot_create_file);
                    }
                    else
                        pendingCallback = true;
                    return;
                }
                l = listener;
                if (l != null)
                    l.onComplete(true, filePath);
                else
                    pendingCallback = true;
                return;
            }
            // downloadFile raises the completion itself from its finally block.
            downloadFile(url, file);
        }

        /**
         * Canonical paths resolve ".." and symbolic links. A path that cannot be resolved is
         * treated as outside.
         */
        private static boolean isInsideDirectory(File dir, File f) {
            try {
                String dirPath = dir.getCanonicalPath() + File.separator;
                return f.getCanonicalPath().startsWith(dirPath);
            } catch (IOException e) {
                return false;
            }
        }

        private void downloadFile(String remoteFileUrl, File localFile) {
            long total = 0;
            int count;
            BufferedInputStream input = null;
            FileOutputStream output = null;
            try{
                URL url = new URL(remoteFileUrl);
                HttpURLConnection con = (HttpURLConnection)url.openConnection();
                con.connect();
                // This is -1 when the server sends no length, and then no progress is reported.
                int downloadFileSize = con.getContentLength();
                // The connection's own stream: closed below, it ends the one request
                input = new BufferedInputStream(con.getInputStream(), 8192);
                output = new FileOutputStream(localFile);
                byte[] data = new byte[8192];
                // Throttles progress to about one update per second, with the first update after
                // one second.
                long updateTime = System.currentTimeMillis() + 1000;
                // The read happens before the running check, so after cancel one more chunk may be
                // read; it is not written.
                while ((count = input.read(data)) != -1 && running) {
                    total+=count;
                    if (downloadFileSize > 0) {
                        long now = System.currentTimeMillis();
                        if (now > updateTime) {
                            // The long arithmetic avoids int overflow; for example, 3,000,000 of
                            // 12,000,000 bytes gives 25.
                            int p = (int) (100 * total / downloadFileSize);
                            DownloadListener l = listener;
                            if (l != null)
                                l.onProgress(p);
                            updateTime = now + 1000;
                        }
                    }
                    output.write(data, 0, count);
                }
                // A cancelled download deletes its partial file, so a later run cannot take it for
                // a finished one through the exists check in run.
                if (running)
                    success = true;  // download successfully finished
                else
                    localFile.delete();
            } catch(Exception e){
                // Any failure, such as an unreachable host or a stream error, removes the partial
                // file, leaving success false with filePath set.
                localFile.delete();
                e.printStackTrace();
            }
            finally {
                try {
                    if (output != null){
                        // The output is flushed and closed before the completion is raised, so the
                        // file is complete when MainActivity opens it.
                        output.flush();
                        output.close();
                    }
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs on every path out of the download, so exactly one completion is raised or
                // parked per download. The listener is read once: the activity may detach it.
                DownloadListener l = listener;
                if (l != null)
                    l.onComplete(success, filePath);
                else
                    pendingCallback = true;
            }
        }
    }

    /**
     * Calls arrive on the worker thread, or on the UI thread when replayed by setListener; each
     * one posts its view and toast work through runOnUiThread.
     */
    private final DownloadTask.DownloadListener downloadListener = new DownloadTask.DownloadListener() {
        @Override
        public void onError(int stringId) {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_LONG).show());
        }

        @Override
        public void onProgress(int percent) {
            runOnUiThread(() -> {
                String progressString = percent + "%";
                progressBar.setProgress(percent);
                progressText.setText(progressString);
            });
        }

        @Override
        public void onComplete(boolean success, String path) {
            runOnUiThread(() -> {
                // A null or empty path means failure; the activity then stays open with no message
                // beyond any onError toast. A download that failed after its path was set says so.
                if (success && !TextUtils.isEmpty(path)) {
                    // Hands the file to MainActivity as a file URI typed application/pdf with a
                    // custom action, then closes this screen.
                    Intent intent = new Intent(BookDownloaderActivity.this, MainActivity.class);
                    intent.setAction("ru.quavilio.simplepdfreader.BOOK_DOWNLOAD_COMPLETE");
                    intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
                    startActivity(intent);
                    finish();
                } else if (!TextUtils.isEmpty(path)) {
                    Toast.makeText(getApplicationContext(), R.string.error_file_downlaod, Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    /**
     * Reading the data clears it from the intent, so a later call on the same intent finds none
     * and finishes instead of starting a second download.
     */
    private void startDownload() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        intent.setData(null);
        if (uri == null) {
            finish();
            return;
        }
        // The task must not start before setListener, so early results go straight to the listener
        // rather than being parked.
        downloadTask = new DownloadTask(uri, getFilesDir().getAbsolutePath());
        downloadTask.setListener(downloadListener);
        downloadTask.start();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 106 is the request code passed to requestStoragePermission in onCreate. On Android R and
        // later, the grant is checked as all-files access. Below R, nothing happens here.
        if (requestCode == 106) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager())
                    startDownload();
                else {
                    Toast.makeText(getApplicationContext(), R.string.widget_permission_error,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_downloader);
        progressBar = findViewById(R.id.progressBookDownloader);
        progressText = findViewById(R.id.tvBookDownloaderProgress);
        // The 103 result comes back in onRequestPermissionsResult, and the 106 result comes back
        // in onActivityResult.
        if (StoragePermissions.hasStoragePermission(this))
            startDownload();
        else
            StoragePermissions.requestStoragePermission(this, 103, 106);
    }

    @Override
    protected void onDestroy() {
        // The listener is detached first, so once cancelled the worker parks its result instead of
        // calling into a destroyed activity. cancel stops the copy loop, and the partial file is
        // then deleted.
        if (downloadTask != null) {
            downloadTask.detachListener();
            downloadTask.cancel();
            downloadTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // While paused, progress updates are dropped and a completion is parked until onResume
        // reattaches.
        if (downloadTask != null)
            downloadTask.detachListener();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 103) {
            // An empty grantResults, as for an interrupted request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startDownload();
            else {
                Toast.makeText(getApplicationContext(), R.string.widget_permission_error,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaching delivers any completion parked while the activity was paused.
        if (downloadTask != null)
            downloadTask.setListener(downloadListener);
    }
}
