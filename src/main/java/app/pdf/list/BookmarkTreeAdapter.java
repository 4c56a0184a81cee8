/*
 * Renders a document outline as a tree of nested RecyclerViews. Each row shows one DocBookmark,
 * and a bookmark with children gets its own BookmarkTreeAdapter on the row's inner list. The nodes
 * list runs parallel to bookmarks, index for index, and holds each row's expanded flag and child
 * adapter. The list constructor fills it recursively through buildNodes. A row tap uses
 * RowClickListener action 1 to jump to the bookmark, an arrow tap goes through
 * ToolbarClickListener and the shared ExpandToggle, and collapseAll and expandAll walk the whole
 * subtree.
 */
package app.pdf.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.ActionListener;
import app.listeners.ToolbarClickListener;

import ru.quavilio.pdfium.common.DocBookmark;
import ru.quavilio.simplepdfreader.R;

public final class BookmarkTreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw lists: bookmarks holds DocBookmark and nodes holds the ExpandableNode at the same index.
     */
    public final ArrayList bookmarks;
    public final ArrayList nodes;
    public final ActionListener listener;

    public final ExpandToggle toggler;

    public BookmarkTreeAdapter(ActionListener listener) {
        this.listener = listener;
        bookmarks = new ArrayList();
        nodes = new ArrayList();
        // The empty constructor gives its toggler mode 0, which skips NO_POSITION; the list
        // constructor below uses mode 1.
        toggler = new ExpandToggle(this, 0);
    }

    /**
     * Copies the given list and builds every level of child adapters at once, before the toggler
     * is created.
     */
    public BookmarkTreeAdapter(List bookmarks, ActionListener listener) {
        this.listener = listener;
        this.bookmarks = new ArrayList(bookmarks);
        nodes = new ArrayList();
        buildNodes();
        toggler = new ExpandToggle(this, 1);
    }

    @Override
    public int getItemCount() {
        // Counts bookmarks, not nodes; after buildNodes has run, both lists have the same size.
        return bookmarks.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ExpandableBookmarkViewHolder viewHolder = (ExpandableBookmarkViewHolder) holder;

        DocBookmark bookmark = (DocBookmark) bookmarks.get(position);
        ExpandableNode node = (ExpandableNode) nodes.get(position);

        viewHolder.titleText.setText(bookmark.getTitle());
        viewHolder.pageText.setText(String.valueOf(bookmark.getPageIdx() + 1));

        viewHolder.itemLayout.setOnClickListener(new RowClickListener(listener, 1, bookmark));
        // A leaf sets no adapter, so a recycled holder drops the children of its earlier row.
        viewHolder.childList.setAdapter(node.childAdapter);

        // The arrow shows only when the row has a child adapter; INVISIBLE keeps its space in the
        // layout for leaf rows.
        viewHolder.arrowIcon.setVisibility(viewHolder.childList.getAdapter() != null ? View.VISIBLE : View.INVISIBLE);
        viewHolder.arrowIcon.setImageDrawable(ResourcesCompat.getDrawable(viewHolder.itemLayout.getResources(), node.expanded ? R.drawable.ic_arrow_down_rounded : R.drawable.ic_arrow_right_rounded, viewHolder.itemLayout.getContext().getTheme()));

        // The child list is shown only for a node that has children and is marked expanded, so a
        // rebind restores the state kept in nodes.
        viewHolder.childList.setVisibility(viewHolder.childList.getAdapter() != null && node.expanded ? View.VISIBLE : View.GONE);
        viewHolder.arrowIcon.setOnClickListener(new ToolbarClickListener(viewHolder, toggler));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ExpandableBookmarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expandable_bookmark, parent, false));
    }

    /**
     * Appends one node per bookmark, in order. A bookmark with a non-empty children list gets a
     * child adapter whose constructor runs buildNodes for the next level. It expects an empty
     * nodes list, because a second call would append a second set.
     */
    public void buildNodes() {
        // Deeply nested outlines may overflow the stack; nesting stops there
        try {
            for (int i = 0; i < bookmarks.size(); i++) {
                DocBookmark bookmark = (DocBookmark) bookmarks.get(i);
                BookmarkTreeAdapter childAdapter = null;

                if (bookmark.getChildren() != null && !bookmark.getChildren().isEmpty()) {
                    childAdapter = new BookmarkTreeAdapter(bookmark.getChildren(), listener);
                }

                nodes.add(new ExpandableNode(childAdapter));
            }
        } catch (StackOverflowError e) {
            // The entries left get leaf nodes, so every bookmark keeps its node
            while (nodes.size() < bookmarks.size()) {
                // Example: with 5 bookmarks and an overflow while building the third, nodes holds
                // 2 and this loop adds 3 leaves.
                nodes.add(new ExpandableNode(null));
            }
        }
    }

    /**
     * Clears every flag and recurses into the child adapters before notifying, so each level
     * redraws with right arrows and hidden child lists.
     */
    public void collapseAll() {
        for (ExpandableNode node : (ArrayList<ExpandableNode>) nodes) {
            node.expanded = false;
            if (node.childAdapter != null) {
                node.childAdapter.collapseAll();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Mirrors collapseAll: every node at every level is marked expanded, and each adapter notifies
     * its own list.
     */
    public void expandAll() {
        for (ExpandableNode node : (ArrayList<ExpandableNode>) nodes) {
            node.expanded = true;
            if (node.childAdapter != null) {
                node.childAdapter.expandAll();
            }
        }
        notifyDataSetChanged();
    }

}
