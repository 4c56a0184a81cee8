/*
 * Caches the views of one outline row: the title, the one-based page, the arrow icon and a nested
 * RecyclerView for the row's children. BookmarkTreeAdapter sets the inner list's adapter and
 * visibility on each bind, and ExpandAnimationListener reads the arrow and list back through this
 * holder.
 */
package app.pdf.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;


import ru.quavilio.simplepdfreader.R;

public final class ExpandableBookmarkViewHolder extends RecyclerView.ViewHolder {

    public final LinearLayout itemLayout;
    public final RecyclerView childList;
    public final ImageView arrowIcon;
    public final TextView titleText, pageText;

    public ExpandableBookmarkViewHolder(@NonNull View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.expandableItemContainer);
        childList = itemView.findViewById(R.id.expandableItemList);
        arrowIcon = itemView.findViewById(R.id.alertToggler);
        titleText = itemView.findViewById(R.id.expandableItemText);
        pageText = itemView.findViewById(R.id.expandableItemPage);
    }
}
