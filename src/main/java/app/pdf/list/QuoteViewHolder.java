/*
 * Binds one quote row: the quote text, an optional note block, a tap that jumps to the quote's
 * page and a menu button that opens the quote's dialog through DialogClickListener action 4. A
 * non-empty payload list skips everything except the note, so a note edit redraws without
 * resetting the text or listeners.
 */
package app.pdf.list;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.DialogClickListener;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.model.Quote2;

public final class QuoteViewHolder extends RecyclerView.ViewHolder {

    public final LinearLayout noteContainer, quoteContainer;
    public final View menuButton;
    public final TextView quoteText, noteText;

    public QuoteViewHolder(@NonNull View itemView) {
        super(itemView);
        quoteText = itemView.findViewById(R.id.quoteText);
        quoteContainer = itemView.findViewById(R.id.itemQuoteContainer);
        menuButton = itemView.findViewById(R.id.itemQuoteMenu);
        noteContainer = itemView.findViewById(R.id.itemQuoteNoteContainer);
        noteText = itemView.findViewById(R.id.itemQuoteNote);
    }

    /**
     * A null or empty payloads list means a full bind, which replaces both listeners so a recycled
     * holder never keeps another quote's data.
     */
    public void bind(Quote2.QuoteData data, OwnerHolder presenter, List<Object> payloads) {
        // Partial rebind: only the note is refreshed for "UPDATE_NOTE" payloads
        if (payloads != null && !payloads.isEmpty()) {
            for (Object payload : payloads) {
                if (payload.equals("UPDATE_NOTE")) {
                    bindNote(data);
                }
            }
            // Returns even when no payload matched, leaving the row unchanged.
            return;
        }

        bindNote(data);

        quoteText.setText(data.getQuote());

        // Action 6 on RowClickListener jumps the viewer to the quote's page.
        quoteContainer.setOnClickListener(new RowClickListener(presenter, 6, data));

        menuButton.setOnClickListener(new DialogClickListener(this, presenter, data, 4));
    }

    public void bindNote(Quote2.QuoteData data) {
        // A null or empty note hides the whole block. Both branches set visibility because a
        // recycled row may arrive in the other state.
        if (TextUtils.isEmpty(data.getNote())) {
            noteContainer.setVisibility(View.GONE);
        } else {
            noteContainer.setVisibility(View.VISIBLE);
            noteText.setText(data.getNote());
        }
    }
}
