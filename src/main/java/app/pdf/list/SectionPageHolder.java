/*
 * Drives one folder page: a nested RecyclerView, a progress layout and an icon-and-text
 * placeholder inside a FolderBinding. A full bind sets the item animator, the layout manager and
 * the adapter, then picks list or placeholder. Payload binds react to search start and end,
 * placeholder checks and list/grid switches without replacing the adapter. The int passed as
 * pageSize selects the section: 3 means a FolderListAdapter in a linear list, any other value a
 * PdfListAdapter whose list or grid layout comes from shared preferences.
 */
package app.pdf.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.List;

import ru.quavilio.simplepdfreader.databinding.FolderBinding;
import app.core.AppHelper;
import app.listeners.AcceptAllFilter;
import app.listeners.GridSpanSizeLookup;

import ru.quavilio.simplepdfreader.model.PdfFolder;

public final class SectionPageHolder extends RecyclerView.ViewHolder {
	
	public final FolderBinding binding;
	
	public SectionPageHolder(FolderBinding holder) {
		super((FrameLayout) holder.root);
		binding = holder;
	}
	
	public void bind(int pageSize, RecyclerView.Adapter adapter, List list) {
		FolderBinding binding = this.binding;
		
		if (list != null && !list.isEmpty()) {
			Iterator iter = list.iterator();
			
			while (iter.hasNext()) {
				// Payloads are cast to String, so only string payloads may be sent to this holder.
				String payload = (String) iter.next();
				
				switch (payload) {
					case "SEARCH_COMPLETED":
						// An empty result shows its own icon and text, not the section's empty
						// message from showEmpty.
						if (((RecyclerView) binding.recyclerView).getAdapter() != null
								? ((RecyclerView) binding.recyclerView).getAdapter().getItemCount() > 0 : false) {
							showList();
						} else {
							((RecyclerView) binding.recyclerView).setVisibility(View.GONE);
							((LinearLayout) binding.progressLayout).setVisibility(View.GONE);
							
							int icon = 2131230929;
							int text = 2131886527;
							showMessage(icon, text);
						}
						break;
					// Only the progress layout stays visible while a search runs.
					case "SEARCH_STARTED":
						((RecyclerView) binding.recyclerView).setVisibility(View.GONE);
						((LinearLayout) binding.progressLayout).setVisibility(View.VISIBLE);
						((LinearLayout) binding.placeholderLayout).setVisibility(View.GONE);
						break;
					case "CHECK_PLACEHOLDER":
						updateState(pageSize);
						break;
					case "UPDATE_VIEW_TYPE":
						if (((RecyclerView) binding.recyclerView).getAdapter() != null) {
							RecyclerView recycler = (RecyclerView) binding.recyclerView;
							PdfListAdapter listAdapter = (PdfListAdapter) recycler.getAdapter();
							
							// removeRating runs before the layout is rebuilt, and
							// setupLayoutManager also refreshes the adapter's compact flag from
							// the saved setting.
							listAdapter.removeRating();
							setupLayoutManager(pageSize, recycler.getAdapter());
							// Switching list and grid needs a full rebind since row layouts
							// change; no holder of the old layout is reused.
							recycler.getRecycledViewPool().clear();
							recycler.getAdapter().notifyDataSetChanged();
						}
						break;
				}
			}
		} else {
			AcceptAllFilter itemAnimator;
			itemAnimator = new AcceptAllFilter(2);
			
			((RecyclerView) binding.recyclerView).setItemAnimator(itemAnimator);
			setupLayoutManager(pageSize, adapter);
			((RecyclerView) binding.recyclerView).setAdapter(adapter);
			updateState(pageSize);
		}
	}
	
