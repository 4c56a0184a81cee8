/*
 * Robolectric tests that drive MainActivity's library screen. Each test clears the shared
 * preferences, writes PDFs into the downloads folder with TestPdfs, and seeds the stored library
 * lists as JSON under their preference keys. It then starts the activity with Screen.launch and
 * reads back what the tabs, rows, placeholders, toolbar and drawer show. The helpers select a tab
 * and settle before reading it, because a tab's page holder is looked up by adapter position in
 * the pager. Persistence is checked with AppRestart.restart and by reading
 * PdfLibrary.getInstance() afterwards.
 */
package ru.quavilio.simplepdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.PdfJson;
import app.core.PdfLibrary;
import app.pdf.list.SectionPageHolder;
import app.pdf.list.PdfFileViewHolder;
import app.pdf.list.PdfListAdapter;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.model.PdfInfo2;

/** MainActivity's library screen, run from the launcher on PDFs the test writes to the device. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {

    @Before
    public void clean() {
        // Library lists, scan settings and the list/grid choice all live in these preferences, so
        // one test would otherwise see another's data. commit writes them synchronously, before
        // the next launch reads them.
        AppRestart.prefs().edit().clear().commit();
    }

    /**
     * Serialises the items as one JSON list with PdfJson and writes it under the key, replacing
     * any earlier list. A single item still gives a one-element list. commit makes the value
     * readable before Screen.launch runs.
     */
    static void store(String key, Object... items) {
        AppRestart.prefs().edit().putString(key, new PdfJson().toJson(new ArrayList<>(Arrays.asList(items)))).commit();
    }

    /** A library entry whose metadata was read before (so no extraction runs). */
    static PdfFile3 known(File file, int pages) {
        // The entry is built from the absolute path only; the two setters below fill fields that a
        // new PdfFile3 leaves empty.
        PdfFile3 pdf = new PdfFile3(file.getAbsolutePath());
        // A non-null sha1 marks the entry as already read;
        // metadataAndCoverAreReadInTheBackgroundAndKept waits on exactly this field to see reading
        // finish.
        pdf.setSha1(file.getName());
        pdf.setMaxPages(pages);
        return pdf;
    }

    /** The holder of one library tab, after selecting that tab. */
    static SectionPageHolder page(MainActivity activity, int tab) {
        // Selecting the tab and settling lets the pager create and lay out that page; without it
        // the holder of a tab that was never shown can be null.
        activity.tabLayout.getTabAt(tab).select();
        Screen.settle();
        // The cast relies on the pager's first child being the RecyclerView of tab pages, so
        // adapter position equals tab index.
        RecyclerView pages = (RecyclerView) activity.viewPager.getChildAt(0);
        return (SectionPageHolder) pages.findViewHolderForAdapterPosition(tab);
    }

    static RecyclerView list(MainActivity activity, int tab) {
        // Callers get the list even when its placeholder is showing; rows() then returns an empty
        // list.
        return (RecyclerView) page(activity, tab).binding.recyclerView;
    }

    /** The texts of each shown row of a list, " | "-joined. */
    static List<String> rows(RecyclerView list) {
        // Reads only the children the RecyclerView has laid out, so rows further down than the
        // screen reaches are missing; names() reads the adapter for those.
        List<String> rows = new ArrayList<>();
        // A hidden list (its placeholder is up) gives an empty result rather than stale children.
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                collect(list.getChildAt(i), row);
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Walks the row depth-first and appends each visible non-empty text in layout order. For
     * example, a row with a name "alpha.pdf" and author "Ann" gives "alpha.pdf | Ann".
     */
    static void collect(View view, StringBuilder out) {
        // INVISIBLE and GONE views are both skipped with their whole subtree, so hidden labels
        // never reach the row text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped so no doubled separators appear; the separator goes only
        // between two texts, never in front of the first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The placeholder text a tab shows, or null when it shows its list. */
    static String placeholder(MainActivity activity, int tab) {
        SectionPageHolder holder = page(activity, tab);
        View layout = (View) holder.binding.placeholderLayout;
        // Visibility of the placeholder layout decides the answer, not the list's state; a visible
        // placeholder with empty text returns "".
        return layout.getVisibility() == View.VISIBLE ? ((TextView) holder.binding.placeholderText).getText().toString() : null;
    }

    /**
     * Keeps the first space-separated token of each row, so "alpha.pdf | Ann" gives "alpha.pdf".
     * Two rows give "alpha.pdf beta.pdf", and no rows give "". A file name with a space would be
     * cut at it.
     */
    static String firstWords(List<String> rows) {
        StringBuilder names = new StringBuilder();
        for (String row : rows) {
            names.append(row.split(" ")[0]).append(' ');
        }
        return names.toString().trim();
    }

    /** The file names a list adapter holds, in its order (the screen may show only the first rows). */
    static String names(PdfListAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (Object item : adapter.displayItems) {
            // Items that are not PdfFile3 are written with their toString, so anything else in
            // displayItems still shows in the result.
            names.append(item instanceof PdfFile3 ? ((PdfFile3) item).getFilename() : item).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void libraryShowsTabsRowsReadProgressAndTheDrawer() throws Exception {
        // alpha has four pages and beta one; known() below records the same counts.
        File alpha = TestPdfs.book(Screen.downloads(), "alpha.pdf", "Alpha", "Ann", "one", "two", "three", "four");
        File beta = TestPdfs.book(Screen.downloads(), "beta.pdf", "Beta", "Bob", "one");
        // All lists both files and Recent only beta. No bookmark list is stored, so Favourites
        // shows its placeholder.
        store("PREF_PDF_ALL_V3", known(alpha, 4), known(beta, 1));
        store("PREF_PDF_RECENT_V3", known(beta, 1));
        PdfInfo2 info = new PdfInfo2(alpha.getAbsolutePath(), "alpha.pdf");
        // Stored page 2 shows below as progress 3 with max 4, the max coming from setMaxPages(4)
        // on alpha's entry.
        info.setPage(2);
        store("PREF_INFO_PDF_V2", info);

        MainActivity activity = Screen.launch();

        assertEquals("Simple PDF Reader", activity.titleView.getText().toString());
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < activity.tabLayout.getTabCount(); i++) {
            tabs.add(activity.tabLayout.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("All", "Recent", "Favourites", "Folders"), tabs);
        RecyclerView all = list(activity, 0);
        assertEquals("alpha.pdf beta.pdf", firstWords(rows(all)));
        // Read progress: page 3 of 4 on alpha, none on beta (no PdfInfo2)
        ProgressBar alphaProgress = all.getChildAt(0).findViewById(R.id.progress_view);
        assertEquals(View.VISIBLE, alphaProgress.getVisibility());
        assertEquals(4, alphaProgress.getMax());
        assertEquals(3, alphaProgress.getProgress());
        // beta has no PdfInfo2, so its bar is INVISIBLE, not GONE, and keeps its place in the row.
        assertEquals(View.INVISIBLE, all.getChildAt(1).findViewById(R.id.progress_view).getVisibility());
        assertTrue(all.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("beta.pdf", firstWords(rows(list(activity, 1))));
        assertEquals(activity.getString(R.string.empty_favorites), placeholder(activity, 2));
        // Both files lie directly in the downloads folder, so the all-files row and that folder's
        // row each count 2.
        assertEquals(Arrays.asList("All files | Documents: 2", "Simple PDF Downloads | Documents: 2"), rows(list(activity, 3)));

        // The toolbar's list/grid button switches the rows' layout and keeps the choice
        activity.tabLayout.getTabAt(0).select();
        // Tab 0 is selected first so the toggle acts on a shown list. The preference read with a
        // true default must come back false, which proves the choice was written.
        activity.editMenu.performClick();
        assertFalse(list(activity, 0).getLayoutManager() instanceof GridLayoutManager);
        assertFalse(AppRestart.prefs().getBoolean("PREF_FILES_TYPE", true));
        // Each tab's rows take the list layout, as after a fresh start
        for (int tab = 0; tab < 2; tab++) {
            // Only tabs 0 and 1 have rows here: Favourites shows its placeholder and Folders holds
            // folder rows.
            RecyclerView rows = list(activity, tab);
            assertTrue(rows.getChildViewHolder(rows.getChildAt(0)) instanceof PdfFileViewHolder);
        }

        // The drawer button opens and closes the drawer (MainMenuClickListener 1)
        activity.menuButton.performClick();
        // The drawer slides in with an animation, so isDrawerOpen is only true after settleDrawer
        // has let it finish.
        Screen.settleDrawer(activity.drawerLayout);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.menuButton.performClick();
        Screen.settleDrawer(activity.drawerLayout);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void emptyLibraryShowsAPlaceholderOnEachTab() {
        MainActivity activity = Screen.launch();

        // Every tab has its own empty text, and all four show with nothing stored and no scan run.
        assertEquals(activity.getString(R.string.empty_documents), placeholder(activity, 0));
        assertEquals(activity.getString(R.string.empty_recent), placeholder(activity, 1));
        assertEquals(activity.getString(R.string.empty_favorites), placeholder(activity, 2));
        assertEquals(activity.getString(R.string.empty_folders), placeholder(activity, 3));
    }

    @Test
    public void scanFindsTheDownloadsSkipsHiddenAndExcludedFilesAndKeepsTheLibrary() throws Exception {
        // Five files are written; only alpha and beta should be found. The hidden file, the file
        // in the hidden folder and the one under drafts are dropped.
        TestPdfs.book(Screen.downloads(), "alpha.pdf", "Alpha", "Ann", "one");
        TestPdfs.book(new File(Screen.downloads(), "Books"), "beta.pdf", "Beta", "Bob", "one");
        TestPdfs.book(Screen.downloads(), ".hidden.pdf", "Hidden", "Hal", "one");
        TestPdfs.book(new File(Screen.downloads(), ".cache"), "gamma.pdf", "Gamma", "Gus", "one");
        TestPdfs.book(new File(Screen.downloads(), "drafts"), "delta.pdf", "Delta", "Dan", "one");
        // The exclude list is one term, "drafts", matching the folder of delta.pdf; that file
        // alone is counted as excluded below.
        AppRestart.prefs().edit().putString("PREF_FILE_SCAN_EXCLUDE_LIST", "drafts").commit();
        MainActivity activity = Screen.launch();

        activity.findViewById(R.id.scan_button).performClick();
        // The scan runs in the background. Waiting also for two files keeps a progress bar that is
        // GONE before the scan starts from ending the wait too early.
        Screen.settleUntil("the scan", () -> activity.searchProgress.getVisibility() == View.GONE
                && PdfLibrary.getInstance().allFiles.size() == 2);

        assertEquals("alpha.pdf beta.pdf", firstWords(rows(list(activity, 0))));
        // beta sits in a Books subfolder, so the folder tab splits the two files into Books 1 and
        // the downloads folder 1.
        assertEquals(Arrays.asList("All files | Documents: 2", "Books | Documents: 1", "Simple PDF Downloads | Documents: 1"),
                rows(list(activity, 3)));
        assertEquals("2", activity.recentCountText.getText().toString());
        assertEquals("1", activity.excludedTotalText.getText().toString());
        // The excluded count is also stored, not only shown: 1 for delta.pdf.
        assertEquals(1, AppRestart.prefs().getInt("PREF_FILE_SCAN_EXCLUDED_TOTAL", 0));
        assertTrue(activity.sortButton.isEnabled());

        // The library is stored: the next start lists the same files without a scan
        MainActivity again = Screen.launch();
        assertEquals("alpha.pdf beta.pdf", firstWords(rows(list(again, 0))));
    }

    @Test
    public void scanThatFindsNothingKeepsTheListButtonsOff() {
        MainActivity activity = Screen.launch();

        activity.findViewById(R.id.scan_button).performClick();
        // A progress bar that is GONE alone is already true before the scan starts; the scanner
        // being set shows it ran. The extra settle lets the empty result reach the toolbar.
        Screen.settleUntil("the scan", () -> activity.searchProgress.getVisibility() == View.GONE && activity.fileScanner != null);
        Screen.settle();

        // With no files found, the sort, filter and list/grid buttons all stay disabled.
        assertFalse(activity.sortButton.isEnabled());
        assertFalse(activity.filterMenu.isEnabled());
        assertFalse(activity.editMenu.isEnabled());
        assertEquals(activity.getString(R.string.empty_documents), placeholder(activity, 0));
        assertEquals(activity.getString(R.string.empty_folders), placeholder(activity, 3));
    }

    @Test
    public void metadataAndCoverAreReadInTheBackgroundAndKept() throws Exception {
        File alpha = TestPdfs.book(Screen.downloads(), "alpha.pdf", "Alpha", "Ann Author", "one", "two");
        File broken = TestPdfs.notPdf(Screen.downloads(), "broken.pdf");
        // The entries are stored with a path only, no hash or pages, which makes the activity read
        // them on start. broken.pdf is written by notPdf, so it is not a PDF.
        store("PREF_PDF_ALL_V3", new PdfFile3(alpha.getAbsolutePath()), new PdfFile3(broken.getAbsolutePath()));

        MainActivity activity = Screen.launch();
        // The wait is on the first entry's hash, which is set once its reading is done.
        Screen.settleUntil("the metadata", () -> activity.searchProgress.getVisibility() == View.GONE
                && PdfLibrary.getInstance().allFiles.get(0).getSha1() != null);

        PdfFile3 read = PdfLibrary.getInstance().allFiles.get(0);
        assertEquals(2, read.getMaxPages());
        assertEquals("Ann Author", read.getAuthor());
        // The cover is written under previews/ in the app's files dir, named after the document.
        assertTrue(new File(activity.getFilesDir(), "previews/alpha.pdf").length() > 0);
        // Splitting at the first separator followed by a digit keeps the name and author and drops
        // the fields that start with a number.
        assertEquals("alpha.pdf | Ann Author", rows(list(activity, 0)).get(0).split(" \\| [0-9]")[0]);
        // A file that is no PDF gets its hash, but no pages, author or cover
        PdfFile3 bad = PdfLibrary.getInstance().allFiles.get(1);
        // The unreadable file is hashed, yet keeps a page count of zero or less and gets no
        // preview file.
        assertNotNull(bad.getSha1());
        assertTrue(bad.getMaxPages() <= 0);
        assertFalse(new File(activity.getFilesDir(), "previews/broken.pdf").exists());

        // After a restart the page count and hash come back from storage unchanged.
        AppRestart.restart();
        assertEquals(2, PdfLibrary.getInstance().allFiles.get(0).getMaxPages());
        assertEquals(read.getSha1(), PdfLibrary.getInstance().allFiles.get(0).getSha1());
    }

    @Test
    public void searchMatchesNameAuthorOrTitleAndClearsInTwoSteps() throws Exception {
        File alpha = TestPdfs.book(Screen.downloads(), "alpha.pdf", "Moon Atlas", "Ann", "one");
        File beta = TestPdfs.book(new File(Screen.downloads(), "Books"), "beta.pdf", "Sea", "Bob Stone", "one");
        store("PREF_PDF_ALL_V3", new PdfFile3(alpha.getAbsolutePath()), new PdfFile3(beta.getAbsolutePath()));
        MainActivity activity = Screen.launch();
        // The wait is on the second file's author, so the background reading has finished by the
        // time the search runs.
        Screen.settleUntil("the metadata", () -> PdfLibrary.getInstance().allFiles.get(1).getAuthor() != null);
        // Selects tab 0 before the search opens, so the query applies to the All list.
        list(activity, 0);

        activity.filterMenu.performClick();
        assertEquals(View.VISIBLE, activity.searchBarView.getVisibility());
        // Each query hits one field: "ALPH" the name (so case is ignored), "stone" the author "Bob
        // Stone", "atlas" the title "Moon Atlas". The query is the failure message.
        for (String[] query : new String[][]{{"ALPH", "alpha.pdf"}, {"stone", "beta.pdf"}, {"atlas", "alpha.pdf"}}) {
            activity.searchEdit.setText(query[0]);
            Screen.settle();
            assertEquals(query[0], query[1], firstWords(rows(list(activity, 0))));
        }
        activity.searchEdit.setText("nothing like it");
        Screen.settle();
        assertEquals(activity.getString(R.string.search_no_results), placeholder(activity, 0));
        // Folders are searched by name
        activity.tabLayout.getTabAt(3).select();
        activity.searchEdit.setText("book");
        Screen.settle();
        assertEquals(Arrays.asList("Books | Documents: 1"), rows(list(activity, 3)));

        View clear = activity.findViewById(R.id.search_clear);
        // The first tap only empties the text and leaves the bar open; the second closes the bar
        // and brings the toolbar back.
        clear.performClick();
        assertEquals("", activity.searchEdit.getText().toString());
        assertEquals(View.VISIBLE, activity.searchBarView.getVisibility());
        clear.performClick();
        assertEquals(View.GONE, activity.searchBarView.getVisibility());
        assertEquals(View.VISIBLE, activity.searchToolbar.getVisibility());
        Screen.settle();
        // With the search closed, Folders shows its three rows again.
        assertEquals(3, rows(list(activity, 3)).size());
        // The All tab, searched before, shows its whole list again too
        assertEquals("alpha.pdf beta.pdf", firstWords(rows(list(activity, 0))));
    }

    @Test
    public void listOptionsSortEachTabOnItsOwnAndClearTheRecentList() throws Exception {
        File b = TestPdfs.book(Screen.downloads(), "b.pdf", "B", "B", "one", "two", "three");
        File a = TestPdfs.book(Screen.downloads(), "a.pdf", "A", "A", "one");
        File c = TestPdfs.book(Screen.downloads(), "c.pdf", "C", "C", "one", "two");
        // lastModified puts b first, c second and a last, so a date order differs from both the
        // name order and the page-count order.
        b.setLastModified(1_000_000_000_000L);
        c.setLastModified(1_100_000_000_000L);
        a.setLastModified(1_200_000_000_000L);
        store("PREF_PDF_ALL_V3", known(b, 3), known(a, 1), known(c, 2));
        store("PREF_PDF_RECENT_V3", known(c, 2));
        store("PREF_PDF_BOOKMARKS_V3", known(b, 3), known(a, 1));
        MainActivity activity = Screen.launch();
        // The adapter starts in name order, a b c, although the entries were stored as b a c.
        assertEquals("a.pdf b.pdf c.pdf", names(activity.pagerAdapter.documentAdapter));

        // Three taps go through three orders and end back at name order. The first matches rising
        // lastModified (b, c, a); the second matches rising page counts 1, 2, 3 (a, c, b).
        String[] orders = {"b.pdf c.pdf a.pdf", "a.pdf c.pdf b.pdf", "a.pdf b.pdf c.pdf"};
        for (String order : orders) {
            activity.sortButton.performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View options = popup.getContentView();
            // The clear row only appears on the Recent tab, so it must be GONE here.
            assertEquals(View.GONE, options.findViewById(R.id.list_options_clear).getVisibility());
            options.findViewById(R.id.list_options_sort).performClick();
            assertFalse(popup.isShowing());
            assertEquals(order, names(activity.pagerAdapter.documentAdapter));
        }
        // The popup acts on the selected tab, so Favourites is selected before it opens.
        list(activity, 2);
        activity.sortButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.list_options_sort).performClick();
        // The favourites have their own mode (size after one tap); the documents keep theirs (name)
        assertEquals("b.pdf a.pdf", names(activity.pagerAdapter.favoriteAdapter));
        // Sorting Favourites left the All list in its name order, so each tab keeps its own sort
        // mode.
        assertEquals("a.pdf b.pdf c.pdf", names(activity.pagerAdapter.documentAdapter));

        // On the recent tab there is no sort row, but a row that clears the list after a question
        list(activity, 1);
        activity.sortButton.performClick();
        View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, options.findViewById(R.id.list_options_sort).getVisibility());
        options.findViewById(R.id.list_options_clear).performClick();
        // The clear row first asks; pressing this dialog button empties the Recent list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_date_mode).performClick();
        assertEquals(activity.getString(R.string.empty_recent), placeholder(activity, 1));
        // After a restart the Recent list stays empty, while the two stored bookmarks are still
        // there.
        AppRestart.restart();
        assertTrue(PdfLibrary.getInstance().recentFiles.isEmpty());
        assertEquals(2, PdfLibrary.getInstance().bookmarkFiles.size());

        // The popup's tab rows switch the tab
        activity.sortButton.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.list_options_favorites).performClick();
        // The favourites row of the popup selects tab 2.
        assertEquals(2, activity.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void backLeavesAScreenThenTheApp() {
        MainActivity activity = Screen.launch();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_about, 0);
        // The About item from the drawer switches the screen and shows the back button.
        assertEquals(MainActivity.VIEW_ABOUT, activity.currentView);
        assertEquals(View.VISIBLE, activity.backButton.getVisibility());

        activity.backButton.performClick();
        assertEquals(MainActivity.VIEW_LIBRARY, activity.currentView);
        assertEquals(View.VISIBLE, activity.libraryLayout.getVisibility());
        assertFalse(activity.isFinishing());

        // Opens the search bar, so the first back press closes it and the second finishes the
        // activity.
        activity.filterMenu.performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.searchBarView.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingARowOpensTheDocumentAndClosingItReturnsToThatTab() throws Exception {
        File alpha = TestPdfs.book(Screen.downloads(), "alpha.pdf", "Alpha", "Ann", "one", "two");
        // gone.pdf is never written, so its stored entry points at a missing file.
        File gone = new File(Screen.downloads(), "gone.pdf");
        store("PREF_PDF_ALL_V3", known(alpha, 2), new PdfFile3(gone.getAbsolutePath()));
        store("PREF_PDF_BOOKMARKS_V3", known(alpha, 2));
        MainActivity activity = Screen.launch();

        // A file that is no longer on the device is not opened
        list(activity, 0).getChildAt(1).performClick();
        Screen.settle();
        assertEquals(activity.getString(R.string.errorCantLoadPdf), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.VIEW_LIBRARY, activity.currentView);

        // alpha is opened from its Favourites row, tab 2.
        list(activity, 2).getChildAt(0).performClick();
        // The page label is only filled once the document is open, so the wait is on its text.
        Screen.settleUntil("the document", () -> activity.pdfViewer.pageText.getText().length() > 0);
        assertEquals(MainActivity.VIEW_READER, activity.currentView);
        assertEquals(View.VISIBLE, activity.pdfViewer.getVisibility());
        assertEquals(alpha.getAbsolutePath(), activity.pdfViewer.pdfFile.getPath());
        assertEquals("1 / 2", activity.pdfViewer.pageText.getText().toString());

        activity.onBackPressed();
        // The back press returns through a state change that is not immediate, so the test waits
        // for it and settles once more.
        Screen.settleUntil("the library", () -> activity.currentView == MainActivity.VIEW_LIBRARY);
        Screen.settle();
        // The tab that was selected before opening, Favourites, is selected again.
        assertEquals(2, activity.tabLayout.getSelectedTabPosition());
        assertEquals("alpha.pdf", firstWords(rows(list(activity, 1))));
        AppRestart.restart();
        // Opening the document put it at the head of Recent, and that is stored.
        assertEquals(alpha.getAbsolutePath(), PdfLibrary.getInstance().recentFiles.get(0).getPath());
    }
}
