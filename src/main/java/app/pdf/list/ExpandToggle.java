/*
 * Writes a row's expanded flag into the matching ExpandableNode of its adapter. Mode 0 ignores
 * RecyclerView.NO_POSITION, the -1 a holder returns when it has no position. Any other mode writes
 * at the given position without that check.
 */
package app.pdf.list;

import androidx.recyclerview.widget.RecyclerView;

public final class ExpandToggle {

    public final int mode;
    public final BookmarkTreeAdapter adapter;
    
    public ExpandToggle(BookmarkTreeAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    public void setExpanded(int position, boolean flag) {
        switch (mode) {
            case 0:
                if (position != RecyclerView.NO_POSITION) {
                    try {
                        ((ExpandableNode) adapter.nodes.get(position)).expanded = flag;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                ((ExpandableNode) adapter.nodes.get(position)).expanded = flag;
                break;
        }
    }
}
