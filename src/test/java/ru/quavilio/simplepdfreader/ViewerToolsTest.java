/*
 * Robolectric tests that drive the viewer as a user would, then check its fields, the clipboard,
 * started intents and the PdfLibrary singleton. Before each test, makeLibrary builds a three-page
 * book with an outline and stores it as the library's only file. Each test opens the book through
 * openBook, which taps its library row. The static helpers turn words into long presses at letter
 * positions, find the latest popup's buttons, and climb from a row's text to its click target or
 * one of its child views. Tests about kept state call restart and then openBook again on a new
 * activity.
 */
package ru.quavilio.simplepdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.PdfJson;
import app.core.PdfLibrary;
import ru.quavilio.pdfviewer.SelectionHandles;
import ru.quavilio.pdfviewer.TextSelectView;
import ru.quavilio.pdfium.common.DocLetter;
import ru.quavilio.pdfviewer.PdfView;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.customview.PdfViewer;
import ru.quavilio.simplepdfreader.model.PdfFile3;

/** The viewer's reading tools: text selection, quotes, bookmarks, contents, search. */
@RunWith(RobolectricTestRunner.class)
public class ViewerToolsTest {

    /**
     * The PDF that makeLibrary writes into the downloads folder for each test.
     */
    private File book;

    /** Three pages with text; the outline has Chapter 1-3, and Chapter 1 holds "Section 1.1" (page 2). */
    @Before
    public void makeLibrary() throws Exception {
        // Clearing the preferences keeps library entries, quotes, bookmarks and search history
        // from an earlier test out of this one.
        AppRestart.prefs().edit().clear().commit();
        // The page texts put "beta" on pages 1 and 3 only. The search test relies on this to get
        // exactly two results.
        book = TestPdfs.book(Screen.downloads(), "book.pdf", "A Book", "Ann Author", "alpha beta", "gamma", "beta delta");
        try (PDDocument doc = Loader.loadPDF(book)) {
            // getPage is zero-based, so index 1 is page 2. addLast on the outline's first child
            // nests the section under Chapter 1.
            PDOutlineItem section = new PDOutlineItem();
            section.setTitle("Section 1.1");
            section.setDestination(doc.getPage(1));
            doc.getDocumentCatalog().getDocumentOutline().getFirstChild().addLast(section);
            doc.save(book);
        }
        // The library list is seeded with this single book. This makes index 0 in allFiles and in
        // openBook refer to it.
        AppRestart.prefs().edit().putString("PREF_PDF_ALL_V3",
                new PdfJson().toJson(new ArrayList<>(Arrays.asList(new PdfFile3(book.getPath()))))).commit();
    }

    /** Starts the app and opens the book from its library row once the library knows its hash. */
    static MainActivity openBook(String counter) {
        MainActivity activity = Screen.launch();
        // The wait is on entry 0, which makeLibrary makes this book. The counter is the page text
        // expected on open, such as "1 / 3" on first open, or "3 / 3" when the book was left on
        // its last page.
        Screen.settleUntil("file hash", () -> PdfLibrary.getInstance().allFiles.get(0).getSha1() != null);
        ViewerTest.tapRow(activity, "book.pdf");
        ViewerTest.waitOpen(activity, counter);
        Screen.settle();
        return activity;
    }

