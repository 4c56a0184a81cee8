/*
 * Checks what App.onCreate, run through AppRestart.restart, builds in PdfLibrary from stored
 * preferences: the current _V3 lists, one-time migrations of older keys into newer ones, and empty
 * lists for keys that are absent, empty or unreadable. Each test starts from two library files
 * with known sha1 values, and the older records name those values, so the assertions can check
 * that each record ends up with the matching file's path.
 */
package ru.quavilio.simplepdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.core.PdfJson;
import app.core.PdfLibrary;
import ru.quavilio.simplepdfreader.model.Bookmark;
import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.model.PdfInfo;
import ru.quavilio.simplepdfreader.model.PdfSearchHistory;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Older records keyed "aaa" resolve to this file's path and those keyed "bbb" to fileB's.
     */
    private PdfFile3 fileA;
    private PdfFile3 fileB;

    @Before
    public void storeLibrary() {
        AppRestart.prefs().edit().clear().commit();
        fileA = new PdfFile3("/sdcard/Books/a.pdf");
        fileA.setSha1("aaa");
        fileB = new PdfFile3("/sdcard/Books/b.pdf");
        fileB.setSha1("bbb");
        putList("PREF_PDF_ALL_V3", fileA, fileB);
        putList("PREF_PDF_RECENT_V3", fileA);
    }

    /**
     * Stores the items as a PdfJson list, the same form the app reads at start.
     */
    private static void putList(String key, Object... items) {
        AppRestart.prefs().edit().putString(key, new PdfJson().toJson(new ArrayList<>(Arrays.asList(items)))).commit();
    }

    @Test
    public void startLoadsListsMigratesOldFormatsOnceAndSetsNightMode() {
        PdfInfo info = new PdfInfo("aaa");
        info.setPage(3);
        Bookmark bookmark = new Bookmark("bbb");
        bookmark.getBookmarkList().add(new Bookmark.BookmarkData(1, "Intro", 2));
        PdfSearchHistory history = new PdfSearchHistory("aaa");
        history.addToHistory("engine");
        // The second info record matches no file in the library and is dropped.
        putList("PREF_INFO_PDF", info, new PdfInfo("unknown"));
        putList("PREF_BOOKMARKS_LIST", bookmark);
        putList("PREF_SEARCH_HISTORY_LIST", history);
        AppRestart.prefs().edit().putString("DIR_FILTER_LIST", "/sdcard/Books;/sdcard/Docs")
                .putBoolean("PREF_NIGHT_MODE", true).commit();

        // The restart runs App.onCreate on the preferences written above, as a new process would.
        AppRestart.restart();

        PdfLibrary library = PdfLibrary.getInstance();
        assertEquals(Arrays.asList(fileA, fileB), library.allFiles);
        assertEquals(Arrays.asList(fileA), library.recentFiles);
        assertEquals(1, library.infoFiles.size());
        // The info record keyed "aaa" now carries fileA's path, and its page survives the
        // migration.
        assertEquals(fileA.getPath(), library.infoFiles.get(0).getFilepath());
        assertEquals(3, library.infoFiles.get(0).getPage());
        assertEquals(fileB.getPath(), library.bookmarks.get(0).getFilepath());
        assertEquals(fileA.getPath(), library.searchHistory.get(0).getFilepath());
        assertEquals(Arrays.asList("/sdcard/Books", "/sdcard/Docs"), library.dirFilterList);
        // The bookmark store from Injector shares the library's list object rather than holding a
        // copy of its own.
        assertSame(library.bookmarks, Injector.instance.getBookmarkStore().bookmarks);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        for (String old : new String[]{"PREF_INFO_PDF", "PREF_BOOKMARKS_LIST", "PREF_SEARCH_HISTORY_LIST", "DIR_FILTER_LIST"}) {
            // Each old key is removed once migrated, so a later start cannot migrate it twice.
            assertFalse(old, AppRestart.prefs().contains(old));
        }
        // The directory filter moves under its new key with its text unchanged.
        assertEquals("/sdcard/Books;/sdcard/Docs", AppRestart.prefs().getString("PREF_FILE_SCAN_FILTER_LIST", null));

        // A second start reads the migrated _V2 records back instead of migrating again.
        AppRestart.prefs().edit().putBoolean("PREF_NIGHT_MODE", false).commit();
        AppRestart.restart();
        library = PdfLibrary.getInstance();
        assertEquals(1, library.infoFiles.size());
        assertEquals(3, library.infoFiles.get(0).getPage());
        assertEquals(1, library.bookmarks.size());
        assertEquals("Intro", library.bookmarks.get(0).getBookmarkList().get(0).getBookmarkName());
        assertEquals(Arrays.asList("engine"), library.searchHistory.get(0).getSearchList());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void missingEmptyOrUnreadableKeysGiveEmptyLists() {
        // Three bad forms at once: text that is not a stored list, an empty list value and an
        // empty exclude value, with every other key absent.
        AppRestart.prefs().edit().clear().putString("PREF_PDF_RECENT_V3", "not a stored list")
                .putString("PREF_PDF_BOOKMARKS_V3", "").putString("PREF_FILE_SCAN_EXCLUDE_LIST", "").commit();

        AppRestart.restart();

        PdfLibrary library = PdfLibrary.getInstance();
        assertTrue(library.allFiles.isEmpty());
        assertTrue(library.recentFiles.isEmpty());
        assertTrue(library.bookmarkFiles.isEmpty());
        assertTrue(library.excludeList.isEmpty());
        assertTrue(library.infoFiles.isEmpty());
        assertTrue(library.quotes.isEmpty());
    }

    @Test
    public void oldestSavedPagesMatchByFileNameAndOneBadEntryDropsThemAll() {
        PdfInfo info = new PdfInfo("aaa");
        info.setPage(3);
        putList("PREF_INFO_PDF", info);
        // "7###b.pdf###20" gives page 7 to fileB, found by its name b.pdf, while "4###gone.pdf"
        // names no library file and adds nothing.
        AppRestart.prefs().edit().putStringSet("SAVED_FILE_LIST",
                new HashSet<>(Arrays.asList("7###b.pdf###20", "4###gone.pdf"))).commit();
        AppRestart.restart();
        assertEquals(1, PdfLibrary.getInstance().infoFiles.size());
        assertEquals(fileB.getPath(), PdfLibrary.getInstance().infoFiles.get(0).getFilepath());
        assertEquals(7, PdfLibrary.getInstance().infoFiles.get(0).getPage());
        assertFalse(AppRestart.prefs().contains("SAVED_FILE_LIST"));
        // The next start migrates the older info records and keeps those of the first
        AppRestart.restart();
        // The first start migrated only SAVED_FILE_LIST; this one migrates PREF_INFO_PDF too and
        // appends its record, giving page 7 first and page 3 second.
        assertEquals(2, PdfLibrary.getInstance().infoFiles.size());
        assertEquals(7, PdfLibrary.getInstance().infoFiles.get(0).getPage());
        assertEquals(3, PdfLibrary.getInstance().infoFiles.get(1).getPage());

        AppRestart.prefs().edit().remove("PREF_INFO_PDF_V2")
                .putStringSet("SAVED_FILE_LIST", new HashSet<>(Arrays.asList("7###b.pdf", "x###a.pdf"))).commit();
        AppRestart.restart();
        assertTrue(PdfLibrary.getInstance().infoFiles.isEmpty());
        assertFalse(AppRestart.prefs().contains("SAVED_FILE_LIST"));
    }
}
