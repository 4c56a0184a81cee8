/*
 * Sends an existing PDF file to the Android print framework as is. onLayout reports a document
 * with an unknown page count, and onWrite copies the file's raw bytes into the descriptor the
 * framework supplies, then reports cancellation, failure or all pages written.
 */
package app.pdf.list;

import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public final class PdfPrintAdapter extends PrintDocumentAdapter {
    public final String filePath;
    public final String jobName;

    public PdfPrintAdapter(String filePath, String jobName) {
        this.filePath = filePath;
        this.jobName = jobName;
    }

    @Override
    public final void onLayout(PrintAttributes oldPrintAttributes, PrintAttributes newPrintAttributes, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
        if (cancellationSignal.isCanceled()) {
            layoutResultCallback.onLayoutCancelled();
        } else {
            PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(this.jobName);
            // 0 is CONTENT_TYPE_DOCUMENT and -1 is PAGE_COUNT_UNKNOWN, as the page count is never
            // read from the file.
            builder.setContentType(0).setPageCount(-1).build();
            // Reports the layout as changed only when the new attributes differ from the old ones.
            layoutResultCallback.onLayoutFinished(builder.build(), true ^ newPrintAttributes.equals(oldPrintAttributes));
        }
    }

    @Override
    public final void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            File file = new File(filePath);
            // Files.newInputStream needs API 26; older versions fall back to FileInputStream.
            if (Build.VERSION.SDK_INT >= 26) {
                inputStream = Files.newInputStream(file.toPath());
            } else {
                inputStream = new FileInputStream(file);
            }
            outputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            // Copies in 16 KiB chunks and checks cancellation after each read, so a cancel stops
            // the copy within one chunk.
            byte[] buffer = new byte[16384];
            while (true) {
                int read = inputStream.read(buffer);
                if (read < 0 || cancellationSignal.isCanceled()) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            if (cancellationSignal.isCanceled()) {
                writeResultCallback.onWriteCancelled();
            } else {
                // Reports ALL_PAGES whatever ranges were requested, since the whole file is
                // copied.
                writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, reports onWriteFailed with the exception
            // message, which may be null.
            writeResultCallback.onWriteFailed(e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
