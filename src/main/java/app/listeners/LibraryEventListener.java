/*
 * Receives events from the PDF lists and from the file search and applies them to MainActivity:
 * item clicks, preview taps, removal of the rating row, and search progress. During a search, each
 * file found goes into the folder adapter, the section adapter and the shared PdfLibrary. When the
 * search finishes, the sort, filter and edit menus are enabled or disabled depending on whether
 * the library ended up empty. The found and finished callbacks do nothing once the activity is
 * finishing.
 */
package app.listeners;

import app.pdf.list.FolderListAdapter;
import app.pdf.list.PdfItemListener;
import app.pdf.list.PdfListAdapter;
import app.pdf.list.PdfSectionAdapter;
import app.pdf.list.SortComparator;
import app.common.PrefKeys;
import app.core.AppHelper;
import app.core.PdfLibrary;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.PdfFile3;

public final class LibraryEventListener implements PdfItemListener {
    public final MainActivity activity;

    public LibraryEventListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void loadPreview(PdfFile3 pdfFile, ImageView imageView) {
        MainActivity mainActivity = this.activity;
        mainActivity.searchEdit.clearFocus();
        MainActivity.openPreview(mainActivity, imageView, pdfFile);
    }

    @Override
    public void onItemClick(PdfFile3 pdfFile, int i3) {
        MainActivity mainActivity = this.activity;
        // A file that cannot be opened stops here and nothing else runs.
        if (!MainActivity.tryOpenInViewer(mainActivity, pdfFile)) {
            // Visibility 0 is VISIBLE and 8 is GONE. An open search bar is emptied and swapped
            // back for the search toolbar.
            if (mainActivity.searchBarView.getVisibility() == 0) {
                mainActivity.searchEdit.setText("");
                mainActivity.searchBarView.setVisibility(8);
                mainActivity.searchToolbar.setVisibility(0);
            }
            mainActivity.searchEdit.clearFocus();
            // currentFile holds a copy; MainUiActions.updateThumbnail later reads its path.
            mainActivity.currentFile = PdfFile3.copy(pdfFile);
            if (mainActivity.currentView == 5) {
                mainActivity.openFileView(pdfFile);
            }
            // pendingOpen is set before the interstitial is requested with arguments 0 and true.
            // In view 5 the file view is also opened directly.
            mainActivity.pendingOpen = true;
            mainActivity.adsManager.showInterstitial(0, true);
        }
    }

    /**
     * Removals need no action here, and neither do section changes.
     */
    @Override
    public void onItemRemoved(int i3) {
    }

    @Override
    public void onRefresh() {
        // Saving SHOW_RATING_APP as false, then removing the rating row from the document adapter
        // and from any attached folder-list adapter, takes the rating prompt out of both lists.
        Boolean bool = Boolean.FALSE;
        AppHelper appHelper = AppHelper.getInstance();
        appHelper.saveBoolean("SHOW_RATING_APP", bool);
        MainActivity mainActivity = this.activity;
        mainActivity.pagerAdapter.documentAdapter.removeRating();
        mainActivity.pagerAdapter.notifyDataSetChanged();
        if (mainActivity.fileList.getAdapter() != null) {
            ((PdfListAdapter) mainActivity.fileList.getAdapter()).removeRating();
            mainActivity.fileList.getAdapter().notifyDataSetChanged();
        }
    }

    public void onSearchError() {
        MainActivity mainActivity = this.activity;
        PrefKeys.showToast(mainActivity, R.string.no_results, 1);
        // Unlike the other search callbacks, this one runs even while the activity is finishing.
        // It shows a long toast and makes the progress layout visible with the refresh hint.
        mainActivity.statusText.setText(R.string.search_empty);
        mainActivity.progressLayout.setVisibility(0);
        mainActivity.hintText.setText(R.string.refresh_hint);
    }

    public void onSearchFinished() {
        MainActivity mainActivity = this.activity;
        if (!mainActivity.isFinishing()) {
            mainActivity.statusText.setText(R.string.search_done);
            mainActivity.progressLayout.setVisibility(8);
            mainActivity.hintText.setText(R.string.files_hint);
            mainActivity.searchProgress.setVisibility(0);
            if (mainActivity.currentView == 0) {
                mainActivity.showInfo(mainActivity.getString(R.string.reminder_set_message));
            }
            // With an empty library the menus stay off, and sections 3 and 0 get a
            // "SEARCH_STARTED" partial update before the method returns early.
            if (PdfLibrary.getInstance().allFiles.isEmpty()) {
                mainActivity.editMenu.setEnabled(false);
                mainActivity.sortButton.setEnabled(false);
                mainActivity.filterMenu.setEnabled(false);
                PdfSectionAdapter pdfSectionAdapter = mainActivity.pagerAdapter;
                pdfSectionAdapter.notifyItemChanged(3, "SEARCH_STARTED");
                pdfSectionAdapter.notifyItemChanged(0, "SEARCH_STARTED");
                return;
            }
            mainActivity.editMenu.setEnabled(true);
            mainActivity.sortButton.setEnabled(true);
            mainActivity.filterMenu.setEnabled(true);
        }
    }

    public void onFileFound(PdfFile3 pdfFile) {
        MainActivity mainActivity = this.activity;
        if (!mainActivity.isFinishing()) {
            mainActivity.editMenu.setEnabled(true);
            mainActivity.sortButton.setEnabled(true);
            mainActivity.filterMenu.setEnabled(true);
            PdfSectionAdapter pdfSectionAdapter = mainActivity.pagerAdapter;
            FolderListAdapter folderAdapter = pdfSectionAdapter.folderAdapter;
            folderAdapter.addFile(pdfFile);
            // folders is replaced by a new list copied from allFolders and sorted with
            // SortComparator mode 1, so the shown order is rebuilt after every file found.
            ArrayList arrayList = new ArrayList(folderAdapter.allFolders);
            folderAdapter.folders = arrayList;
            Collections.sort(arrayList, new SortComparator(1, folderAdapter));
            folderAdapter.notifyDataSetChanged();
            // The CHECK_PLACEHOLDER payload gives section 3 a partial rebind.
            pdfSectionAdapter.notifyItemChanged(3, "CHECK_PLACEHOLDER");
            PdfSectionAdapter pdfSectionAdapter2 = mainActivity.pagerAdapter;
            pdfSectionAdapter2.addFile(pdfFile);
            // The library keeps the file too; the counters below read it.
            PdfLibrary.getInstance().addFile(pdfFile, "PREF_PDF_ALL_V3");
            mainActivity.recentCountText.setText(PdfLibrary.getInstance().getAllCount());
            mainActivity.bookmarkCountText.setText(PdfLibrary.getInstance().getAuthorCount());
        }
    }

    @Override
    public void onSectionChanged(int i3) {
    }
}
