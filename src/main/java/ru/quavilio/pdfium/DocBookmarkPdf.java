/*
 * Bookmark entry that also keeps a native pointer value, passed in with the title and page index
 * at construction.
 */
package ru.quavilio.pdfium;

import ru.quavilio.pdfium.common.DocBookmark;

public class DocBookmarkPdf extends DocBookmark {
    private long nativePtr;

    public DocBookmarkPdf(String title, long pageIdx, long nativePtr) {
        super(title, pageIdx);
        this.nativePtr = nativePtr;
    }
}
