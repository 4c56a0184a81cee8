/*
 * Describes one search hit: its page, its bounds, the text before and after it, and a selection
 * flag that starts false.
 */
package ru.quavilio.pdfium.common;

import android.graphics.RectF;

public class DocFindWord {
    private RectF bounds;
    private int pageIndex;
    private boolean select;
    private String wordAfter;
    private String wordBefore;

    public DocFindWord(int iPageIndex, RectF bounds, String wordBefore, String wordAfter) {
        this.pageIndex = iPageIndex;
        // sort() reorders the caller's RectF in place so that left <= right and top <= bottom; a
        // null value is stored as is.
        if (bounds != null) {
            bounds.sort();
        }
        this.bounds = bounds;
        this.wordBefore = wordBefore;
        this.wordAfter = wordAfter;
    }

    public RectF getBounds() {
        return this.bounds;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public String getWordAfter() {
        return this.wordAfter;
    }

    public String getWordBefore() {
        return this.wordBefore;
    }

    public boolean isSelected() {
        return this.select;
    }

    public void setSelected(boolean select) {
        this.select = select;
    }
}
