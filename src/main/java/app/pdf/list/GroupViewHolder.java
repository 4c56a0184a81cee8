/*
 * Caches the container, title and note views of a quote-group row, found once by id so binding
 * code uses the fields directly.
 */
package app.pdf.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.recyclerview.widget.RecyclerView;

import ru.quavilio.simplepdfreader.R;

public final class GroupViewHolder extends RecyclerView.ViewHolder {

    public final LinearLayout container;
    public final TextView title, note;

    public GroupViewHolder(@NonNull View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.itemQuoteGroupContainer);
        title = itemView.findViewById(R.id.itemQuoteGroupTitle);
        note = itemView.findViewById(R.id.itemQuoteGroupNote);
    }
}
