/*
 * Describes a PDF by its path, its URI, its byte length, a sha1 value taken from the file, and
 * document metadata read through Pdfium when the object is built. The constructor does all disk
 * and parser work up front, and afterwards only the modified-date getters touch the file again.
 * Identity rests only on sha1, so the same content at two paths counts as one file. Metadata lives
 * in a mutable nested Meta that copies share.
 */
package ru.quavilio.simplepdfreader.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import f5.b_2;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.quavilio.pdfium.PdfiumCore;
import ru.quavilio.pdfium.common.DocMetaPdf;
import ru.quavilio.pdfium.common.ICore;
import ru.quavilio.pdfium.common.IDocument;

import x4.c_2;

public class PdfFile2 implements Serializable {
    static final long serialVersionUID = 1001;

    private final String filename;
    private final String path;
    private final double size;
    private final String sha1;
    /**
     * Kept as a string because Uri is Parcelable but not Serializable, and getUri parses it again
     * on each call.
     */
    private final String uri;
    private final Meta meta;

    public PdfFile2(@NonNull Context context, @NonNull Uri uri, String path) {
        this.uri = uri.toString();
        this.path = path;
        File file = new File(path);
        size = file.length();
        sha1 = b_2.b(file);

        meta = new Meta();

        String name = null;
        String author = null;
        // Stays at -1 when the document cannot be opened or read.
        int pages = -1;
        ICore core = new PdfiumCore(context);
        IDocument document = null;
        // Any Throwable, including native or parser errors, is only logged, which leaves title and
        // author null and pages at -1 instead of failing construction.
        try {
            document = new c_2(uri).a(context, core, "");
            DocMetaPdf docMetaPdf = (DocMetaPdf) core.getDocumentMeta(document);
            author = docMetaPdf.getAuthor();
            name = docMetaPdf.getTitle();
            pages = core.getPageCount(document);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // The document is closed only if it was assigned, so a failure before assignment never
            // leads to closing a null document.
            if (document != null) {
                core.closeDocument(document);
            }
        }

        // get filename
        String filename = null;
        // The name is the text after the last slash, e.g. "/sdcard/Docs/a.pdf" gives "a.pdf". A
        // path ending in a slash gives an empty name, and a path with no slash is used whole.
        if (this.path.lastIndexOf("/") != -1) {
            try {
                filename = this.path.substring(this.path.lastIndexOf("/") + 1);
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            this.filename = filename != null ? filename : this.path;
        } else {
            this.filename = this.path;
        }

        meta.setName(name);
        meta.setAuthor(author);
        meta.setMaxPages(pages);
    }

    /**
     * This is a shallow copy: the Meta object is shared, so setAuthor or setMaxPages on a copy
     * also changes the original.
     */
    PdfFile2(PdfFile2 file) {
        uri = file.uri;
        path = file.path;
        size = file.size;
        sha1 = file.sha1;
        filename = file.filename;
        meta = file.meta;
    }

    public static PdfFile2 copy(PdfFile2 pdfFile) {
        return new PdfFile2(pdfFile);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PdfFile2)) {
            return false;
        }

        PdfFile2 that = (PdfFile2) obj;
        // The comparison is null-safe, so two objects whose sha1 is null are equal.
        return ObjectsCompat.equals(this.sha1, that.getSha1());
    }

    public String getAuthor() {
        return meta.getAuthor();
    }

    public String getFilename() {
        return this.filename;
    }

    public int getMaxPages() {
        return meta.getMaxPages();
    }

    @Nullable
    public Date getModifiedDate() {
        File file = new File(path);
        // Returns null for a missing file, unlike PdfFile.getModified.
        if (!file.exists()) return null;
        return new Date(file.lastModified());
    }

    @Nullable
    public String getModifiedDateString() {
        File file = new File(path);
        if (!file.exists()) return null;
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(file.lastModified()));
    }

    public String getName() {
        String name = meta.getName();
        // Falls back to the filename when the title is null, empty or exactly "untitled". The
        // match is case-sensitive, so "Untitled" is returned as is.
        if (!TextUtils.isEmpty(name) && (name == null || !name.equals("untitled"))) {
            return name;
        }
        return getFilename();
    }

    public String getPath() {
        return this.path;
    }

    public String getSha1() {
        return sha1;
    }

    public double getSize() {
        return this.size;
    }

    public Uri getUri() {
        return Uri.parse(uri);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(sha1);
    }

    public void setAuthor(String author) {
        meta.setAuthor(author);
    }

    public void setMaxPages(int maxPages) {
        meta.setMaxPages(maxPages);
    }

    /**
     * Holds title, author and page count, where -1 pages means unknown.
     */
    public static class Meta implements Serializable {
        static final long serialVersionUID = 1008;

        private String name = null;
        private String author = null;
        private int maxPages = -1;

        Meta() {
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            // Uses getClass, so a subclass instance never equals a plain Meta.
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            Meta that = (Meta) obj;

            return that.maxPages == this.maxPages && ObjectsCompat.equals(name, that.name) && ObjectsCompat.equals(author, that.author);
        }

        public String getAuthor() {
            return author;
        }

        public int getMaxPages() {
            return maxPages;
        }

        public String getName() {
            return name;
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(name, author, maxPages);
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setMaxPages(int maxPages) {
            this.maxPages = maxPages;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
