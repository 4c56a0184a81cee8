/*
 * Describes a PDF on disk: its path, byte size, file name, SHA-1 and a PdfFileMeta that holds the
 * page count and document metadata. The constructor fills path, size and file name from the file
 * system only. extractMetaData then computes the SHA-1, opens the document with Pdfium, stores the
 * page count and the sorted metadata, and writes a first-page JPEG preview into the app's previews
 * folder. extractPreview(Context) does only the preview step and relies on the page count stored
 * earlier. Equality and hashing use the path alone.
 */
package ru.quavilio.simplepdfreader.model;

import app.util.FileUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import ru.quavilio.pdfium.PdfiumCore;
import ru.quavilio.pdfium.common.ICore;
import ru.quavilio.pdfium.common.IDocument;
import ru.quavilio.pdfium.util.Size;

public class PdfFile3 implements Serializable {
    private static final long serialVersionUID = 1010L;

    /**
     * The only value equals and hashCode use, so changing it through setPath changes both.
     */
    private String path;
    /**
     * Set from File.length, which gives 0 for a missing file; it feeds the bytes-per-page limit in
     * the preview step.
     */
    private double size;
    private String sha1;
    private String filename;

    /**
     * The copy constructor shares this object instead of copying it, so a page count or metadata
     * set on a copy also appears on the original.
     */
    private final PdfFileMeta meta;

