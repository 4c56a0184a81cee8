/*
 * Per-row tree state: the child adapter, which is null for a leaf, and an expanded flag that
 * starts false.
 */
package app.pdf.list;

public final class ExpandableNode {

    public final BookmarkTreeAdapter childAdapter;
    public boolean expanded = false;

    public ExpandableNode(BookmarkTreeAdapter childAdapter) {
        this.childAdapter = childAdapter;
    }
}
