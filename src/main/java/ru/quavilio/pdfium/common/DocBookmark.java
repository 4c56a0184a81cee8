/*
 * Node in a bookmark tree that holds a title, a page index and a child list. getChildren returns
 * the live list, so callers add children through it, and hasChildren checks whether that list is
 * non-empty.
 */
package ru.quavilio.pdfium.common;

import java.util.ArrayList;
import java.util.List;

public class DocBookmark  {
    private List<DocBookmark> children = new ArrayList<>();
    private long pageIdx;
    private String title;

    public DocBookmark(String title, long pageIdx) {
        this.title = title;
        this.pageIdx = pageIdx;
    }

    public List<DocBookmark> getChildren() {
        return this.children;
    }

    public long getPageIdx() {
        return this.pageIdx;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean hasChildren() {
        return !this.children.isEmpty();
    }
}