    public PdfFile3(String path) {
        this.path = path;
        this.size = new File(path).length();
        this.meta = new PdfFileMeta();

        // Takes the text after the last slash as the file name; e.g. "/sdcard/Docs/report.pdf"
        // gives "report.pdf". A path with no slash is used whole.
        if (this.path.lastIndexOf("/") != -1) {
            String fileName = null;
            try {
                fileName = this.path.substring(this.path.lastIndexOf("/") + 1);
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            if (fileName == null) {
                fileName = this.path;
            }
            this.filename = fileName;
        } else {
            this.filename = this.path;
        }
    }

    private PdfFile3(PdfFile3 file) {
        this.path = file.path;
        this.size = file.size;
        this.sha1 = file.sha1;
        this.filename = file.filename;
        this.meta = file.meta;
    }

    public static PdfFile3 copy(PdfFile3 file) {
        return new PdfFile3(file);
    }

    /**
     * Returns without writing when the stored page count is 0, the previews folder cannot be
     * created, a preview with this name already exists, the average bytes per page exceed 10 MiB,
     * or the first page reports a non-positive size.
     */
    private void extractPreview(Context context, ICore pdfiumCore, IDocument pdfDocument) {
        int pageNum = this.getMaxPages();
        if (pageNum == 0) {
            return;
        }

        File entityCacheDir = new File(context.getFilesDir(), "previews");
        if (!entityCacheDir.exists()) {
            if (!entityCacheDir.mkdirs()) {
                return;
            }
        }
        // The preview is named after the file name alone, so PDFs with the same name in different
        // folders map to one preview file.
        File previewFile = new File(entityCacheDir, new File(this.getPath()).getName());
        if (previewFile.exists()) {
            return;
        }

        // Average size per page; e.g. a 50 MiB file with 4 pages gives 12.5 MiB and is skipped. A
        // page count still at -1 makes the quotient negative, so the check passes.
        if (this.size / pageNum > 10*1024*1024) {
            return;
        }

        Size pageSize = pdfiumCore.getPageSize(pdfDocument, 0);
        if (pageSize.getWidth() <= 0 || pageSize.getHeight() <= 0) {
            return;
        }

        int previewWidth, previewHeight;
        previewWidth = pageSize.getWidth();
        previewHeight = pageSize.getHeight();
        // Each side at or above 512 is halved once on its own, and then both sides are halved
        // together until both are below 512. For example, 1224x1584 becomes 612x792 and then
        // 306x396, while 400x800 becomes 400x400 because only the height is halved.
        if (pageSize.getWidth() >= 512) {
            previewWidth = pageSize.getWidth()/2;
        }
        if (pageSize.getHeight() >= 512) {
            previewHeight = pageSize.getHeight()/2;
        }

        while (previewWidth >= 512 || previewHeight >= 512 ) {
            previewWidth = previewWidth/2;
            previewHeight = previewHeight/2;
        }

        try {
            Bitmap previewImage = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.RGB_565);
            pdfiumCore.openPage(pdfDocument, 0);
            pdfiumCore.renderPageBitmap(pdfDocument, previewImage, 0, 0, 0, previewImage.getWidth(), previewImage.getHeight(), null);

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(previewFile);
                previewImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (OutOfMemoryError oomError) {
            return;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PdfFile3 pdfFile) {
            return Objects.equals(this.path, pdfFile.getPath());
        }
        return false;
    }

    /**
     * The SHA-1 is stored first, so it is kept even if Pdfium fails later. The page count must be
     * set before extractPreview runs, because the preview step reads it. Keys are sorted so the
     * metadata order stays stable. Every Throwable is printed and swallowed, and the document is
     * closed whenever it was opened.
     */
    public void extractMetaData(Context context) {
        File bookFile = new File(this.path);
        this.sha1 = FileUtils.sha1OfFile(bookFile);

        ICore pdfiumCore = new PdfiumCore(context);
        IDocument pdfDocument = null;
        try {
            File file = new File(path);
            ParcelFileDescriptor pdfFd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfDocument = pdfiumCore.newDocument(file.getAbsolutePath(), Uri.fromFile(file), pdfFd, "");

            int maxPages = pdfiumCore.getPageCount(pdfDocument);
            this.setMaxPages(maxPages);

            ArrayList<PdfMetaData> metaData = new ArrayList<>();
            ArrayList<String> allMetaKeys = new ArrayList<>(pdfiumCore.getMetaAllKeys(pdfDocument));
            Collections.sort(allMetaKeys);
            for (String key : allMetaKeys) {
                String metaText = pdfiumCore.getMetaText(pdfDocument, key);
                metaData.add(new PdfMetaData(key, metaText));
            }
            this.setMetaData(metaData);

            extractPreview(context, pdfiumCore, pdfDocument);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument);
            }
        }
    }

    /**
     * Opens its own document just for the preview and does not set the page count, so the preview
     * step uses whatever an earlier extractMetaData stored, or -1.
     */
    public void extractPreview(Context context) {
        ICore pdfiumCore = new PdfiumCore(context);
        IDocument pdfDocument = null;
        try {
            File file = new File(path);
            ParcelFileDescriptor pdfFd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfDocument = pdfiumCore.newDocument(file.getAbsolutePath(), Uri.fromFile(file), pdfFd, "");

            extractPreview(context, pdfiumCore, pdfDocument);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument);
            }
        }
    }

    public String getAuthor() {
        return this.meta.getAuthor();
    }

    public String getFilename() {
        return this.filename;
    }

    public int getMaxPages() {
        return this.meta.getMaxPages();
    }

    public List<PdfMetaData> getMetaData() {
        return this.meta.getMetaData();
    }

    public Date getModifiedDate() {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return new Date(file.lastModified());
    }

    /**
     * Reads the file's time on each call and formats it as day-month-year with dashes in the
     * default locale; returns null when the file is missing.
     */
    public String getModifiedDateString() {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Date lastModifiedDate = new Date(file.lastModified());
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(lastModifiedDate);
    }

    public String getName() {
        return this.meta.getName();
    }

    public String getPath() {
        return this.path;
    }

    public String getSha1() {
        return this.sha1;
    }

    public double getSize() {
        return this.size;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path);
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setMaxPages(int maxPages) {
        this.meta.setMaxPages(maxPages);
    }

    public void setMetaData(List<PdfMetaData> metaData) {
        this.meta.setMetaData(metaData);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void updateMetaData(PdfMetaData newPdfMetaData) {
        this.meta.updateMetaData(newPdfMetaData);
    }

    /**
     * The page count is -1 and the metadata null until they are set, and the getters return them
     * unchanged.
     */
    public static class PdfFileMeta implements Serializable {
        private static final long serialVersionUID = 1011L;

        private List<PdfMetaData> metaData = null;
        private int maxPages = -1;

        /**
         * Scans a copy of the list for the first non-null entry whose key is "Author" and returns
         * its value; returns null when no metadata was set or the key is absent. getName does the
         * same for "Title".
         */
        public String getAuthor() {
            if (this.metaData == null) {
                return null;
            }
            String author = null;
            for (PdfMetaData metaData : new ArrayList<>(this.metaData)) {
                if (metaData != null) {
                    if (metaData.getKey().equals("Author")) {
                        author = metaData.getValue();
                        break;
                    }
                }
            }
            return author;
        }

        public int getMaxPages() {
            return maxPages;
        }

        public List<PdfMetaData> getMetaData() {
            return metaData;
        }

        public String getName() {
            if (this.metaData == null) {
                return null;
            }
            String title = null;
            for (PdfMetaData metaData : new ArrayList<>(this.metaData)) {
                if (metaData != null) {
                    if (metaData.getKey().equals("Title")) {
                        title = metaData.getValue();
                        break;
                    }
                }
            }
            return title;
        }

        public void setMaxPages(int maxPages) {
            this.maxPages = maxPages;
        }

        /**
         * Copies the given entries into its own list and reuses that list after the first call, so
         * later changes to the caller's list do not show up here.
         */
        public void setMetaData(List<PdfMetaData> metaData) {
            if (this.metaData == null) {
                this.metaData = new ArrayList<>();
            } else {
                this.metaData.clear();
            }
            this.metaData.addAll(metaData);
        }

        /**
         * Replaces the first entry equal to newMeta under PdfMetaData.equals; does nothing when
         * metadata was never set or no entry matches.
         */
        public void updateMetaData(PdfMetaData newMeta) {
            if (this.metaData != null && this.metaData.contains(newMeta)) {
                this.metaData.set(this.metaData.indexOf(newMeta), newMeta);
            }
        }
    }
}
