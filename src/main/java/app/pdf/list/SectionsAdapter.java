package app.pdf.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.dispatch.ActionListener;
import app.listeners2.ViewerHolder;
import r0.W_2;

/** Adapter that shows three sections, each with its own nested list. */
public final class SectionsAdapter extends r0.z_2 {
	
	public final ViewerHolder callback;
	public final BookmarkTreeAdapter listAdapter;
	public final QuoteAdapter searchAdapter;
	public final BookmarkAdapter resultsAdapter;
	public final IntList sectionOrder;
	
	/**
	 * Sections come in the order 0, 1, 2; sectionOrder maps each position to a section type.
	 */
	public SectionsAdapter(ViewerHolder dialog) {
		IntList types = new IntList();
		types.add(0);
		types.add(1);
		types.add(2);
		sectionOrder = types;
		
		this.callback = dialog;
		
		// The nested adapters are built once and reused across rebinds, so their contents survive
		// the outer list refreshing.
		listAdapter = new BookmarkTreeAdapter(new ActionListener(2, dialog));
		searchAdapter = new QuoteAdapter(new OwnerHolder(this));
		resultsAdapter = new BookmarkAdapter(new OwnerRefHolder(this));
	}
	
	@Override
	public int a() {
		return sectionOrder.size();
	}
	
	@Override
	public void i(W_2 viewHolder, int position) {
		NestedListHolder holder = (NestedListHolder) viewHolder;
		int sectionType = (Integer) sectionOrder.get(position);
		
		// Type 1 shows resultsAdapter and type 2 searchAdapter, though the field names suggest the
		// reverse; the switch decides.
		switch (sectionType) {
			case 1:
				holder.bind(sectionType, resultsAdapter, null);
				break;
			case 2:
				holder.bind(sectionType, searchAdapter, null);
				break;
			default:
				holder.bind(sectionType, listAdapter, null);
		}
	}
	
	@Override
	public void j(W_2 viewHolder, int position, List payloads) {
		NestedListHolder holder = (NestedListHolder) viewHolder;
		int sectionType = (Integer) sectionOrder.get(position);
		
		switch (sectionType) {
			case 1:
				holder.bind(sectionType, resultsAdapter, payloads);
				break;
			case 2:
				holder.bind(sectionType, searchAdapter, payloads);
				break;
			default:
				holder.bind(sectionType, listAdapter, payloads);
		}
	}
	
	@Override
	public W_2 k(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				2131493008, parent, false);
		return new NestedListHolder(v);
	}
}
