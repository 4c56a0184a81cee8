package app.pdf.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.recyclerview.widget.RecyclerView;

import ru.quavilio.simplepdfreader.R;

/**
 * Holds the search history row's title and container, looked up once when the row view is created.
 */
public final class SearchHistoryViewHolder extends RecyclerView.ViewHolder {

    public final LinearLayout container;
    public final TextView title;
    
    /**
     * The row layout must define folderTitle and folderContainer, since both are looked up by
     * those IDs.
     */
    public SearchHistoryViewHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.folderTitle);
        container = itemView.findViewById(R.id.folderContainer);
    }
}