    static void restart(MainActivity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    /** Long-presses the middle of the word on the page. */
    static void longPress(PdfView pdfView, int page, String word) {
        List<DocLetter> letters = pdfView.formHandle.core.getPageLetters(pdfView.formHandle.document, page);
        // Joining the symbols assumes one DocLetter per character, so a string index is also an
        // index into letters. For example, "beta" in "alpha beta" starts at 6, and 6 + 4 / 2 = 8
        // picks the letter "t".
        StringBuilder text = new StringBuilder();
        for (DocLetter letter : letters) {
            text.append(letter.getSymbol());
        }
        int middle = text.indexOf(word) + word.length() / 2;
        // The letter's bounds are in page space. They are mapped to view coordinates so the touch
        // lands on the letter.
        RectF rect = pdfView.toDeviceRect(page, letters.get(middle).getBounds());
        long now = SystemClock.uptimeMillis();
        ViewerTest.touch(pdfView, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), now, now);
        // Idling the main looper for 800 ms between down and up outlasts the platform's long-press
        // timeout. The press is read as a long press, not a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The up event keeps the down time and is stamped 800 ms later, which matches the idled
        // time.
        ViewerTest.touch(pdfView, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), now, now + 800);
        Screen.settle();
    }

    static View popup(int id) {
        // Only the most recently shown popup is checked. It must still be showing, so each call
        // has to follow the action that opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    /** The view with the id in the list row that shows the text (0: the row's click target). */
    static View row(View root, String text, int id) {
        View view = ViewerTest.find(root, text);
        assertNotNull("row " + text, view);
        // With id 0, the climb stops at the first ancestor that has a click listener. This is the
        // view a user's tap on the row reaches.
        if (id == 0) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Otherwise the climb stops at the direct child of the RecyclerView, which is the whole
        // row. The id is then searched only inside that row, so equal ids in other rows are not
        // picked up.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    static void click(View view) {
        // Settling after the click lets posted work, dialogs and popups finish before the caller
        // asserts.
        view.performClick();
        Screen.settle();
    }

    static Intent started(MainActivity activity) {
        // Each call takes the next intent from Robolectric's queue of started activities. Calls
        // must follow the order in which the clicks started them.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void longPressSelectsAWordAndItsPopupCopiesSearchesTranslatesAndShares() {
        MainActivity activity = openBook("1 / 3");
        PdfView pdfView = activity.pdfViewer.pdfView;
        longPress(pdfView, 0, "alpha");
        // The long press on "alpha" selects the whole word, not a single letter.
        assertEquals("alpha", pdfView.selector.getSelectedText());
        // The popup stays for further actions on the same selection.
        click(popup(R.id.viewer_open_menu));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // This popup button puts the selected text on the clipboard.
        assertEquals("alpha", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(popup(R.id.viewer_share_menu));
        // This button starts a web search with the selected word as the query.
        assertEquals("https://www.google.com/search?q=alpha", started(activity).getDataString());
        click(popup(R.id.viewer_button_close));
        // popup asserts that a popup is still showing after the previous click, before the next
        // button is found.
        click(popup(R.id.viewer_delete_menu));
        assertEquals("https://translate.google.com/?text=alpha", started(activity).getDataString());
        click(popup(R.id.viewer_rename_menu));
        Intent chooser = started(activity);
        // Sharing wraps a send intent in a chooser. The selected word is carried as EXTRA_TEXT of
        // the inner intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("alpha", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // A tap ends the selection and its popup; another word can then be selected.
        endSelection(pdfView);
        // Ending the selection drops the selector entirely, so a new long press makes a new one.
        assertNull(pdfView.selector);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        longPress(pdfView, 0, "beta");
        assertEquals("beta", pdfView.selector.getSelectedText());
    }

    @Test
    public void aSelectionDraggedOntoTheNextPageKeepsThePagesInOrder() throws Exception {
        // Pages 15 and 16: a hash map would list 16 first
        MainActivity activity = ViewerTest.openIntent(TestPdfs.strips(Screen.downloads(), "strips.pdf", 17));
        ViewerTest.waitOpen(activity, "1 / 17");
        PdfView pdfView = activity.pdfViewer.pdfView;
        activity.pdfViewer.goToPage(15);
        Screen.settle();
        longPress(pdfView, 15, "tail");
        TextSelectView selector = pdfView.selector;
        // Handle positions are computed before they are read below.
        selector.updateHandles();
        // The end handle's knob is dragged from the word onto the first letter of the next page
        SelectionHandles handles = selector.handles;
        // The knob sits one handleSize right of and below endPoint. A press there grabs the end
        // handle, not the text.
        float x = handles.endPoint.x + handles.handleSize;
        float y = handles.endPoint.y + handles.handleSize;
        RectF target = selector.letterRect(16, pdfView.formHandle.core.getPageLetters(pdfView.formHandle.document, 16).get(0));
        // The move is offset by the target centre minus the end anchor, so the anchor lands on the
        // letter's centre. For example, with an anchor x of 100 and a target centre of 300, toX is
        // x + 200.
        float toX = x + target.centerX() - handles.endAnchor.x;
        float toY = y + target.centerY() - handles.endAnchor.y;
        long now = SystemClock.uptimeMillis();
        // The drag goes to the selection view, which owns the handles, rather than to the page
        // view.
        ViewerTest.touch(selector, MotionEvent.ACTION_DOWN, x, y, now, now);
        ViewerTest.touch(selector, MotionEvent.ACTION_MOVE, toX, toY, now, now + 50);
        ViewerTest.touch(selector, MotionEvent.ACTION_UP, toX, toY, now, now + 100);
        Screen.settle();
        assertEquals(15, selector.getBeginSelect().page);
        assertEquals(16, selector.getEndSelect().page);
        // The text runs in page order: the word, then the start of the next page
        assertTrue(selector.getSelectedText(), selector.getSelectedText().matches("(?s)tail.+"));
    }

    static void endSelection(PdfView pdfView) {
        // The tap is 20 px above the bottom edge in the middle of the view, away from the selected
        // words near the top.
        ViewerTest.tap(pdfView, pdfView.getWidth() / 2f, pdfView.getHeight() - 20);
    }

    @Test
    public void quotesAreAddedListedEditedCopiedSharedDeletedAndKeptAfterRestart() {
        MainActivity activity = openBook("1 / 3");
        PdfViewer viewer = activity.pdfViewer;
        longPress(viewer.pdfView, 0, "beta");
        // The _pro button saves the selection as a quote. The selection is ended before the next
        // long press, as in the first test.
        click(popup(R.id.viewer_open_menu_pro));
        endSelection(viewer.pdfView);
        longPress(viewer.pdfView, 0, "alpha");
        click(popup(R.id.viewer_open_menu_pro));
        assertEquals(2, viewer.pdfView.quotes.size());

        // The quotes tab lists both; a row jumps to its page, its menu edits the note, copies, shares, deletes.
        click(viewer.premiumButton);
        // Tab index 2 holds the quotes list.
        viewer.tabLayout.getTabAt(2).select();
        Screen.settle();
        click(row(viewer.tabsLayout, "alpha", R.id.itemQuoteMenu));
        click(popup(R.id.menu_edit_note));
        // answer types the note into the dialog that menu_edit_note opened.
        ViewerTest.answer("first word");
        assertEquals("first word", ((TextView) row(viewer.tabsLayout, "alpha", R.id.itemQuoteNote)).getText().toString());
        click(row(viewer.tabsLayout, "alpha", R.id.itemQuoteMenu));
        click(popup(R.id.menu_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("alpha", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(row(viewer.tabsLayout, "alpha", R.id.itemQuoteMenu));
        click(popup(R.id.menu_share));
        assertEquals("alpha", ((Intent) started(activity).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        click(row(viewer.tabsLayout, "beta", R.id.itemQuoteMenu));
        click(popup(R.id.menu_delete));
        // After the delete, no row shows "beta", and the quote list shrinks to one.
        assertNull(ViewerTest.find(viewer.tabsLayout, "beta"));
        assertEquals(1, viewer.pdfView.quotes.size());
        // Moving to page 3 first proves that clicking the "alpha" row moves back to page 1, where
        // that quote was made. Screen 0 is the page view.
        viewer.goToPage(2);
        click(row(viewer.tabsLayout, "alpha", 0));
        assertEquals(0, viewer.screen);
        assertEquals("1 / 3", viewer.pageText.getText().toString());

        restart(activity);
        activity = openBook("1 / 3");
        viewer = activity.pdfViewer;
        assertEquals(1, viewer.pdfView.quotes.size());
        // After reopening, the adapter still holds the kept quote and its edited note.
        assertEquals("alpha", viewer.pagerAdapter.quoteAdapter.items.get(0).getQuote());
        assertEquals("first word", viewer.pagerAdapter.quoteAdapter.items.get(0).getNote());
        // Clear all, from the tab's overflow popup.
        click(viewer.premiumButton);
        viewer.tabLayout.getTabAt(2).select();
        Screen.settle();
        click(viewer.contentsButton);
        // In the quotes tab, this overflow button clears every quote. The clear is checked in the
        // view, the adapter and the library's stored list.
        click(popup(R.id.btn_add_bookmark));
        assertTrue(viewer.pagerAdapter.quoteAdapter.items.isEmpty());
        assertTrue(viewer.pdfView.quotes.isEmpty());
        assertTrue(PdfLibrary.getInstance().quotes.get(viewer.quoteIndex).getQuotes().isEmpty());
    }

    @Test
    public void pageBookmarksAreAddedRenamedDeletedClearedAndKeptAfterRestart() {
        MainActivity activity = openBook("1 / 3");
        PdfViewer viewer = activity.pdfViewer;
        // Tapping this layout on page 1 bookmarks the page and shows the icon. Page 3 has no
        // bookmark yet, so the icon is gone there.
        click(viewer.premiumLayout);
        assertEquals(View.VISIBLE, viewer.bookmarkIcon.getVisibility());
        viewer.goToPage(2);
        Screen.settle();
        assertEquals(View.GONE, viewer.bookmarkIcon.getVisibility());
        // The second tap on page 3 bookmarks it. first is the default name the first bookmark
        // gets.
        click(viewer.premiumLayout);
        String first = activity.getString(R.string.bookmarkName, 1);
        // A second tap on a bookmarked page opens its rename dialog: an empty name is refused.
        click(viewer.premiumLayout);
        ViewerTest.answer("");
        // The empty name is refused with a toast. The next answer still reaches the rename dialog.
        assertEquals(activity.getString(R.string.errorFilename), ShadowToast.getTextOfLatestToast());
        ViewerTest.answer("Ending");
        // Names come back in the order the pages were bookmarked.
        assertEquals(Arrays.asList(first, "Ending"), names(viewer));

        restart(activity);
        // The book reopens on page 3, where it was left.
        activity = openBook("3 / 3");
        viewer = activity.pdfViewer;
        assertEquals(Arrays.asList(first, "Ending"), names(viewer));
        click(viewer.premiumButton);
        // Tab index 1 holds the page bookmarks.
        viewer.tabLayout.getTabAt(1).select();
        Screen.settle();
        click(row(viewer.tabsLayout, first, 0));
        assertEquals("1 / 3", viewer.pageText.getText().toString());
        // Jumping to page 1 shows the bookmark icon again because that page is bookmarked. The
        // tabs are opened anew afterwards.
        assertEquals(View.VISIBLE, viewer.bookmarkIcon.getVisibility());
        click(viewer.premiumButton);
        viewer.tabLayout.getTabAt(1).select();
        Screen.settle();
        click(row(viewer.tabsLayout, first, R.id.alertTogglerBtn));
        click(popup(R.id.menu_rename));
        ViewerTest.answer("Opening");
        assertEquals(Arrays.asList("Opening", "Ending"), names(viewer));
        click(row(viewer.tabsLayout, "Opening", R.id.alertTogglerBtn));
        click(popup(R.id.menu_delete));
        assertEquals(Arrays.asList("Ending"), names(viewer));
        assertNull(ViewerTest.find(viewer.tabsLayout, "Opening"));
        click(viewer.contentsButton);
        // In the bookmarks tab, this overflow button clears all bookmarks, both stored and listed.
        click(popup(R.id.btn_add_bookmark));
        assertTrue(names(viewer).isEmpty());
        assertTrue(viewer.pagerAdapter.bookmarkAdapter.items.isEmpty());
    }

    static List<String> names(PdfViewer viewer) {
        List<String> names = new ArrayList<>();
        // The names are read from the library's stored bookmark list at the viewer's index, not
        // from the adapter. This checks what is kept for the book.
        PdfLibrary.getInstance().bookmarks.get(viewer.bookmarkListIndex).getBookmarkList()
                .forEach(data -> names.add(data.getBookmarkName()));
        return names;
    }

    @Test
    public void contentsTreeExpandsJumpsAndStepsThroughChapters() throws Exception {
        MainActivity activity = openBook("1 / 3");
        PdfViewer viewer = activity.pdfViewer;
        // On page 1, the toolbar shows Chapter 1 with 1 and 1 in the chapter_progress format.
        assertEquals(activity.getString(R.string.chapter_progress, "Chapter 1", 1, 1), viewer.toolbarPages.getText().toString());
        click(viewer.premiumButton);
        // The tabs button opens screen 3 on the contents tab. Section 1.1 starts collapsed under
        // Chapter 1.
        assertEquals(3, viewer.screen);
        assertFalse(shown(viewer.tabsLayout, "Section 1.1"));
        // Each row shows its entry's one-based page number, so Chapter 3 shows "3".
        assertEquals("3", ((TextView) row(viewer.tabsLayout, "Chapter 3", R.id.expandableItemPage)).getText().toString());
        click(row(viewer.tabsLayout, "Chapter 1", R.id.alertToggler));
        assertTrue(shown(viewer.tabsLayout, "Section 1.1"));
        click(row(viewer.tabsLayout, "Chapter 1", R.id.alertToggler));
        assertFalse(shown(viewer.tabsLayout, "Section 1.1"));
        click(viewer.contentsButton);
        // This overflow button expands the whole tree, and btn_add_section below collapses it
        // again.
        click(popup(R.id.btn_add_section_to_selected_page));
        assertTrue(shown(viewer.tabsLayout, "Section 1.1"));
        click(viewer.contentsButton);
        click(popup(R.id.btn_add_section));
        assertFalse(shown(viewer.tabsLayout, "Section 1.1"));

        // An entry opens its page with the navigation panel; next and previous step and wrap.
        click(row(viewer.tabsLayout, "Chapter 3", 0));
        assertEquals(0, viewer.screen);
        assertEquals(View.VISIBLE, viewer.bookmarkNavPanel.getVisibility());
        // The count runs over the flattened outline: Chapter 1, Section 1.1, Chapter 2, Chapter 3.
        // Chapter 3 is entry 4 of 4, on page 3.
        assertEquals("4 / 4", viewer.bookmarkCountText.getText().toString());
        assertEquals("3 / 3", viewer.pageText.getText().toString());
        View next = viewer.findViewById(R.id.viewer_bookmark_next_button);
        View prev = viewer.findViewById(R.id.viewer_bookmark_prev_button);
        // Next from entry 4 wraps to entry 1, which is Chapter 1 on page 1.
        click(next);
        assertEquals("1 / 4", viewer.bookmarkCountText.getText().toString());
        assertEquals("1 / 3", viewer.pageText.getText().toString());
        // Previous from entry 1 wraps to entry 4. Stepping back once more gives entry 3, Chapter 2
        // on page 2.
        click(prev);
        assertEquals("4 / 4", viewer.bookmarkCountText.getText().toString());
        click(prev);
        assertEquals("3 / 4", viewer.bookmarkCountText.getText().toString());
        assertEquals("2 / 3", viewer.pageText.getText().toString());
        assertEquals(activity.getString(R.string.chapter_progress, "Chapter 2", 1, 1), viewer.toolbarPages.getText().toString());
        click(viewer.findViewById(R.id.viewer_bookmark_close_button));
        assertEquals(View.GONE, viewer.bookmarkNavPanel.getVisibility());

        // A long outline, all expanded and scrolled: rows that take the holders of others show
        // only their own entry, so no chapter but the first has an arrow or children
        activity = ViewerTest.openIntent(TestPdfs.strips(Screen.downloads(), "strips.pdf", 30));
        ViewerTest.waitOpen(activity, "1 / 30");
        viewer = activity.pdfViewer;
        click(viewer.premiumButton);
        click(viewer.contentsButton);
        click(popup(R.id.btn_add_section_to_selected_page));
        View contents = ViewerTest.find(viewer.tabsLayout, "Chapter 1");
        // The climb from the "Chapter 1" text stops at the contents RecyclerView itself.
        while (!(contents instanceof RecyclerView)) {
            contents = (View) contents.getParent();
        }
        RecyclerView list = (RecyclerView) contents;
        // Scrolling 2000 px moves Chapter 1 and its section off screen, so their holders are
        // reused for later rows.
        list.scrollBy(0, 2000);
        Screen.settle();
        assertFalse(shown(list, "Chapter 1"));
        assertFalse(shown(list, "Section 1.1"));
        // Each row still attached after the scroll must hide its expand toggle.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.INVISIBLE, list.getChildAt(i).findViewById(R.id.alertToggler).getVisibility());
        }
    }

    static boolean shown(View root, String text) {
        View view = ViewerTest.find(root, text);
        // isShown also needs every ancestor visible. A row whose view exists but sits in a hidden
        // part of the layout counts as not shown.
        return view != null && view.isShown();
    }

    static void searchFor(PdfViewer viewer, String query) {
        viewer.searchEdit.setText(query);
        // Firing the IME search action runs the search as the keyboard's search key would.
        viewer.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screen.settle();
    }

    @Test
    public void searchListsHighlightedResultsStepsWithWrapAndKeepsItsHistory() {
        MainActivity activity = openBook("1 / 3");
        PdfViewer viewer = activity.pdfViewer;
        click(viewer.searchButton);
        assertEquals(View.VISIBLE, viewer.searchBar.getVisibility());
        // No search has been made for this file yet, so the close button for history stays hidden.
        assertEquals(View.GONE, viewer.closeSearchButton.getVisibility());
        searchFor(viewer, "beta");
        // Results arrive asynchronously. The wait ends when two result pages, pages 1 and 3, are
        // known.
        Screen.settleUntil("search results", () -> viewer.searchPages.size() == 2);
        // "0 / 2" means two results with none chosen yet.
        assertEquals("0 / 2", viewer.searchCountText.getText().toString());
        TextView snippet = (TextView) ViewerTest.find(viewer.searchResultsLayout, "Page 3 beta delta");
        assertNotNull(snippet);
        Spanned spanned = (Spanned) snippet.getText();
        // The first colour span in the snippet must cover exactly the matched word.
        ForegroundColorSpan span = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0];
        assertEquals("beta", spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
        assertEquals("3", ((TextView) row(viewer.searchResultsLayout, "Page 3 beta delta", R.id.itemQuoteGroupNote)).getText().toString());
        click(row(viewer.searchResultsLayout, "Page 3 beta delta", 0));
        // Choosing the page 3 result makes it result 2 of 2 and moves to page 3.
        assertEquals("2 / 2", viewer.searchCountText.getText().toString());
        assertEquals("3 / 3", viewer.pageText.getText().toString());
        View next = viewer.findViewById(R.id.viewer_search_next_button);
        View prev = viewer.findViewById(R.id.viewer_search_prev_button);
        click(next);
        // Next from the last result wraps to result 1 on page 1.
        assertEquals("1 / 2", viewer.searchCountText.getText().toString());
        assertEquals("1 / 3", viewer.pageText.getText().toString());
        click(prev);
        assertEquals("2 / 2", viewer.searchCountText.getText().toString());
        click(viewer.findViewById(R.id.viewer_search_close_button));
        assertEquals(View.GONE, viewer.searchPanel.getVisibility());

        // A word the document lacks finds nothing.
        click(viewer.searchButton);
        searchFor(viewer, "omega");
        // With no match, the count is "0 / 0" and the result list stays empty.
        assertEquals("0 / 0", viewer.searchCountText.getText().toString());
        assertTrue(viewer.searchResultAdapter.items.isEmpty());

        // The file's history (newest first) is kept after a restart; a row searches again; it can be cleared.
        restart(activity);
        activity = openBook("3 / 3");
        PdfViewer reopened = activity.pdfViewer;
        click(reopened.searchButton);
        // After the restart the file has a history, so its close button shows.
        assertEquals(View.VISIBLE, reopened.closeSearchButton.getVisibility());
        View history = reopened.searchHistoryView;
        View latest = row(history, "omega", 0);
        // The omega row comes before the beta row, which shows the newest search first. This
        // compares positions within each row's parent.
        assertTrue(((ViewGroup) latest.getParent()).indexOfChild(latest) < ((ViewGroup) row(history, "beta", 0).getParent())
                .indexOfChild(row(history, "beta", 0)));
        click(row(history, "beta", 0));
        Screen.settleUntil("search results", () -> reopened.searchPages.size() == 2);
        reopened.handleBack();
        Screen.settle();
        click(reopened.closeSearchButton);
        // In this popup, the btn_case_insensitive button clears the history. The beta row goes and
        // the close button hides again.
        click(popup(R.id.btn_case_insensitive));
        assertNull(ViewerTest.find(history, "beta"));
        assertEquals(View.GONE, reopened.closeSearchButton.getVisibility());
    }
}
