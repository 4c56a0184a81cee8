/*
 * Caches the container, title, subtitle and icon views of a pdf_item_folder row, which
 * FolderListAdapter inflates and fills in onBindViewHolder; the ids must exist in that layout or
 * the fields are null.
 */
package app.pdf.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.quavilio.simplepdfreader.R;

public final class FolderViewHolder extends RecyclerView.ViewHolder {
    public final RelativeLayout container;
    public final ImageView iconImage;
    public final TextView subtitleText;
    public final TextView titleText;

    public FolderViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.container);
        titleText = itemView.findViewById(R.id.title_text);
        subtitleText = itemView.findViewById(R.id.subtitle_text);
        iconImage = itemView.findViewById(R.id.icon_image);
    }
}
