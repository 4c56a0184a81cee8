/*
 * Renders each page of a PDF into image files for a conversion job, with one
 * ProgressDialogController shared by every step. Action 0 does the work: it recreates an images
 * folder named after the PDF and opens the document with Pdfium. It writes each page as a numbered
 * JPEG or PNG while updating progress, then posts a result with that folder. Each early failure
 * posts a new PageRenderTask with its own action code through uiPoster. Code 3 hands the settings
 * back to the activity; the other failure codes show one message and dismiss the dialog.
 */
package app.tasks;

import app.listeners.ActivityActions;
import app.dispatch.TaskRunnable2;
import app.util.FileUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;

import ru.quavilio.pdfium.PdfPasswordException;
import ru.quavilio.pdfium.PdfiumCore;
import ru.quavilio.pdfium.common.ICore;
import ru.quavilio.pdfium.common.IDocument;
import ru.quavilio.pdfium.util.Size;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.ImageConverterSettings;
import ru.quavilio.simplepdfreader.model.PdfFile3;

public final class PageRenderTask implements Runnable
{
    public final ProgressDialogController task;
    public final int action;

    public PageRenderTask(ProgressDialogController task, int action)
    {
        this.action = action;
        this.task = task;
    }

    @Override
    public void run()
    {
        switch (action)
        {
            // Codes 1, 2, 4 and 5, and any unknown code, all show the same message and dismiss the
            // dialog. Nothing happens when there is no listener.
            default:

                ActivityActions errorListener = task.listener;

                if (errorListener != null)
                {
                    errorListener.showMessage(2131886239);
                    task.listener.dismissDialog();
                }
            return;


            case 1:

            ProgressDialogController task1 = task;
            ActivityActions listener = task1.listener;

            if (listener != null)
            {
                listener.showMessage(2131886239);
                task1.listener.dismissDialog();
            }
            return;


            case 2:

                task1 = task;
                listener = task1.listener;

                if (listener != null)
                {
                    listener.showMessage(2131886239);
                    task1.listener.dismissDialog();
                }
            return;


            case 3:

                task1 = task;
                Dialog dialog = task1.dialog;

                // The progress dialog is closed and the field cleared, so the controller no longer
                // holds it.
                if (dialog != null) {
                    dialog.dismiss();
                    task1.dialog = null;
                }

                listener = task1.listener;

                if (listener != null)
                {
                    ImageConverterSettings settings = task1.settings;
                    MainActivity activity = listener.activity;
                    // Stores pending action 1 and the settings on the activity, then runs
                    // TaskRunnable2 code 9 on the main looper 500 ms later. The listener's
                    // dismissDialog still runs at once.
                    activity.pendingAction = 1;
                    activity.pendingConvertSettings = settings;
                    new Handler(activity.getMainLooper()).postDelayed(new TaskRunnable2(9, listener), 500L);
                    task1.listener.dismissDialog();
                }
            return;


            case 4:

                task1 = task;
                listener = task1.listener;

                if (listener != null)
                {
                    listener.showMessage(2131886239);
                    task1.listener.dismissDialog();
                }
            return;


            case 0:

                task1 = task;
                final Reference ref = task1.activityRef;

                // Reference.get() can turn null at any time, so it is read again before use and
                // before each page. Without a Context there is no files folder to write into.
                if (ref.get() == null)
                {
                    task.uiPoster.post(new PageRenderTask(task, 1));
                    return;
                }

                if (ref.get() == null)
                {
                    return;
                }

                File filesDir = ((Context) ref.get()).getFilesDir();

                // The whole images folder is deleted first, so only this PDF's pages remain, under
                // images/<PDF file name>.
                FileUtils.deleteRecursively(filesDir.getAbsolutePath() + File.separator + "images");

                String filename =  task1.settings.pdfFile().getFilename();

                File dir = new File(filesDir.getAbsolutePath() + File.separator + "images",  filename);

                // If the folder neither exists nor can be created, the job ends with action 2.
                if (!dir.exists() && !dir.mkdirs())
                {
                    task.uiPoster.post(new PageRenderTask(task, 2));
                    return;
                }

                ICore core = null;

                PdfFile3 pdfFile = task.settings.pdfFile();

                core = new PdfiumCore((Context) ref.get());

                IDocument document = null;
                try {
                    File file = new File(pdfFile.getPath());

                    document = core.newDocument(
                            file.getAbsolutePath(),
                            Uri.fromFile(file),
                            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), task.title);
                } catch (Throwable err) {
                    boolean isPw = err instanceof PdfPasswordException;

                    // Any Throwable other than PdfPasswordException, such as a missing file, posts
                    // action 4.
                    if (!isPw)
                    {
                        task.uiPoster.post(new PageRenderTask(task, 4));
                        return;
                    }

                    // A password error posts only action 3, the password request.
                    task.uiPoster.post(new PageRenderTask(task, 3));
                    return;
                }


                // A null document with no exception posts action 5, which is handled by the
                // default branch.
                if (document == null)
                {
                    task.uiPoster.post(new PageRenderTask(task, 5));
                    return;
                }

                int pageCount = core.getPageCount(document);

                task.updateProgress(0, pageCount);

                for (int i = 0; i < pageCount; i++)
                {
                    // cancelled is read once per page. After a cancel, the document is still
                    // closed and the result is still posted.
                    if (task.cancelled)
                    {
                        break;
                    }

                    long fileSize = (long) pdfFile.getSize();

                    // These pages are skipped without a progress update. The zero check also
                    // guards the division by pages below.
                    if (ref.get() == null || core.getPageCount(document) == 0) {
                        continue;
                    }

                    int pages = core.getPageCount(document);

                    try {

                        File file2 = new File(dir, i +  (task.settings.format() == Bitmap.CompressFormat.JPEG ? ".jpg" : ".png"));

                        // A continue inside this try still runs the finally, so existing,
                        // oversized or failed pages still report progress.
                        if (file2.exists())
                        {
                            continue;
                        }

                        // The average decides for the whole file: 50 MB over 4 pages is 12.5 MB
                        // per page, above 10,485,760 bytes, so every page is skipped.
                        long pageSize = fileSize / pages;

                        // Skip the page when the file averages more than 10 MB per page
                        if (pageSize > 1024 * 1024 * 10)
                        {
                           continue;
                        }

                        FileOutputStream fos = null;

                        Size size = core.getPageSize(document, i);

                        Bitmap bm = null;

                        if (size.getWidth() <= 0 || size.getHeight() <= 0) {
                            continue;
                        }

                        // The scratch buffer holds three bytes per pixel, so a 600 by 800 page
                        // needs 1,440,000 bytes. An OutOfMemoryError here reaches the outer catch
                        // and skips the page.
                        byte[] bytes = new byte[size.getWidth() * size.getHeight() * 3];

                        try {

                            if (bytes.length < size.getWidth() * size.getHeight() * 3) {
                                bytes = new byte[size.getWidth() * size.getHeight() * 3];
                            }
                        } catch (OutOfMemoryError e2) {
                            e2.printStackTrace();
                            continue;
                        }

                        try {
                            // The bitmap is RGB_565 at the page's reported size. Running out of
                            // memory while creating or rendering it skips the page.
                            bm = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.RGB_565);
                            core.openPage(document, i);
                            core.renderPageBitmap(document, bm, i, 0, 0, bm.getWidth(), bm.getHeight(), bytes);
                        } catch (OutOfMemoryError e2) {
                            e2.printStackTrace();
                            continue;
                        }

                        try {
                            fos = new FileOutputStream(file2);

                            // Format and quality come from the settings. A failed write is printed
                            // and the loop goes on, and the finally flushes and closes any opened
                            // stream.
                            bm.compress(task.settings.format(), task.settings.quality(), fos);

                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }finally {
                            if (fos != null)
                            {
                                try {
                                    fos.flush();
                                    fos.close();
                                } catch (IOException e3) {
                                    e3.printStackTrace();
                                }
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } finally {
                        // Progress reports the page index, not a count of finished pages, against
                        // the page count read this iteration.
                        task.updateProgress(i, pages);
                    }
                }

                // After the loop, whether finished or cancelled, the document is closed and
                // progress is set to 100. A TaskResultMessage with code 11 and the output folder
                // is then posted.
                core.closeDocument(document);
                task.updateProgress(100, pageCount);
                task.uiPoster.post(new TaskResultMessage(task, 11, dir));

            return;
        }
    }
}
