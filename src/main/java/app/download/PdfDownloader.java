/*
 * Fetches a PDF from the Uri held in uri into a caller-supplied File, either over HTTP or through
 * the Android content resolver, and records the outcome in success and path. Both download and
 * findExistingOrCopy hand their stream to copyToFile, which writes it in 1 KB chunks and posts
 * progress events through the shared TaskExecutor. findExistingOrCopy first hashes the content and
 * reuses the path of a PdfLibrary file with the same SHA-1 instead of copying. Callers set uri
 * before calling either method and read success and path afterwards.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import app.core.PdfLibrary;
import app.events.ProgressEvent;
import app.tasks.DownloadStepRunnable;
import app.util.FileUtils;
import app.tasks.TaskExecutor;
import app.tasks.TaskHost;
import ru.quavilio.simplepdfreader.model.PdfFile3;

public final class PdfDownloader {
    /**
     * Cast to android.net.Uri by download and findExistingOrCopy, so it must hold one before
     * either is called.
     */
    public Object uri;
    /**
     * Becomes true only after copyToFile reads its stream to the end or findExistingOrCopy finds a
     * matching library file.
     */
    public boolean success;
    /**
     * Set to a library file's path when findExistingOrCopy finds a match and set to null on
     * failures; a successful copy leaves it unchanged.
     */
    public String path;
    public Object result;

    /**
     * Every progress and step event posted by copyToFile goes through this executor.
     */
    public final TaskExecutor dispatcher;
    public WeakReference callbackRef;
    public Object state;

    /**
     * Only the dispatcher is kept; owner is not stored.
     */
    public PdfDownloader(TaskHost owner, TaskExecutor callbackDispatcher) {
        super();
        this.dispatcher = callbackDispatcher;
    }

    /**
     * Copies inputStream to file in reads of up to 1024 bytes, posting the share of length copied
     * so far after each write. With length 4096, the first full read posts 25 and the fourth posts
     * 100. A length of zero or less means the size is unknown.
     */
    public void copyToFile(InputStream inputStream, File file, long length) {
        TaskExecutor dispatcher = this.dispatcher;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;
        // With an unknown size, a single DownloadStepRunnable is posted instead of percentages,
        // and the copy still runs.
        if (length <= 0) {
            dispatcher.post(new DownloadStepRunnable(this, 6));
        }
        try {
            bufferedInputStream = new BufferedInputStream(inputStream);
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            long copied = 0L;
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                // copied is a long, so copied * 100 does not overflow past about 21 MB, where an
                // int product would.
                copied += read;
                fileOutputStream.write(buffer, 0, read);
                if (length > 0) {
                    // progress in percent
                    dispatcher.post(new ProgressEvent((int) (copied * 100 / length), 2, this));
                }
            }
            // Reached only when read returns -1; errors while flushing or closing below are
            // printed and leave success true.
            this.success = true;
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bufferedInputStream.close();
            } catch (IOException ee) {
                ee.printStackTrace();
            }
        } catch (IOException ie) {
            // A read or write failure marks the copy failed, and the streams are closed here
            // because there is no finally block.
            ie.printStackTrace();
            ie.getMessage();
            this.success = false;
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException ie1) {
                    ie1.printStackTrace();
                }
            }
        } catch (Throwable th) {
            // Any other throwable still closes both streams before it is rethrown to the caller.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Requests uri over HTTP and copies the body into file only on a 200 response; any other
     * status or an I/O failure sets success false and path null.
     */
    public void download(File file) {
        BufferedInputStream bufferedInputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            // Only scheme, host, port and path are used, so any query string or fragment in uri is
            // dropped.
            httpURLConnection = (HttpURLConnection) new URL(((Uri) uri).getScheme(), ((Uri) uri).getHost(), ((Uri) uri).getPort(), ((Uri) uri).getPath()).openConnection();
            try {
                if (httpURLConnection.getResponseCode() == 200) {
                    bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    // getContentLength is -1 when the server sends no length, which copyToFile
                    // handles as an unknown size.
                    copyToFile(bufferedInputStream, file, httpURLConnection.getContentLength());
                } else {
                    this.success = false;
                    path = null;
                }
            } catch (IOException ie) {
                ie.printStackTrace();
                this.success = false;
                path = null;
                ie.getMessage();
            } finally {
                // disconnect runs on success and failure alike, after the copy has finished or
                // failed.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException ie1) {
                        ie1.printStackTrace();
                    }
                }
            }
        } catch (IOException ie) {
            // Reached when the URL cannot be built or the connection cannot be opened;
            // MalformedURLException is an IOException.
            ie.printStackTrace();
            this.success = false;
            path = null;
            ie.getMessage();
        }
    }

    /**
     * fileout always refers to the most recently opened stream, so the finally block closes
     * whichever one is still open.
     */
    public void findExistingOrCopy(Context context, File file) {
        InputStream fileout = null;
        try {
            InputStream inputstream = context.getContentResolver().openInputStream((Uri) uri);
            fileout = inputstream;
            if (inputstream != null) {
                // reuse a known file with the same SHA-1, otherwise copy the content
                String sha1 = FileUtils.sha1OfStream(inputstream);
                Iterator<PdfFile3> iterator = PdfLibrary.getInstance().allFiles.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        try {
                            inputstream.close();
                        } catch (IOException ee) {
                            ee.printStackTrace();
                        }
                        // The first stream was used for hashing, so it is closed and the content
                        // is reopened so the copy starts from the first byte.
                        InputStream inputStream1 = context.getContentResolver().openInputStream((Uri) uri);
                        fileout = inputStream1;
                        if (inputStream1 != null) {
                            // The content's own size (available() counts only what is buffered);
                            // -1 when the provider does not tell it, and progress is then unknown.
                            long length = -1;
                            // try-with-resources skips close when query returns null, so a
                            // provider without a cursor or without a size leaves length at -1.
                            try (Cursor cursor = context.getContentResolver().query((Uri) uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
                                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) length = cursor.getLong(0);
                            }
                            copyToFile(inputStream1, file, length);
                        } else {
                            path = null;
                            this.success = false;
                        }
                        break;
                    } else {
                        PdfFile3 pdfFile = iterator.next();
                        // The first match wins; the loop stops, and the content is neither
                        // reopened nor copied.
                        if (sha1.equals(pdfFile.getSha1())) {
                            this.path = pdfFile.getPath();
                            this.success = true;
                            break;
                        }
                    }
                }
            } else {
                // openInputStream returned null, so there is nothing to hash or copy.
                path = null;
                this.success = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            path = null;
            this.success = false;
        } finally {
            if (fileout != null) {
                try {
                    fileout.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        }
    }
}
