/*
 * Holds a PDF's file name and path plus its byte length, which is read once when the object is
 * built, while the modified date is read from disk on each call. Equality needs all three values
 * to match, and the hash uses only name and path, so equal objects still hash alike.
 */
package ru.quavilio.simplepdfreader.model;

import android.os.Build;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class PdfFile implements Serializable {
    static final long serialVersionUID = 1478571184;

    private final String filename;
    private final String path;
    /**
     * Set from File.length(), which gives 0 for a missing file, and not updated if the file later
     * changes on disk.
     */
    private final double size;

	public PdfFile(String filename, String path) {
        this.filename = filename;
        this.path = path;
        this.size = new File(path).length();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PdfFile)) {
            return false;
        }

        PdfFile that = (PdfFile) obj;
        return this.size == that.size && this.filename.equals(that.filename) && this.path.equals(that.path);
    }

    public String getFilename() {
        return this.filename;
    }

    public String getModified() {
        File file = new File(path);
        // A missing file has lastModified 0, so this formats the epoch date rather than failing.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(file.lastModified()));
    }

	public String getPath() {
		return this.path;
	}

	public double getSize() {
		return this.size;
	}

    @Override
    public int hashCode() {
        int jdkVersion = Build.VERSION.SDK_INT;
        if (jdkVersion >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(filename, path);
        } else {
            return filename.hashCode() + path.hashCode();
        }
    }
}
