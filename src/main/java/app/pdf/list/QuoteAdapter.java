package app.pdf.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import r0.W_2;
import r0.z_2;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.model.Quote2;

/**
 * Adapter over a raw list that must hold only Quote2.QuoteData; the count comes straight from
 * items.
 */
public final class QuoteAdapter extends z_2 {

    public final OwnerHolder presenter;
    public final ArrayList items = new ArrayList();

    public QuoteAdapter(OwnerHolder presenter) {
        this.presenter = presenter;
    }

    @Override
    public int a() {
        return items.size();
    }

    @Override
    public void i(@NonNull W_2 holder, int position) {
        ((QuoteViewHolder) holder).bind((Quote2.QuoteData) items.get(position), presenter, null);
    }

    /**
     * Payload-aware bind; QuoteViewHolder treats an empty payload list as a full bind.
     */
    @Override
    public void j(@NonNull W_2 holder, int position, @NonNull List payloads) {
        ((QuoteViewHolder) holder).bind((Quote2.QuoteData) items.get(position), presenter, payloads);
    }

    @NonNull
    @Override
    public W_2 k(@NonNull ViewGroup parent, int viewType) {
        return new QuoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quote_data, parent, false));
    }
}
