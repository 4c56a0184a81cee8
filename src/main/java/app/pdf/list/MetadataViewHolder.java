/*
 * Shows one key/value pair of PDF metadata and forwards row taps through RowClickListener with the
 * given ActionListener. bind does a full bind when payloads is null or empty, otherwise a partial
 * one.
 */
package app.pdf.list;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.ActionListener;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.model.PdfMetaData;

public final class MetadataViewHolder extends RecyclerView.ViewHolder {
    public final View container;
    public final TextView valueText;
    public final TextView keyText;

    public MetadataViewHolder(View itemView) {
        super(itemView);
        this.container = itemView.findViewById(R.id.container);
        keyText = itemView.findViewById(R.id.key_text);
        valueText = itemView.findViewById(R.id.value_text);
    }

    public final void bind(PdfMetaData metaData, ActionListener actionListener, List payloads) {
        // On a partial bind only the value text changes, once per "UPDATE_ITEM" payload; the key
        // and click listener from the last full bind stay, and other payloads are ignored.
        if (payloads != null && !payloads.isEmpty()) {
            for (Object payload : payloads) {
                if (payload.equals("UPDATE_ITEM")) {
                    valueText.setText(metaData.getValue());
                }
            }
        } else {
            String key = metaData.getKey();
            keyText.setText(key);
            valueText.setText(metaData.getValue());
            // Variant 3 of RowClickListener is used for metadata rows.
            RowClickListener clickListener = new RowClickListener(actionListener, 3, metaData);
            container.setOnClickListener(clickListener);
        }
    }
}
