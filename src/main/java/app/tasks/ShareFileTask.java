/*
 * Copies a file into the app's cache directory, gets a FileProvider content URI for the copy and
 * passes that URI with a MIME type to the listener's shareFile. Stage 0 runs the copy and posts
 * the other stages to the executor: stage 1 first, then stage 2 on success, stage 3 when an
 * IOException or IllegalArgumentException is caught, or stage 4 when the context is gone. Stage 1
 * shows the progress bar and disables the action buttons. Stages 2 and up call shareFile, or set
 * resultPending when no listener is attached. Before stage 0 runs, the state needs
 * contextReference set to a WeakReference and targetFileName and sourceFilePath set to strings.
 */
package app.tasks;

import app.common.PrefKeys;
import app.listeners.ActivityActions;
import app.util.FileUtils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Paths;

import ru.quavilio.simplepdfreader.activity.MainActivity;

/**
 * Runnable whose stage picks one step of sharing a file; every step reads and writes the same
 * ShareFileState built with the executor constructor.
 */
public final class ShareFileTask implements Runnable {
    public final int stage;

    public ShareFileTask(ShareFileState shareFileState, int stage) {
        this.stage = stage;
        this.state = shareFileState;
    }

    public final ShareFileState state;

    // 0 copies the file into the cache in the background, 1 shows progress, 2 shares the copy, the rest report failure
    @Override
    public final void run() {
        switch (this.stage) {
            case 0: {
                ShareFileState state = this.state;
                TaskExecutor executor = (TaskExecutor) state.executor;
                executor.post(new ShareFileTask(state, 1));
                // get() returns null once the referenced Context has been collected, which leads
                // to stage 4.
                Context contextReference = (Context) ((WeakReference) state.contextReference).get();
                if (contextReference != null) {
                    // The check looks for ".pdf" anywhere in the name, so "a.pdf.bak" is left
                    // unchanged, while "report" goes through PrefKeys.concat with ".pdf".
                    if (!((String) state.targetFileName).contains(".pdf")) {
                        state.targetFileName = PrefKeys.concat((String) state.targetFileName, ".pdf");
                    }
                    // FileOutputStream truncates any cached file that already has this name, so an
                    // earlier copy is overwritten.
                    File temporaryFile = new File(contextReference.getCacheDir(), (String) state.targetFileName);
                    InputStream fileInputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            fileInputStream = Files.newInputStream(Paths.get((String) state.sourceFilePath));
                        } else {
                            fileInputStream = new FileInputStream((String) state.sourceFilePath);
                        }
                        fileOutputStream = new FileOutputStream(temporaryFile);
                        // Only the bytes actually read are written. A 2500-byte file is copied as
                        // 1024, 1024 and 452 bytes before read returns -1.
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = fileInputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        String targetFileName = (String) state.targetFileName;
                        // The extension is the text after the last dot, so "report.pdf" gives
                        // "pdf" for the MIME lookup.
                        state.mimeType = FileUtils.mimeTypeForExtension(targetFileName.substring(targetFileName.lastIndexOf(".") + 1));
                        // The authority is the package name plus ".provider". FileProvider throws
                        // IllegalArgumentException for a file outside its configured paths, and
                        // the catch below turns that into stage 3.
                        state.sharedFileUri = FileProvider.getUriForFile(contextReference, contextReference.getPackageName() + ".provider", temporaryFile);
                        executor.post(new ShareFileTask(state, 2));
                        try {
                            // Errors while closing are only logged, because stage 2 has already
                            // been posted.
                            fileInputStream.close();
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return;
                    } catch (IOException | IllegalArgumentException e2) {
                        e2.printStackTrace();
                        // Stage 3 is posted before the streams are closed, and whichever stream
                        // was opened gets closed here.
                        executor.post(new ShareFileTask(state, 3));
                        try {
                            if (fileInputStream != null) {
                                fileInputStream.close();
                            }
                            if (fileOutputStream != null) {
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            }
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                        return;
                    } catch (Throwable th) {
                        try {
                            if (fileInputStream != null) {
                                fileInputStream.close();
                            }
                            if (fileOutputStream != null) {
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            }
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                        throw th;
                    }
                } else {
                    executor.post(new ShareFileTask(state, 4));
                    return;
                }
            }
            case 1: {
                ActivityActions listener = (ActivityActions) this.state.listener;
                if (listener != null) {
                    MainActivity activity = listener.activity;
                    // The action buttons stay disabled until a later step re-enables them.
                    activity.progressBar.setVisibility(View.VISIBLE);
                    activity.shareButton.setEnabled(false);
                    activity.printButton.setEnabled(false);
                    activity.openWithButton.setEnabled(false);
                    activity.infoButton.setEnabled(false);
                    activity.deleteButton.setEnabled(false);
                    return;
                }
                return;
            }
            case 2: {
                ActivityActions listener = (ActivityActions) this.state.listener;
                if (listener != null) {
                    // Hands the cached copy's content URI and the MIME type from stage 0 to the
                    // listener.
                    listener.shareFile((Uri) this.state.sharedFileUri, (String) this.state.mimeType);
                    return;
                } else {
                    // With no listener, nothing is shared and only resultPending records that a
                    // result arrived.
                    this.state.resultPending = true;
                    return;
                }
            }
            case 3: {
                ActivityActions listener = (ActivityActions) this.state.listener;
                if (listener != null) {
                    // A failed copy passes null for both the URI and the MIME type.
                    listener.shareFile(null, null);
                    return;
                } else {
                    this.state.resultPending = true;
                    return;
                }
            }
            // Covers stage 4 (context gone) and any other stage value, handled the same way as
            // stage 3.
            default: {
                ActivityActions listener = (ActivityActions) this.state.listener;
                if (listener != null) {
                    listener.shareFile(null, null);
                    return;
                } else {
                    this.state.resultPending = true;
                    return;
                }
            }
        }
    }
}
