/*
 * Searches the pages of a PdfView that a PdfSearcher holds weakly, and hands each match to a
 * viewer through ViewerHolder. Step 0 runs the search and wraps each hit in a PdfSearchPage. It
 * posts each one to the activity's UI thread as a TaskResultMessage with code 6, then posts step 1
 * through the searcher's TaskExecutor. Step 1 detaches the viewer's current search task: it nulls
 * the task's host, clears its view reference and removes it from the viewer.
 */
package app.tasks;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.quavilio.pdfium.common.DocFindWord;
import ru.quavilio.pdfviewer.PdfView;
import ru.quavilio.simplepdfreader.customview.PdfViewer;
import ru.quavilio.simplepdfreader.model.PdfSearchPage;

import ru.quavilio.simplepdfreader.customview.listeners.ViewerHolder;

public final class PageSearchRunnable implements Runnable {
    public final int step;
    public final PdfSearcher searcher;

    public PageSearchRunnable(PdfSearcher searcher, int step) {
        this.step = step;
        this.searcher = searcher;
    }

    @Override
    public final void run() {
        switch (step) {
            case 0: {
                // Search every page for the query and hand each match to the viewer.
                PdfSearcher self = searcher;
                // pageCount stays 0 when the view is gone or closed. Then no page is searched and
                // step 1 is not posted, so the viewer keeps its searchTask.
                int pageCount = 0;
                if (((WeakReference) self.viewRef).get() != null && !((PdfView) ((WeakReference) self.viewRef).get()).closed) {
                    pageCount = ((PdfView) ((WeakReference) self.viewRef).get()).getPageCount();
                }
                if (pageCount > 0) {
                    for (int i = 0; i < pageCount; i++) {
                        // The weak reference is read again for each page because it can be cleared
                        // while the loop runs, as step 1 does. A cleared reference skips that page
                        // instead of ending the loop.
                        if (((WeakReference) self.viewRef).get() != null) {
                            List find = null;
                            // If findText fails on one page, the error is printed and find stays
                            // null, so that page yields no results and the search goes on to the
                            // next page.
                            try {
                                find = ((PdfView) ((WeakReference) self.viewRef).get()).findText(i, (String) self.query);
                            } catch (IllegalStateException | NullPointerException e) {
                                e.printStackTrace();
                            }
                            if (find != null && !find.isEmpty()) {
                                for (DocFindWord word : (List<DocFindWord>) find) {
                                    PdfSearchPage result = new PdfSearchPage(i, (String) self.query, word);
                                    // Hand the match to the viewer on its UI thread.
                                    ViewerHolder holder = (ViewerHolder) self.host;
                                    if (holder != null) {
                                        ArrayList searchResults = holder.viewer.searchPages;
                                        // Matches are posted while holding the viewer's
                                        // searchPages lock.
                                        synchronized (searchResults) {
                                            // Each match is posted only while the viewer's context
                                            // is an activity that is not finishing. The cast
                                            // requires that context to be an Activity.
                                            if (holder.viewer.getContext() != null && !((Activity) holder.viewer.getContext()).isFinishing()) {
                                                ((Activity) holder.viewer.getContext()).runOnUiThread(new TaskResultMessage(holder, 6, result));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    PageSearchRunnable finish = new PageSearchRunnable(self, 1);
                    TaskExecutor runOnUi = (TaskExecutor) self.poster;
                    runOnUi.post(finish);
                }
                break;
            }
            // Releases whatever task the viewer currently holds, which need not be this searcher.
            // With no holder or no current task, nothing changes.
            default: {
                // Search finished: release the viewer's search task.
                PdfSearcher self = this.searcher;
                ViewerHolder holder = (ViewerHolder) self.host;
                if (holder != null) {
                    PdfViewer viewer = holder.viewer;
                    PdfSearcher currentTask = viewer.searchTask;
                    if (currentTask != null) {
                        currentTask.host = null;
                        ((WeakReference) currentTask.viewRef).clear();
                        viewer.searchTask = null;
                    }
                }
                break;
            }
        }
    }

}
