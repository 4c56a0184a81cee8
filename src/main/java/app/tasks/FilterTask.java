/*
 * Filters a list of PDF files by a query and hands the result to a list adapter. Type 0 does the
 * matching, posting a type 1 task to the executor before it starts and a type 2 task once it ends.
 * Type 1 tells the adapter's listener about the section change. Type 2 copies the result into the
 * adapter, sorts it and refreshes. All three share one FolderSearchState: they read items, query,
 * adapter and executor, and write results.
 */
package app.tasks;

import app.pdf.list.PdfListAdapter;
import app.pdf.list.SearchComparator;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import ru.quavilio.simplepdfreader.model.PdfFile3;

/**
 * Runnable whose taskType picks one step of filtering; all steps share the same FolderSearchState,
 * so the filtered list travels between them through state.results.
 */
public final class FilterTask implements Runnable {
    public final int taskType;

    public final FolderSearchState state;

    public FilterTask(FolderSearchState folderSearchState, int taskType) {
        this.taskType = taskType;
        this.state = folderSearchState;
    }

    // 0 filters in the background, 1 and any other value update the adapter before and after filtering
    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                performFilter(this.state);
                return;
            case 1:
                updateUIStateToEmpty(this.state);
                return;
            default:
                applyFilteredListToAdapter(this.state);
                return;
        }
    }

    private void updateUIStateToEmpty(FolderSearchState state) {
        PdfListAdapter pdfListAdapter = (PdfListAdapter) state.adapter;
        if (pdfListAdapter != null) {
            pdfListAdapter.listener.onSectionChanged(pdfListAdapter.viewMode);
        }
    }

    private void performFilter(FolderSearchState state) {
        boolean hasAuthorMatch;
        boolean hasNameMatch;
        // The type 1 step is posted before any matching, so the listener hears of the section
        // change first.
        FilterTask startTask = new FilterTask(state, 1);
        TaskExecutor executor = (TaskExecutor) state.executor;
        executor.post(startTask);
        // A new list replaces results on each run and is filled in place below.
        state.results = new ArrayList<>();
        // TextUtils.isEmpty is true for both null and "", so either of these keeps every item in
        // its original order.
        if (TextUtils.isEmpty((String) state.query)) {
            ((ArrayList) state.results).addAll((ArrayList) state.items);
        } else {
            for (PdfFile3 file : (ArrayList<PdfFile3>) state.items) {
                // A null author counts as no match instead of being lowercased; the query is
                // lowercased again for each field and file.
                if (file.getAuthor() == null || !file.getAuthor().toLowerCase().contains(((String) state.query).toLowerCase())) {
                    hasAuthorMatch = false;
                } else {
                    hasAuthorMatch = true;
                }
                if (file.getName() == null || !file.getName().toLowerCase().contains(((String) state.query).toLowerCase())) {
                    hasNameMatch = false;
                } else {
                    hasNameMatch = true;
                }
                // A file is kept when its filename, author or name contains the query, case
                // ignored, and it is added once at most. For example, the query "Rep" keeps a file
                // whose author is "Annual Report".
                if (file.getFilename().toLowerCase().contains(((String) state.query).toLowerCase()) || hasAuthorMatch || hasNameMatch) {
                    ((ArrayList) state.results).add(file);
                }
            }
        }
        // Type 2 is posted only after results is complete, so the adapter sees the final
        // result.
        executor.post(new FilterTask(state, 2));
    }

    private void applyFilteredListToAdapter(FolderSearchState state) {
        PdfListAdapter pdfListAdapter = (PdfListAdapter) state.adapter;
        // With no adapter attached the result is dropped and no listener is called.
        if (pdfListAdapter != null) {
            String query = (String) state.query;
            ArrayList displayItems = (ArrayList) state.results;
            ArrayList items = pdfListAdapter.displayItems;
            // The adapter's own list is cleared and refilled, not replaced, so whatever holds that
            // list sees the new contents.
            items.clear();
            items.addAll(displayItems);
            pdfListAdapter.sortItems();
            // Collections.sort is stable, so items that SearchComparator ranks as equal keep the
            // order sortItems gave them.
            Collections.sort(items, new SearchComparator(query, 0));
            pdfListAdapter.notifyDataSetChanged();
            // The listener is told only after notifyDataSetChanged, using the adapter's current
            // viewMode.
            pdfListAdapter.listener.onItemRemoved(pdfListAdapter.viewMode);
        }
    }
}
