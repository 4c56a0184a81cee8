/*
 * Filters a folder list by a text query and refreshes the list adapter in three steps that share
 * one FolderSearchState. Action 0 posts action 1 through the state's TaskExecutor, builds the
 * results and then posts action 2. Action 1 marks item 3 of the section adapter as search started.
 * Action 2 copies, sorts and shows the results. Both notify steps do nothing when the adapter is
 * null.
 */
package app.tasks;

import app.pdf.list.FolderListAdapter;
import app.pdf.list.PdfSectionAdapter;
import app.pdf.list.SearchComparator;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import ru.quavilio.simplepdfreader.model.PdfFolder;

public final class FolderSearchTask implements Runnable {

    public final FolderSearchState state;
    public final int action;

    public FolderSearchTask(FolderSearchState state, int action)
    {
        this.action = action;
        this.state = state;
    }

    @Override
    public void run()
    {
        switch (action)
        {
            case 0:
                FolderSearchState data = state;
                FolderSearchTask task = new FolderSearchTask(data, 1);
                TaskExecutor executor = (TaskExecutor) data.executor;
                executor.post(task);
                // results is replaced rather than cleared. Action 2 is posted only after the loop,
                // so it reads the finished list.
                data.results = new ArrayList<>();

                // A null or empty query keeps every folder. Otherwise a folder matches when its
                // directory name contains the query, ignoring case, so "doc" matches "My
                // Documents".
                if (TextUtils.isEmpty((String) data.query)) {
                    ((ArrayList) data.results).addAll((ArrayList) data.items);
                } else {
                    for (PdfFolder item : (ArrayList<PdfFolder>) data.items) {
                        if (item.getDirName().toLowerCase().contains(((String) data.query).toLowerCase())) {
                            ((ArrayList) data.results).add(item);
                        }
                    }
                }

                task = new FolderSearchTask(data, 2);
                executor.post(task);

            return;


            case 1:

                final FolderListAdapter adapter = (FolderListAdapter) state.adapter;

                if (adapter != null)
                {
                    ((PdfSectionAdapter) adapter.dataStore.wrapped).notifyItemChanged(3, "SEARCH_STARTED");
                }
            return;


            default:

                data = state;

                final FolderListAdapter adapter2 = (FolderListAdapter) data.adapter;

                if (adapter2 != null)
                {
                    String query = (String) data.query;
                    ArrayList results = (ArrayList) data.results;
                    (adapter2.folders = new ArrayList<>()).addAll(results);
                    Collections.sort(adapter2.folders, new SearchComparator(query, 1));
                    adapter2.notifyDataSetChanged();
                    ((PdfSectionAdapter) adapter2.dataStore.wrapped).notifyItemChanged(3, "SEARCH_COMPLETED");
                }
        }
    }
}
