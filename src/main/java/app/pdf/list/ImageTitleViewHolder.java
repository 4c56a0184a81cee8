/*
 * Caches a row's title text and icon view, looked up once by id when the row view is inflated.
 */
package app.pdf.list;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.recyclerview.widget.RecyclerView;

import ru.quavilio.simplepdfreader.R;

public final class ImageTitleViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleText;
    /**
     * Typed as View, so only View methods reach it without a cast.
     */
    public final View iconView;
    
    public ImageTitleViewHolder(@NonNull View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.imageItemTitleText);
        iconView = itemView.findViewById(R.id.imageItemIconImage);
    }
}
