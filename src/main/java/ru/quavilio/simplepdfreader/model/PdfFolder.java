/*
 * Groups PdfFile3 entries under one directory name and path, and keeps the children free of
 * duplicates and sorted by file name without regard to case. Equality and hashing use the name and
 * path, not the children.
 */
package ru.quavilio.simplepdfreader.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class PdfFolder implements Serializable {
    private static final long serialVersionUID = 789471184L;

    private final String dirName;
    private final String dirPath;

    private final List<PdfFile3> children;

    public PdfFolder(String dirName, String dirPath) {
        this.dirName = dirName;
        this.dirPath = dirPath;
        this.children = new ArrayList<>();
    }

    /**
     * Orders file names without regard to case; e.g. "apple.pdf" sorts before "Banana.pdf".
     */
    public static int compareByFilename(PdfFile3 pdf1, PdfFile3 pdf2) {
        return compareIgnoringCase(pdf1, pdf2);
    }

    private static int compareIgnoringCase(PdfFile3 pdf1, PdfFile3 pdf2) {
        return pdf1.getFilename().compareToIgnoreCase(pdf2.getFilename());
    }

    private void sort() {
        Collections.sort(this.children, PdfFolder::compareByFilename);
    }

    /**
     * Duplicates are found with PdfFile3.equals, which compares paths; each file that is added
     * re-sorts the whole list.
     */
    public void add(PdfFile3 pdf) {
        if (children.contains(pdf)) {
            return;
        }
        this.children.add(pdf);
        this.sort();
    }

    /**
     * Checks each file against the list as it grows, so repeats within the argument are dropped
     * too; the list is sorted once at the end.
     */
    public void addAll(List<PdfFile3> pdfs) {
        for (PdfFile3 pdf : pdfs) {
            if (children.contains(pdf)) {
                continue;
            }
            this.children.add(pdf);
        }
        this.sort();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PdfFolder folder) {
            if (this.dirName.equals(folder.dirName) && this.dirPath.equals(folder.dirPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list; adding to it directly skips both the duplicate check and the sort.
     */
    public List<PdfFile3> getChildren() {
        return children;
    }

    public String getDirName() {
        return dirName;
    }

    public String getDirPath() {
        return dirPath;
    }

    public Date getModifiedDate() {
        File file = new File(dirPath);
        if (!file.exists()) {
            return null;
        }
        return new Date(file.lastModified());
    }

    /**
     * Returns 0 when the path does not exist; otherwise returns File.length of the directory path
     * itself, not a sum over its children.
     */
    public double getSize() {
        File file = new File(dirPath);
        if (!file.exists()) {
            return 0;
        }
        return file.length();
    }

    @Override
    public int hashCode() {
        return Objects.hash(dirName, dirPath);
    }
}
