/*
 * Holds a page number and an index that starts at -1.
 */
package ru.quavilio.pdfviewer;

public final class PageTarget {
    public int page;
    public int index = -1;
}
