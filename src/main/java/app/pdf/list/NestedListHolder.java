/*
 * Holds one section's nested RecyclerView and an empty-state text, and shows exactly one of them
 * depending on whether the attached adapter has items.
 */
package app.pdf.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.List;

import ru.quavilio.simplepdfreader.R;

/** View holder with a nested list and an empty-state text. */
public final class NestedListHolder extends RecyclerView.ViewHolder {
	
	public final RecyclerView recyclerView;
	public final TextView emptyText;
	
	public NestedListHolder(View view) {
		super(view);
		recyclerView = view.findViewById(R.id.recyclerView);
		emptyText = view.findViewById(R.id.emptyText);
	}
	
	public void bind(int sectionType, RecyclerView.Adapter adapter, List payloads) {
		RecyclerView recycler = this.recyclerView;
		
		// A payload bind keeps the current adapter and only re-checks visibility on
		// "CHECK_PLACEHOLDER"; a full bind attaches the adapter first so the check counts its
		// items.
		if (payloads != null && !payloads.isEmpty()) {
			Iterator iter = payloads.iterator();
			while (iter.hasNext()) {
				Object payload = iter.next();
				if (payload.equals("CHECK_PLACEHOLDER")) {
					updateVisibility(sectionType);
				}
			}
		} else {
			recycler.setAdapter(adapter);
			updateVisibility(sectionType);
		}
	}
	
	public void updateVisibility(int type) {
		RecyclerView recycler = this.recyclerView;
		TextView placeholder = this.emptyText;
		
		// A missing adapter counts as empty.
		if (recycler.getAdapter() != null ?
				recycler.getAdapter().getItemCount() > 0 : false) {
			recycler.setVisibility(View.VISIBLE);
			placeholder.setVisibility(View.GONE);
		} else {
			recycler.setVisibility(View.GONE);
			placeholder.setVisibility(View.VISIBLE);
			
			// Types other than 0, 1 and 2 leave whatever text the placeholder already had.
			switch (type) {
				case 0:
					placeholder.setText(R.string.viewer_contents_empty);
					break;
				case 1:
					placeholder.setText(R.string.viewer_bookmarks_empty);
					break;
				case 2:
					placeholder.setText(R.string.viewer_quotes_empty);
					break;
			}
		}
	}
}
