/*
 * Drives the app's library screen under Robolectric. Each test writes small PDFs into the download
 * folder and launches MainActivity through library(...) with the startup scan turned on, then
 * waits until the files are listed and have a SHA-1. Helpers find a file's row on the shown pager
 * tab, open that row's popup menu and click an item, then let queued work run through
 * Screen.settle. Lists are checked in the adapters and in SharedPreferences, which are read back
 * after a pause and resume. File contents are checked by reloading them with PDFBox, and shares by
 * the intents Robolectric records as started.
 */
package ru.quavilio.simplepdfreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import app.core.PdfJson;
import app.core.PdfLibrary;
import app.pdf.list.MetadataViewHolder;
import app.pdf.list.PageImageAdapter;
import app.pdf.list.PageImageHolder;
import app.pdf.list.PdfViewHolder;
import app.util.FileUtils;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.PageImage;
import ru.quavilio.simplepdfreader.model.PdfFile3;

/** The file actions of a library row's menu, the metadata editor, page images and sharing. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    /** Books (two pages each) in the download folder that the start's scan finds; names already there stay. */
    static MainActivity library(String... names) throws Exception {
        // Files already present are left alone, so a test can first write a one-page book under
        // the same name and still have it listed.
        for (String name : names) {
            if (!file(name).exists()) {
                TestPdfs.book(Screen.downloads(), name, "Title " + name, "Author", "one", "two");
            }
        }
        // The autorun flag is committed before launch so that the startup scan is on when the
        // activity starts.
        AppRestart.prefs().edit().putBoolean("PREF_FILE_SCAN_AUTORUN", true).commit();
        MainActivity activity = Screen.launch();
        // The library must hold exactly as many files as names were given, and each needs a SHA-1.
        // For library("a.pdf", "b.pdf") that means two entries, both with a hash, before any row
        // is used.
        Screen.settleUntil("files listed and read", () -> PdfLibrary.getInstance().allFiles.size() == names.length
                && PdfLibrary.getInstance().allFiles.stream().allMatch(f -> f.getSha1() != null));
        return activity;
    }

    /**
     * The path in the download folder, used both to create books and to check renames and deletes
     * on disk.
     */
    static File file(String name) {
        return new File(Screen.downloads(), name);
    }

    /** The row of the file on the shown tab. */
    static PdfViewHolder row(MainActivity activity, String name) {
        // A one-slot array lets the lambda below hand back the holder it found.
        PdfViewHolder[] found = new PdfViewHolder[1];
        // The pager's first child is its inner RecyclerView, and the holder at the current item's
        // position is the page of the shown tab. Assigning inside the condition means the last
        // successful search is the one returned.
        Screen.settleUntil("row " + name, () -> (found[0] = find(((RecyclerView) activity.viewPager.getChildAt(0))
                .findViewHolderForAdapterPosition(activity.viewPager.getCurrentItem()).itemView, name)) != null);
        return found[0];
    }

    private static PdfViewHolder find(View view, String name) {
        // Only a list that is shown is scanned directly, so rows of hidden tabs do not match.
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                // Rows match on their title text, which is the file name with its extension.
                if (holder instanceof PdfViewHolder && name.contentEquals(((PdfViewHolder) holder).titleView.getText())) {
                    return (PdfViewHolder) holder;
                }
            }
        }
        // Depth-first search through every child view. The loop condition also stops at views that
        // are not groups, and null comes back when nothing matched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PdfViewHolder holder = find(((ViewGroup) view).getChildAt(i), name);
            if (holder != null) {
                return holder;
            }
        }
        return null;
    }

    /** Opens the row's menu and returns its popup's content. */
    static View menu(MainActivity activity, String name) {
        // Clicking the row's menu button opens a popup, and Robolectric's latest popup window is
        // taken to be that menu.
        row(activity, name).menuButton.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Settling after the click lets the chosen action take effect before the test checks it.
     */
    static void menu(MainActivity activity, String name, int item) {
        menu(activity, name).findViewById(item).performClick();
        Screen.settle();
    }

    static void tab(MainActivity activity, int tab) {
        // false switches without a smooth scroll. The tests use index 1 for the recent tab and 2
        // for favourites.
        activity.viewPager.setCurrentItem(tab, false);
        Screen.settle();
    }

    /** The stored list (read after the activity was paused, as when the user leaves the app). */
    static List<String> stored(MainActivity activity, String key) {
        // A pause and resume cycle driven through Instrumentation on the running activity, without
        // finishing it.
        Instrumentation lifecycle = new Instrumentation();
        lifecycle.callActivityOnPause(activity);
        lifecycle.callActivityOnResume(activity);
        List<String> names = new ArrayList<>();
        // Each parsed entry is a PdfFile3, and only its filename is kept, in stored order, so
        // tests compare against ordered lists such as [a.pdf, b.pdf].
        for (Object file : PdfJson.parseList(AppRestart.prefs().getString(key, ""))) {
            names.add(((PdfFile3) file).getFilename());
        }
        return names;
    }

    /** The list options' "clear list" row, then the confirm dialog's button. */
    static void clearList(MainActivity activity) {
        activity.sortButton.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(2131296409).performClick();
        // The confirm button uses the id btn_date_mode, as the other dialogs in these tests do.
        // The tests show that clearing acts on the list of the tab that is shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_date_mode).performClick();
        Screen.settle();
    }

    static String toast() {
        // If there is no toast text, String.valueOf gives the string "null", so equality checks
        // fail instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Favouriting from the all-files tab stores names in click order. On the favourites tab the
     * same item reads as remove and drops one entry. Clearing that tab empties the bookmarks but
     * leaves both files in the library.
     */
    @Test
    public void favouritesAreAddedRemovedOnTheirTabAndCleared() throws Exception {
        MainActivity activity = library("a.pdf", "b.pdf");
        assertEquals(activity.getString(R.string.menu_add_favorite),
                ((TextView) menu(activity, "a.pdf").findViewById(R.id.menu_favorite)).getText().toString());
        menu(activity, "a.pdf", R.id.menu_favorite);
        menu(activity, "b.pdf", R.id.menu_favorite);
        assertEquals(Arrays.asList("a.pdf", "b.pdf"), stored(activity, "PREF_PDF_BOOKMARKS_V3"));

        tab(activity, 2);
        assertEquals(activity.getString(R.string.menu_remove_favorite),
                ((TextView) menu(activity, "a.pdf").findViewById(R.id.menu_favorite)).getText().toString());
        menu(activity, "a.pdf", R.id.menu_favorite);
        assertEquals(Arrays.asList("b.pdf"), stored(activity, "PREF_PDF_BOOKMARKS_V3"));
        assertEquals(1, activity.pagerAdapter.favoriteAdapter.displayItems.size());

        clearList(activity);
        assertTrue(PdfLibrary.getInstance().bookmarkFiles.isEmpty());
        assertTrue(activity.pagerAdapter.favoriteAdapter.displayItems.isEmpty());
        assertTrue(stored(activity, "PREF_PDF_BOOKMARKS_V3").isEmpty());
        assertEquals(2, PdfLibrary.getInstance().allFiles.size());
    }

    /**
     * The recent list is seeded in preferences before launch with both one-page books, so the
     * recent tab starts with two rows.
     */
    @Test
    public void recentFilesAreRemovedOneByOneOrCleared() throws Exception {
        TestPdfs.book(Screen.downloads(), "a.pdf", "A", "Author", "one");
        TestPdfs.book(Screen.downloads(), "b.pdf", "B", "Author", "one");
        AppRestart.prefs().edit().putString("PREF_PDF_RECENT_V3", new PdfJson().toJson(new ArrayList<>(Arrays.asList(
                new PdfFile3(file("a.pdf").getPath()), new PdfFile3(file("b.pdf").getPath()))))).commit();
        MainActivity activity = library("a.pdf", "b.pdf");
        // Only the recent tab offers the removal
        assertEquals(View.GONE, menu(activity, "a.pdf").findViewById(R.id.menu_remove_recent).getVisibility());
        // On tab 1, the recent tab, the same menu item becomes visible.
        tab(activity, 1);
        assertEquals(View.VISIBLE, menu(activity, "a.pdf").findViewById(R.id.menu_remove_recent).getVisibility());
        menu(activity, "a.pdf", R.id.menu_remove_recent);
        assertEquals(Arrays.asList("b.pdf"), stored(activity, "PREF_PDF_RECENT_V3"));
        assertEquals(1, activity.pagerAdapter.recentAdapter.displayItems.size());

        clearList(activity);
        assertTrue(activity.pagerAdapter.recentAdapter.displayItems.isEmpty());
        assertTrue(stored(activity, "PREF_PDF_RECENT_V3").isEmpty());
        // Clearing the recent list changes only the list, and both files stay on disk.
        assertTrue(file("a.pdf").exists() && file("b.pdf").exists());
    }

    /**
     * a.pdf is seeded into the recent list so that the rename's effect on that list can be checked
     * afterwards.
     */
    @Test
    public void renameRefusesBadAndTakenNamesThenMovesFilePreviewAndLists() throws Exception {
        TestPdfs.book(Screen.downloads(), "a.pdf", "A", "Author", "one");
        AppRestart.prefs().edit().putString("PREF_PDF_RECENT_V3",
                new PdfJson().toJson(new ArrayList<>(Arrays.asList(new PdfFile3(file("a.pdf").getPath()))))).commit();
        MainActivity activity = library("a.pdf", "b.pdf");
        File preview = new File(activity.getFilesDir(), "previews/a.pdf");
        // Waiting for the preview first makes the later check, that previews/a.pdf is gone,
        // meaningful.
        Screen.settleUntil("preview", preview::exists);
        // Each refused name leaves a.pdf in place and shows a toast. A blank name gives
        // errorFilename, and a slash, backslash, asterisk or question mark gives
        // errorFilenameSymbol (the empty second column). "b" collides with b.pdf and gives
        // errorFileExist.
        String[][] refused = {{" ", activity.getString(R.string.errorFilename)}, {"x/y", ""}, {"x\\y", ""}, {"x*", ""},
                {"x?", ""}, {"b", activity.getString(R.string.errorFileExist)}};
        for (String[] name : refused) {
            menu(activity, "a.pdf", R.id.menu_rename);
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText field = dialog.findViewById(R.id.et_filename);
            // The field is prefilled with the name without .pdf, and the typed name gets .pdf
            // back, so "c" becomes c.pdf.
            assertEquals("a", field.getText().toString());
            field.setText(name[0]);
            dialog.findViewById(R.id.btn_date_mode).performClick();
            assertEquals(name[1].isEmpty() ? activity.getString(R.string.errorFilenameSymbol) : name[1], toast());
        }
        assertTrue(file("a.pdf").exists());

        menu(activity, "a.pdf", R.id.menu_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_filename)).setText("c");
        dialog.findViewById(R.id.btn_date_mode).performClick();
        assertEquals(activity.getString(R.string.fileRenamed), toast());
        assertFalse(dialog.isShowing());
        assertFalse(file("a.pdf").exists());
        assertTrue(file("c.pdf").exists());
        assertTrue(new File(activity.getFilesDir(), "previews/c.pdf").exists());
        assertFalse(preview.exists());
        row(activity, "c.pdf");
        // Both the all-files and the recent stored lists now hold c.pdf in place of a.pdf.
        List<String> all = stored(activity, "PREF_PDF_ALL_V3");
        assertTrue(all.contains("c.pdf") && !all.contains("a.pdf"));
        assertEquals(Arrays.asList("c.pdf"), stored(activity, "PREF_PDF_RECENT_V3"));
    }

    @Test
    public void deleteRemovesTheFileFromStorageAndEveryList() throws Exception {
        MainActivity activity = library("a.pdf", "b.pdf");
        // a.pdf is favourited first so the delete can be seen to clear it from the bookmarks too.
        menu(activity, "a.pdf", R.id.menu_favorite);
        menu(activity, "a.pdf", R.id.menu_delete);
        // A second settle lets work queued by the delete finish before the disk and the lists are
        // checked.
        Screen.settle();
        assertFalse(file("a.pdf").exists());
        assertEquals(Arrays.asList("b.pdf"), stored(activity, "PREF_PDF_ALL_V3"));
        assertTrue(stored(activity, "PREF_PDF_BOOKMARKS_V3").isEmpty());
        assertEquals(1, activity.pagerAdapter.documentAdapter.displayItems.size());

        // A file that is already gone cannot be deleted: the row stays and a toast says so
        assertTrue(file("b.pdf").delete());
        menu(activity, "b.pdf", R.id.menu_delete);
        assertEquals(activity.getString(R.string.delete_failed), toast());
        assertEquals(1, PdfLibrary.getInstance().allFiles.size());
    }

    /**
     * The properties dialog shows the name, path, formatted size and the same modified string that
     * PdfFile3 gives. Its button closes it, and the file info view replaces the library until back
     * is pressed.
     */
    @Test
    public void propertiesDialogAndFileInfoScreenShowTheFile() throws Exception {
        MainActivity activity = library("a.pdf");
        PdfFile3 file = PdfLibrary.getInstance().allFiles.get(0);
        // The dialog's last lines come from the metadata, so it must be read first.
        Screen.settleUntil("metadata", () -> file.getMetaData() != null);
        menu(activity, "a.pdf", R.id.menu_properties);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("a.pdf", ((TextView) dialog.findViewById(R.id.txt_filename)).getText().toString());
        assertEquals(file("a.pdf").getPath(), ((TextView) dialog.findViewById(R.id.txt_path)).getText().toString());
        assertEquals(FileUtils.formatFileSize(file("a.pdf").length()), ((TextView) dialog.findViewById(R.id.txt_size)).getText().toString());
        assertEquals(file.getModifiedDateString(), ((TextView) dialog.findViewById(R.id.txt_last_modified)).getText().toString());
        // A key line and a value line per metadata entry
        ViewGroup lines = dialog.findViewById(R.id.root_layout);
        List<String> texts = new ArrayList<>();
        // Only the last four children are read. For library("a.pdf") they are the Author key, its
        // value "Author", the Title key and "Title a.pdf", which library builds from the name.
        for (int i = lines.getChildCount() - 4; i < lines.getChildCount(); i++) {
            texts.add(((TextView) lines.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Author", "Author", "Title", "Title a.pdf"), texts);
        dialog.findViewById(R.id.btn_date_mode).performClick();
        assertFalse(dialog.isShowing());

        menu(activity, "a.pdf", R.id.menu_file_info);
        assertEquals(MainActivity.VIEW_FILE_INFO, activity.currentView);
        assertEquals("a.pdf", activity.fileInfoName.getText().toString());
        assertEquals(file("a.pdf").getPath(), activity.fileInfoPath.getText().toString());
        // Every action has room on the screen (it scrolls)
        for (View action : new View[]{activity.shareButton, activity.printButton, activity.openWithButton,
                activity.infoButton, activity.deleteButton}) {
            assertTrue(action.getHeight() > 0);
        }
        activity.onBackPressed();
        assertEquals(MainActivity.VIEW_LIBRARY, activity.currentView);
    }

    /**
     * Searches the metadata editor's list, found by numeric view id, for the row whose key text
     * equals key. It returns that holder's container, which the tests click to edit.
     */
    static View metaRow(MainActivity activity, String key) {
        RecyclerView list = activity.metaEditor.findViewById(2131296916);
        View[] found = new View[1];
        Screen.settleUntil("metadata row " + key, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                MetadataViewHolder holder = (MetadataViewHolder) list.getChildViewHolder(list.getChildAt(i));
                if (key.contentEquals(holder.keyText.getText())) {
                    found[0] = holder.container;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static PDDocumentInformation info(File file) throws Exception {
        // The file is reloaded from disk on every call, so it reflects the app's latest write. The
        // document is closed before the caller reads the returned information.
        try (PDDocument doc = Loader.loadPDF(file)) {
            return doc.getDocumentInformation();
        }
    }

    /**
     * The file starts with the title "Old title", a creation date and Trapped set to False, and
     * edits to all three are written back into the same file.
     */
    @Test
    public void metadataEditorSavesTextDateAndTrappedInPlace() throws Exception {
        File pdf = TestPdfs.book(Screen.downloads(), "m.pdf", "Old title", "Author", "one");
        // Loading from a byte copy rather than the path means no handle is open on m.pdf while it
        // is saved over.
        try (PDDocument doc = Loader.loadPDF(Files.readAllBytes(pdf.toPath()))) {
            doc.getDocumentInformation().setCreationDate(new GregorianCalendar(2020, 0, 2));
            doc.getDocumentInformation().setTrapped("False");
            doc.save(pdf);
        }
        TimeZone zone = TimeZone.getDefault();
        // A non-UTC default zone makes the local-to-UTC shift visible, and finally restores the
        // previous zone for the tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        try {
            MainActivity activity = library("m.pdf");
            menu(activity, "m.pdf", R.id.menu_metadata);
            assertEquals(MainActivity.VIEW_METADATA, activity.currentView);
            metaRow(activity, "Title").performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText value = dialog.findViewById(2131296557);
            assertEquals("Old title", value.getText().toString());
            value.setText("New title");
            dialog.findViewById(R.id.btnPositive).performClick();
            // The file is reread until it shows the new title. Read errors while it is being
            // written count as not yet.
            Screen.settleUntil("title saved", () -> {
                try {
                    return "New title".equals(info(pdf).getTitle());
                } catch (Exception e) {
                    return false;
                }
            });
            // The stored hash follows the saved file
            Screen.settleUntil("hash", () -> FileUtils.sha1OfFile(pdf).equals(PdfLibrary.getInstance().allFiles.get(0).getSha1()));

            metaRow(activity, "Trapped").performClick();
            dialog = ShadowDialog.getLatestDialog();
            // Position 1 matches the stored False. Choosing position 0 is what later reads back as
            // "True".
            assertEquals(1, ((Spinner) dialog.findViewById(2131296974)).getSelectedItemPosition());
            ((Spinner) dialog.findViewById(2131296974)).setSelection(0);
            dialog.findViewById(R.id.btnPositive).performClick();

            // A date key: date, then time, written in UTC (14:30 at GMT+3 is 11:30)
            metaRow(activity, "CreationDate").performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months are zero-based, so this is 5 January 2024.
            date.updateDate(2024, 0, 5);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screen.settle();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(14, 30);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screen.settleUntil("date saved", () -> {
                try {
                    // The raw string is checked rather than a parsed date so the written zone
                    // shows. The prefix fixes year through minute, and a later check requires the
                    // trailing Z.
                    return info(pdf).getCOSObject().getString("CreationDate").startsWith("D:202401051130");
                } catch (Exception e) {
                    return false;
                }
            });
            // Checked after the date was saved, these show that the later writes kept the Trapped
            // and title edits.
            assertEquals("True", info(pdf).getTrapped());
            assertEquals("New title", info(pdf).getTitle());
            assertTrue(info(pdf).getCOSObject().getString("CreationDate").endsWith("Z"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The password dialog (TaskRunnable2 9/10) comes up after half a second; the right password goes in. */
    static void enterPassword(MainActivity activity, String password) {
        // Settling first lets the delayed dialog appear before it is taken as the latest one.
        Screen.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtInput)).setText(password);
        dialog.findViewById(R.id.saveBtn).performClick();
    }

    @Test
    public void protectedFileAsksItsPasswordForMetadataAndImages() throws Exception {
        File pdf = TestPdfs.book(Screen.downloads(), "s.pdf", "Secret", "Author", "one");
        try (PDDocument doc = Loader.loadPDF(Files.readAllBytes(pdf.toPath()))) {
            // StandardProtectionPolicy takes the owner password first, then the user password, so
            // "pw" is the one needed to open the file.
            doc.protect(new StandardProtectionPolicy("owner", "pw", new AccessPermission()));
            doc.save(pdf);
        }
        MainActivity activity = library("s.pdf");
        menu(activity, "s.pdf", R.id.menu_metadata);
        enterPassword(activity, "pw");
        // Finding the Title row shows that the metadata was read after the password was given.
        metaRow(activity, "Title");
        activity.onBackPressed();

        menu(activity, "s.pdf", R.id.menu_images);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.choicePng).performClick();
        // Confirming the PNG choice leads to a second password prompt, this time for rendering the
        // images.
        dialog.findViewById(R.id.btn_date_mode).performClick();
        enterPassword(activity, "pw");
        Screen.settleUntil("images", () -> activity.currentView == MainActivity.VIEW_IMAGES);
        byte[] png = Files.readAllBytes(new File(activity.getFilesDir(), "images/s.pdf/0.png").toPath());
        // A PNG file begins with byte 0x89 and then the ASCII letters PNG, so bytes 1 to 3 read
        // "PNG".
        assertEquals("PNG", new String(png, 1, 3));
    }

    /**
     * library writes a two-page book, so converting gives 0.jpg and 1.jpg, numbered from zero.
     */
    @Test
    public void convertToJpgShowsProgressThenThePageImages() throws Exception {
        MainActivity activity = library("a.pdf");
        menu(activity, "a.pdf", R.id.menu_images);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.compress_level)).setProgress(50);
        assertEquals(activity.getString(R.string.compression_level, "50%"),
                ((TextView) dialog.findViewById(R.id.txt_compression_level)).getText().toString());
        // The quality row is for JPG only
        dialog.findViewById(R.id.choicePng).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_password).getVisibility());
        dialog.findViewById(R.id.choiceJpg).performClick();
        dialog.findViewById(R.id.btn_date_mode).performClick();
        // After confirming, the latest dialog is the progress dialog. It is open during conversion
        // and closed once the images view shows.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Screen.settleUntil("images", () -> activity.currentView == MainActivity.VIEW_IMAGES);
        assertFalse(progress.isShowing());
        File dir = new File(activity.getFilesDir(), "images/a.pdf");
        String[] names = dir.list();
        // File.list has no set order, so the names are sorted before comparing.
        Arrays.sort(names);
        assertArrayEquals(new String[]{"0.jpg", "1.jpg"}, names);
        byte[] jpg = Files.readAllBytes(new File(dir, "0.jpg").toPath());
        // A JPEG file starts with the marker bytes FF D8.
        assertEquals((byte) 0xFF, jpg[0]);
        assertEquals((byte) 0xD8, jpg[1]);
        Screen.settle();
        assertEquals(2, activity.imagesList.getChildCount());
        // Thumbnails are awaited separately because their bitmaps are checked only after the rows
        // exist.
        Screen.settleUntil("thumbnails", () -> ((BitmapDrawable) image(activity, 0).thumbnail.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) image(activity, 1).thumbnail.getDrawable()).getBitmap() != null);
    }

    static PageImageHolder image(MainActivity activity, int position) {
        // Returns null when no holder is bound at that position yet, which is why the images test
        // waits for position 1.
        return (PageImageHolder) activity.imagesList.findViewHolderForAdapterPosition(position);
    }

    /**
     * The convert dialog's defaults are accepted as they are, and the pages come out as JPG, as
     * the gallery check at the end shows.
     */
    @Test
    public void pageImagesAreSelectedSharedAndSavedToTheGallery() throws Exception {
        MainActivity activity = library("a.pdf");
        menu(activity, "a.pdf", R.id.menu_images);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_date_mode).performClick();
        Screen.settleUntil("images", () -> activity.currentView == MainActivity.VIEW_IMAGES && image(activity, 1) != null);
        // Every page image starts checked; select-all then unchecks them all
        assertTrue(image(activity, 0).checkBox.isChecked() && image(activity, 1).checkBox.isChecked());
        assertEquals(activity.getString(R.string.selected, 2), activity.titleView.getText().toString());
        // With every image checked, select-all unchecks them all. Later, with one of two checked,
        // it checks both.
        activity.selectAllButton.performClick();
        Screen.settle();
        assertFalse(image(activity, 0).checkBox.isChecked() || image(activity, 1).checkBox.isChecked());
        assertEquals(activity.getString(R.string.selected, 0), activity.titleView.getText().toString());
        // With nothing selected, share and save each only show a toast, and no activity is
        // started.
        activity.findViewById(R.id.images_share).performClick();
        assertEquals(activity.getString(2131886241), toast());
        activity.findViewById(R.id.images_save).performClick();
        assertEquals(activity.getString(2131886242), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Tapping a thumbnail checks that page, bringing the count to one.
        image(activity, 1).thumbnail.performClick();
        Screen.settle();
        assertTrue(image(activity, 1).checkBox.isChecked());
        assertEquals(activity.getString(R.string.selected, 1), activity.titleView.getText().toString());
        activity.findViewById(R.id.images_share).performClick();
        Intent one = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        String page = ((PageImage) ((PageImageAdapter) activity.imagesList.getAdapter()).pages.get(1)).getFilename();
        // A single image goes out as ACTION_SEND with one content URI under the provider's
        // files/images path, ending in the page's own filename.
        assertEquals(Uri.parse("content://ru.quavilio.simplepdfreader.provider/files/images/a.pdf/" + page),
                one.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.selectAllButton.performClick();
        Screen.settle();
        assertEquals(activity.getString(R.string.selected, 2), activity.titleView.getText().toString());
        activity.findViewById(R.id.images_share).performClick();
        Intent both = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, both.getAction());
        assertEquals("image/*", both.getType());
        assertEquals(2, both.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue((both.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        activity.findViewById(R.id.images_save).performClick();
        // Saving copies the pages into a folder under external storage named after the PDF. The
        // toast, built from the delete_success text, carries that folder's path.
        File gallery = new File(Environment.getExternalStorageDirectory(), "Simple PDF Images/a.pdf");
        Screen.settleUntil("saved", () -> activity.getString(R.string.delete_success, gallery.getPath()).equals(toast()));
        assertTrue(new File(gallery, "0.jpg").exists() && new File(gallery, "1.jpg").exists());
    }

    /**
     * Sharing starts from the file info view. The PDF is copied into the app cache, so the URI
     * points under the provider's cache path rather than at the download folder.
     */
    @Test
    public void sharePdfCopiesItToTheCacheAndSendsAProviderUri() throws Exception {
        MainActivity activity = library("a.pdf", "b.pdf");
        menu(activity, "a.pdf", R.id.menu_file_info);
        activity.shareButton.performClick();
        // The share intent is not recorded at once, so the test waits until an activity start
        // appears.
        Screen.settleUntil("shared", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("application/pdf", sent.getType());
        assertEquals(Uri.parse("content://ru.quavilio.simplepdfreader.provider/cache/a.pdf"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The cached copy must match the original byte for byte.
        assertArrayEquals(Files.readAllBytes(file("a.pdf").toPath()),
                Files.readAllBytes(new File(activity.getCacheDir(), "a.pdf").toPath()));
        // Once the share is done, the share button is enabled and the progress bar is gone.
        assertTrue(activity.shareButton.isEnabled());
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // A file gone from the storage cannot be copied
        activity.onBackPressed();
        // Back has returned to the library, so b.pdf can be deleted on disk and its row's menu
        // reached.
        assertTrue(file("b.pdf").delete());
        menu(activity, "b.pdf", R.id.menu_file_info);
        activity.shareButton.performClick();
        Screen.settleUntil("failed", () -> activity.getString(R.string.share_failed).equals(toast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the failed copy no intent is sent, and the file info actions stay usable.
        assertTrue(activity.deleteButton.isEnabled());
    }
}
