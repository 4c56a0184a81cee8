/*
 * Shows three fixed sections in order 0, 1, 2, each a NestedListHolder around its own nested
 * adapter. The three nested adapters are built once and the same instance is handed over on every
 * bind, so their contents survive rebinding. Partial binds forward payloads so a holder can
 * refresh its empty state without reattaching its adapter.
 */
package app.pdf.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.dispatch.ActionListener;
import ru.quavilio.simplepdfreader.customview.listeners.ViewerHolder;

import ru.quavilio.simplepdfreader.R;

/** Adapter that shows three sections, each with its own nested list. */
public final class SectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	public final ViewerHolder viewerHolder;
	public final BookmarkTreeAdapter listAdapter;
	public final QuoteAdapter quoteAdapter;
	public final BookmarkAdapter bookmarkAdapter;
	/**
	 * Maps each row position to a section type; holds boxed Integers, unboxed on read.
	 */
	public final IntList sectionOrder;
	
	public SectionsAdapter(ViewerHolder dialog) {
		IntList types = new IntList();
		types.add(0);
		types.add(1);
		types.add(2);
		sectionOrder = types;
		
		this.viewerHolder = dialog;
		
		// The BookmarkTreeAdapter for section 0 reports through an ActionListener with code 2 and
		// the ViewerHolder.
		listAdapter = new BookmarkTreeAdapter(new ActionListener(2, dialog));
		// The quote and bookmark adapters each get a reference back to this adapter.
		quoteAdapter = new QuoteAdapter(new OwnerHolder(this));
		bookmarkAdapter = new BookmarkAdapter(new OwnerRefHolder(this));
	}
	
	@Override
	public int getItemCount() {
		return sectionOrder.size();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		NestedListHolder holder = (NestedListHolder) viewHolder;
		int sectionType = (Integer) sectionOrder.get(position);
		
		// Type 1 shows the bookmarks and type 2 the quotes.
		switch (sectionType) {
			case 1:
				holder.bind(sectionType, bookmarkAdapter, null);
				break;
			case 2:
				holder.bind(sectionType, quoteAdapter, null);
				break;
			// Any type other than 1 or 2, here only 0, uses the BookmarkTreeAdapter.
			default:
				holder.bind(sectionType, listAdapter, null);
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
		NestedListHolder holder = (NestedListHolder) viewHolder;
		int sectionType = (Integer) sectionOrder.get(position);
		
		switch (sectionType) {
			case 1:
				holder.bind(sectionType, bookmarkAdapter, payloads);
				break;
			case 2:
				holder.bind(sectionType, quoteAdapter, payloads);
				break;
			default:
				holder.bind(sectionType, listAdapter, payloads);
		}
	}
	
	/**
	 * Every section uses the same layout, so no view types are needed.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.viewer_section, parent, false);
		return new NestedListHolder(v);
	}
}
