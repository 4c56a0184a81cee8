/*
 * Shows the user's saved bookmarks as rows, each bound from a Bookmark2.BookmarkData in items. A
 * row tap goes through RowClickListener action 0 to jump the viewer to that page, and the action
 * button opens DialogClickListener action 1 for the same entry. There is no setter: items is
 * public, and any change to it needs a matching notify call before the list redraws.
 */
package app.pdf.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.DialogClickListener;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.model.Bookmark2;

public final class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to every row listener; RowClickListener reaches the viewer through it.
     */
    public final OwnerRefHolder presenter;
    public final ArrayList<Bookmark2.BookmarkData> items = new ArrayList<>();

    public BookmarkAdapter(OwnerRefHolder presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BookmarkViewHolder viewHolder = (BookmarkViewHolder) holder;
        Bookmark2.BookmarkData data = (Bookmark2.BookmarkData) items.get(position);

        viewHolder.titleText.setText(data.getBookmarkName());
        // Pages are stored zero-based, so page index 0 shows as "1".
        viewHolder.pageText.setText(String.valueOf(data.getPageNum() + 1));

        viewHolder.itemContainer.setOnClickListener(new RowClickListener(presenter, 0, data));
        viewHolder.actionButton.setOnClickListener(new DialogClickListener(viewHolder, presenter, data, 1));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookmarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookmark, parent, false));
    }
}