	// Shows the list or the empty placeholder for the given section
	public void updateState(int listSize) {
		FolderBinding holder = binding;
		
		// Folders count as content when there is more than one, or a single folder with at least
		// one child; one folder with no children still shows the empty message.
		if (listSize == 3) {
			// This section requires a FolderListAdapter, as the cast below shows.
			if (((RecyclerView) holder.recyclerView).getAdapter() != null) {
				FolderListAdapter adapter = (FolderListAdapter) ((RecyclerView) holder.recyclerView).getAdapter();
				List folders = adapter.folders;
				
				if (folders.size() > 1 || (!folders.isEmpty()
						? !((PdfFolder) folders.get(0)).getChildren().isEmpty() : false)) {
					showList();
				} else {
					showEmpty(listSize);
				}
			} else {
				showEmpty(listSize);
			}
		} else {
			// Other sections show the list only when the adapter has at least one item; no adapter
			// counts as empty.
			if (((RecyclerView) holder.recyclerView).getAdapter() != null ?
					((RecyclerView) holder.recyclerView).getAdapter().getItemCount() > 0 : false) {
				showList();
			} else {
				showEmpty(listSize);
			}
		}
	}
	
	public void setupLayoutManager(int viewType, RecyclerView.Adapter adapter) {
		RecyclerView listLayout, recycler = (RecyclerView) this.binding.recyclerView;
		
		if (viewType == 3) {
			listLayout = recycler;
			Context context = listLayout.getContext();
			listLayout.setLayoutManager(new LinearLayoutManager(context));
		} else {
			// PREF_FILES_TYPE defaults to true, so with no saved setting the grid is used.
			boolean pref = ((SharedPreferences) AppHelper.getInstance().wrapped)
					.getBoolean("PREF_FILES_TYPE", true);
			// The rows' layout follows the same setting
			((PdfListAdapter) adapter).compact = pref;
			
			if (pref) {
				AppHelper helper = AppHelper.getInstance();
				
				SharedPreferences pref2 = (SharedPreferences) helper.wrapped;
				
				listLayout = (RecyclerView) binding.recyclerView;
				// The column count starts from a resource integer and is replaced by
				// PREF_COLUMN_COUNT when one is saved.
				int columns = listLayout.getResources().getInteger(2131361859);
				
				columns = pref2.getInt("PREF_COLUMN_COUNT", columns);
				
				GridLayoutManager grid = new GridLayoutManager(recycler.getContext(), columns);
				grid.setSpanSizeLookup(new GridSpanSizeLookup(columns, 1, adapter));
				
				recycler.setLayoutManager(grid);
			} else {
				listLayout = recycler;
				Context context1 = listLayout.getContext();
				LinearLayoutManager linearLayout = new LinearLayoutManager(context1);
				
				recycler.setLayoutManager(linearLayout);
			}
		}
	}
	
	public void showEmpty(int viewType) {
		FolderBinding binding = this.binding;
		
		((RecyclerView) binding.recyclerView).setVisibility(View.GONE);
		((LinearLayout) binding.progressLayout).setVisibility(View.GONE);
		
		// Type 2 gets its own icon and every other type shares one; the text resource is chosen
		// separately for types 1, 2, 3 and any other value.
		int icon = viewType == 2 ?
				2131230927 :
				2131230928;
		
		int text;
		if (viewType != 1) {
			if (viewType != 2) {
				text = (viewType != 3) ? 2131886404 : 2131886405;
			} else {
				text = 2131886403;
			}
		} else {
			text = 2131886406;
		}
		
		showMessage(icon, text);
	}
	
	/**
	 * Only shows the placeholder, so callers hide the list and progress layout themselves; the
	 * drawable is loaded with the context's theme.
	 */
	public void showMessage(int iconId, int textId) {
		Context context = itemView.getContext();
		
		FolderBinding binding = this.binding;
		((LinearLayout) binding.placeholderLayout).setVisibility(View.VISIBLE);
		Resources resources = context.getResources();
		((AppCompatImageView) binding.placeholderIcon).setImageDrawable(ResourcesCompat.getDrawable(resources, iconId, context.getTheme()));
		((AppCompatTextView) binding.placeholderText).setText(textId);
	}
	
	public void showList() {
		FolderBinding binding = this.binding;
		((RecyclerView) binding.recyclerView).setVisibility(View.VISIBLE);
		((LinearLayout) binding.placeholderLayout).setVisibility(View.GONE);
		((LinearLayout) binding.progressLayout).setVisibility(View.GONE);
	}
}
