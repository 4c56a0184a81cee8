/*
 * Lists Quote2.QuoteData entries as quote rows and passes each one to QuoteViewHolder.bind with
 * the OwnerHolder its click listeners need. The payload overload lets a change notice with a
 * payload refresh only part of the row. The plain overload passes null, which bind treats as a
 * full rebind.
 */
package app.pdf.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.model.Quote2;

public final class QuoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final OwnerHolder presenter;
    public final ArrayList<Quote2.QuoteData> items = new ArrayList<>();

    public QuoteAdapter(OwnerHolder presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((QuoteViewHolder) holder).bind((Quote2.QuoteData) items.get(position), presenter, null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        ((QuoteViewHolder) holder).bind((Quote2.QuoteData) items.get(position), presenter, payloads);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new QuoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quote_data, parent, false));
    }
}
