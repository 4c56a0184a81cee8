/*
 * Shows one of four row kinds, fixed by which constructor built the adapter: path strings, PDF
 * metadata, search-history queries or search hits. The mode kept in viewType picks the layout in
 * onCreateViewHolder and the binding in onBindViewHolder. It also decides which listener type the
 * Object field is cast to, so constructor, listener and items must match. Clicks go back out
 * through RowClickListener, IndexedClickListener or MetadataViewHolder.bind.
 */
package app.pdf.list;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dispatch.ActionListener;
import app.listeners.PdfActionListener;
import ru.quavilio.simplepdfreader.customview.listeners.ViewerHolder;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.model.PdfMetaData;
import ru.quavilio.simplepdfreader.model.PdfSearchPage;

public final class MixedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Adapter mode 0 to 3, separate from the viewType argument RecyclerView passes in; one adapter
	 * never mixes row kinds.
	 */
	public final int viewType;
	public final Object listener;
	/**
	 * Raw list whose element type follows the mode: String for modes 0 and 2, PdfMetaData for 1,
	 * PdfSearchPage for 3.
	 */
	public final ArrayList items;
	
	public MixedItemAdapter(ArrayList list, PdfActionListener pdfActionListener) {
		viewType = 0;
		this.listener = pdfActionListener;
		// A copy, so later changes to the caller's list don't reach the adapter.
		items = new ArrayList(list);
	}
	
	public MixedItemAdapter(ActionListener actionListener) {
		viewType = 1;
		this.listener = actionListener;
		items = new ArrayList();
	}
	
	public MixedItemAdapter(List queries, ActionListener actionListener) {
		viewType = 2;
		
		items = new ArrayList(queries);
		// Lists of zero or one item are left as they are; longer ones are shown in reverse order,
		// last search first.
		if (queries.size() > 1) {
			Collections.reverse(items);
		}
		
		this.listener = actionListener;
	}
	
	/**
	 * Search-result mode; it starts with no items and reports clicks to the ViewerHolder.
	 */
	public MixedItemAdapter(ViewerHolder searchClickListener) {
		viewType = 3;
		items = new ArrayList();
		this.listener = searchClickListener;
	}
	
	@Override
	public int getItemCount() {
		switch (viewType) {
			case 0:
				return items.size();
			case 1:
				return items.size();
			case 2:
				return items.size();
			default:
				return items.size();
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		switch (viewType) {
			case 0:
				ImageTitleViewHolder holder = (ImageTitleViewHolder) viewHolder;
				String item = (String) items.get(position);
				
				holder.titleText.setText(item);
				
				// Only the icon takes clicks, reporting action code 2 with the path string.
				View.OnClickListener clickListener = new RowClickListener((PdfActionListener) listener, 2, item);
				holder.iconView.setOnClickListener(clickListener);
				break;
			// Mode 1 hands the row to MetadataViewHolder with no payloads, which is a full bind.
			case 1:
				((MetadataViewHolder) viewHolder).bind((PdfMetaData) items.get(position),
						(ActionListener) listener, null);
				break;
			case 2:
				SearchHistoryViewHolder historyHolder = (SearchHistoryViewHolder) viewHolder;
				String query = (String) items.get(position);
				
				historyHolder.title.setText(query);
				
				// Here the whole container takes clicks, with action code 5 and the query.
				RowClickListener queryClickListener = new RowClickListener((ActionListener) listener, 5, query);
				historyHolder.container.setOnClickListener(queryClickListener);
				break;
			default:
				GroupViewHolder groupHolder = (GroupViewHolder) viewHolder;
				PdfSearchPage page = (PdfSearchPage) items.get(position);
				
				Context context = groupHolder.container.getContext();
				
				String findText = page.searchText();
				String quote = page.findWord().getWordBefore() + findText + page.findWord().getWordAfter();
				
				// The hit is located case-insensitively inside the text built from getWordBefore,
				// the search text and getWordAfter. For example "the " + "Cat" + " sat" gives "the
				// Cat sat"; indexOf("cat") is 4, so the span covers 4 to 7.
				int start = quote.toLowerCase().indexOf(findText.toLowerCase());
				int end = start + findText.length();
				
				SpannableString spannable = new SpannableString(quote);
				
				ForegroundColorSpan foregroundSpan;
				foregroundSpan = new ForegroundColorSpan(
						ContextCompat.getColor(context, R.color.search_highlight));
				
				spannable.setSpan(foregroundSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				groupHolder.title.setText(spannable);
				
				// The stored pageNum is shown plus one, so 0 shows as "1".
				String pageNum = String.valueOf(page.pageNum() + 1);
				groupHolder.note.setText(pageNum);
				
				// The position is fixed at bind time and given to IndexedClickListener with code
				// 0.
				groupHolder.container.setOnClickListener(new IndexedClickListener(position, 0, (ViewerHolder) listener));
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
		// Only metadata rows use payloads for partial updates; other modes fall to the base
		// method, which calls the two-argument onBindViewHolder for a full bind.
		switch (viewType) {
			case 1:
				((MetadataViewHolder) holder).bind((PdfMetaData) items.get(position),
						(ActionListener) listener, payloads);
				break;
			default:
				super.onBindViewHolder(holder, position, payloads);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Uses the mode field, not the viewType parameter, so every row in one adapter gets the
		// same layout.
		switch (this.viewType) {
			case 0:
				View v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_path, parent, false);
				return new ImageTitleViewHolder(v);
			case 1:
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_metadata, parent, false);
				return new MetadataViewHolder(v);
			case 2:
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_search_history, parent, false);
				return new SearchHistoryViewHolder(v);
			default:
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_search_result, parent, false);
				return new GroupViewHolder(v);
		}
	}
}
