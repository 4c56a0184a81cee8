/*
 * Caches the four views of a saved-bookmark row, looked up once when BookmarkAdapter inflates
 * item_bookmark, so binding only sets text and listeners.
 */
package app.pdf.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.recyclerview.widget.RecyclerView;

import ru.quavilio.simplepdfreader.R;

public final class BookmarkViewHolder extends RecyclerView.ViewHolder {

    public final TextView pageText, titleText;
    /**
     * Opens the bookmark's dialog; the container takes the jump-to-page tap.
     */
    public final View actionButton;
    public final LinearLayout itemContainer;

    public BookmarkViewHolder(@NonNull View itemView) {
        super(itemView);
        pageText = itemView.findViewById(R.id.bookmarkItemPageTV);
        titleText = itemView.findViewById(R.id.bookmarkItemTitleTV);
        itemContainer = itemView.findViewById(R.id.bookmarkItemContainer);
        actionButton = itemView.findViewById(R.id.alertTogglerBtn);
    }

}
