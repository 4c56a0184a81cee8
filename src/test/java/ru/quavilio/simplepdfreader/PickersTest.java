/*
 * Robolectric tests for how documents come into MainActivity's library: the system document picker
 * and the in-app FilePickerActivity. They also cover the settings screen's scan folders and
 * exclude terms, the all-files-access request, and the author colour dialog. Robolectric does not
 * really start other activities, so each test takes the intent the activity asked for, answers it
 * or builds the picker from it, and feeds the result back through the activity's shadow.
 * Preferences are cleared before each test. Outcomes are read from PdfLibrary.getInstance(), the
 * stored preferences and the views.
 */
package ru.quavilio.simplepdfreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.PdfLibrary;
import app.pdf.list.ImageTitleViewHolder;
import io.github.obriza.androidfilepicker.ui.FilePickerActivity;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.PdfFile3;

/** The system and in-app file pickers, the folder-scan settings, storage access, the author colour. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Before
    public void clearPrefs() {
        // Scan folders, exclude terms, autorun, the author colour and the library lists are all
        // preferences, so clearing them gives each test a fresh start.
        AppRestart.prefs().edit().clear().commit();
    }

    static String text(int res) {
        // Resolves a string resource through the test application, so asserts compare with the
        // same text the app shows.
        return RuntimeEnvironment.getApplication().getString(res);
    }

    static void drawer(MainActivity activity, int item) {
        // performIdentifierAction runs the menu item's action as a tap would. settle runs whatever
        // the handler posted.
        activity.navigationView.getMenu().performIdentifierAction(item, 0);
        Screen.settle();
    }

    static boolean libraryHas(String path) {
        // List.contains uses equals, so this finds an entry only when a PdfFile3 built from the
        // path alone counts as equal to the stored one.
        return PdfLibrary.getInstance().allFiles.contains(new PdfFile3(path));
    }

    static void waitForViewer(MainActivity activity, String path) {
        // The null check comes first, because pdfFile is unset until the viewer has started
        // loading.
        Screen.settleUntil("the viewer with " + path, () -> activity.currentView == MainActivity.VIEW_READER
                && activity.pdfViewer.pdfFile != null && activity.pdfViewer.pdfFile.getPath().equals(path));
    }

    /** Answers the system picker the activity started last with the given Uri (null: nothing picked). */
    private static void answerSystemPicker(MainActivity activity, Uri picked) {
        // Takes the next pending start-for-result and removes it, so each call must follow exactly
        // one picker start.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        assertArrayEquals(new String[]{"application/pdf"}, request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // null answers as a cancel with no data; a Uri answers RESULT_OK with the Uri as the
        // intent's data.
        shadowOf(activity).receiveResult(request.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
        Screen.settle();
    }

    /** A content Uri another app would hand over for the file (null content when it cannot be read). */
    private static Uri contentUri(File file) {
        // The file name is Uri-encoded, so "Same content.pdf" still gives a valid path segment.
        Uri uri = Uri.parse("content://test.documents/" + Uri.encode(file.getName()));
        // The supplier runs on each open of the Uri, so a file removed later reads as missing.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return file.exists() ? new FileInputStream(file) : null;
            } catch (IOException e) {
                // The supplier lambda cannot throw a checked IOException, so a failure to open
                // becomes an AssertionError and fails the test.
                throw new AssertionError(e);
            }
        });
        return uri;
    }

    @Test
    public void systemPickerCopiesThePickedDocumentIntoTheLibraryAndOpensIt() throws Exception {
        // The source is in the cache dir, outside the library, so a file in downloads can only
        // come from the import copying it.
        File source = TestPdfs.book(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared"),
                "Picked.pdf", "Picked", "Ann", "one", "two");
        MainActivity activity = Screen.launch();

        activity.findViewById(R.id.open_file_button).performClick();
        answerSystemPicker(activity, contentUri(source));

        File copy = new File(Screen.downloads(), "Picked.pdf");
        waitForViewer(activity, copy.getAbsolutePath());
        // The copy in downloads keeps the picked name and is byte-for-byte the source.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(libraryHas(copy.getAbsolutePath()));
        // The hash must exist before the second pick, which is matched to the library's copy by
        // content rather than by name.
        Screen.settleUntil("the copy's hash", () -> PdfLibrary.getInstance().allFiles.get(0).getSha1() != null);

        // The same content picked again under another name (drawer nav_file) opens the library's copy.
        File same = new File(source.getParentFile(), "Same content.pdf");
        Files.copy(source.toPath(), same.toPath());
        // Leaves the reader before the drawer is used.
        activity.goBack(false);
        drawer(activity, R.id.nav_file);
        answerSystemPicker(activity, contentUri(same));
        waitForViewer(activity, copy.getAbsolutePath());
        // No second file is written, the library still holds one entry, and the viewer opens the
        // first copy.
        assertFalse(new File(Screen.downloads(), "Same content.pdf").exists());
        assertEquals(1, PdfLibrary.getInstance().allFiles.size());
    }

    @Test
    public void systemPickerErrors() {
        MainActivity activity = Screen.launch();
        // Nothing picked
        activity.findViewById(R.id.open_file_button).performClick();
        answerSystemPicker(activity, null);
        // A cancelled pick only toasts; nothing is imported.
        assertEquals(text(R.string.error_popup_menu_pdf), ShadowToast.getTextOfLatestToast());
        // A Uri that cannot be read
        activity.findViewById(R.id.open_file_button).performClick();
        // The Uri is registered, but its file does not exist, so the supplier returns null.
        answerSystemPicker(activity, contentUri(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.pdf")));
        // The import runs in the background, so the test waits for the failure toast, after which
        // the view and library are unchanged.
        Screen.settleUntil("the failure toast", () -> text(R.string.import_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.VIEW_LIBRARY, activity.currentView);
        assertTrue(PdfLibrary.getInstance().allFiles.isEmpty());
    }

    /** Opens the in-app picker from the drawer (nav_add) as the activity asked for it. */
    private static FilePickerActivity openInAppPicker(MainActivity activity) {
        drawer(activity, R.id.nav_add);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The activity starts the picker with request code 101; returnResult relies on that
        // pending request.
        assertEquals(101, request.requestCode);
        assertEquals(FilePickerActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker is built from the activity's own intent, so it sees the same extras
        // MainActivity sent.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        Screen.settle();
        // The folder's rows show, not the empty view
        assertEquals(View.VISIBLE, picker.list.getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.file_picker_empty).getVisibility());
        return picker;
    }

    /** Taps the picker row that shows the name (RowClickListener 7 opens it 150 ms later). */
    private static void tapRow(FilePickerActivity picker, String name) {
        // Only laid-out rows are searched, so the name must be on screen; settle runs the delayed
        // open before returning.
        RecyclerView list = picker.list;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.file_picker_item_title)).getText().toString())) {
                row.performClick();
                Screen.settle();
                return;
            }
        }
        // The message names the picker's current folder, which tells where the browse went wrong.
        throw new AssertionError("no row " + name + " in " + picker.currentPath);
    }

    private static void newFolder(FilePickerActivity picker, String name) {
        // The new-folder button opens a name dialog; the name goes into its field and the positive
        // button confirms it, so the folder or error toast exists after settle.
        picker.findViewById(R.id.file_picker_new_folder).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_picker_folder_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.settle();
    }

    /** Hands the picker's result to MainActivity the way the system does (request 101). */
    private static void returnResult(MainActivity activity, FilePickerActivity picker) {
        // The picker must already have finished, which means it has set its result.
        assertTrue(picker.isFinishing());
        // A new intent naming the picker's class marks the pending request; the code and data are
        // the ones the picker's shadow recorded.
        shadowOf(activity).receiveResult(new Intent(activity, FilePickerActivity.class),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Screen.settle();
    }

    @Test
    public void inAppPickerBrowsesMakesFoldersAndOpensThePickedFile() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File book = TestPdfs.book(new File(root, "Books"), "Novel.pdf", "Novel", "Bo", "start");
        MainActivity activity = Screen.launch();
        FilePickerActivity picker = openInAppPicker(activity);
        // The picker starts at the external storage root.
        assertEquals(root.getAbsolutePath(), picker.currentPath);

        tapRow(picker, "Books");
        assertEquals(book.getParent(), picker.currentPath);
        // An empty name gives the name-error toast and creates nothing: Books still holds only
        // Novel.pdf.
        newFolder(picker, "");
        assertEquals(text(R.string.file_picker_error_name), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(root, "Books").list().length);
        newFolder(picker, "Later");
        assertTrue(new File(root, "Books/Later").isDirectory());
        // A second "Later" gives the already-exists toast instead of replacing the folder.
        newFolder(picker, "Later");
        assertEquals(text(R.string.file_picker_error_exists), ShadowToast.getTextOfLatestToast());
        // Going into Later and back up checks that the up row returns to Books, where Novel.pdf is
        // tapped.
        tapRow(picker, "Later");
        tapRow(picker, text(R.string.text_up));
        tapRow(picker, "Novel.pdf");

        returnResult(activity, picker);
        waitForViewer(activity, book.getAbsolutePath());
        assertTrue(libraryHas(book.getAbsolutePath()));
    }

    @Test
    public void inAppPickerAddsTheCurrentFolderToTheScanAndCancelChangesNothing() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Scans");
        File report = TestPdfs.book(folder, "Report.pdf", "Report", "Cy", "text");
        MainActivity activity = Screen.launch();

        FilePickerActivity picker = openInAppPicker(activity);
        // Closing gives RESULT_CANCELED. The activity stays in the library view and adds no scan
        // folder.
        picker.findViewById(R.id.file_picker_close).performClick();
        returnResult(activity, picker);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals(MainActivity.VIEW_LIBRARY, activity.currentView);
        assertTrue(PdfLibrary.getInstance().dirFilterList.isEmpty());

        picker = openInAppPicker(activity);
        tapRow(picker, "Scans");
        // The select button is visible once the picker is inside a folder, and choosing it returns
        // that folder.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.file_picker_select).getVisibility());
        picker.findViewById(R.id.file_picker_select).performClick();
        returnResult(activity, picker);
        assertEquals(Arrays.asList(folder.getAbsolutePath()), PdfLibrary.getInstance().dirFilterList);
        assertEquals(Arrays.asList(folder.getAbsolutePath()), activity.dirFilterAdapter.items);
        // One folder is stored as its bare path; with more, the paths are joined by ';', as the
        // setup of the next test shows.
        assertEquals(folder.getAbsolutePath(), AppRestart.prefs().getString("PREF_FILE_SCAN_FILTER_LIST", null));
        assertEquals(View.GONE, activity.findViewById(R.id.dir_filter_empty).getVisibility());

        activity.findViewById(R.id.scan_button).performClick();
        // The next scan searches the added folder and finds Report.pdf in it.
        Screen.settleUntil("the scan to find the report", () -> libraryHas(report.getAbsolutePath()));
    }

    /** Taps the remove icon of the settings row that shows the text (RowClickListener 2). */
    private static void removeRow(MainActivity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        // Measuring 1000 px wide with an unspecified height, then laying out, makes the list
        // create all its rows even when it is not yet laid out on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageTitleViewHolder row = (ImageTitleViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (text.equals(row.titleText.getText().toString())) {
                // The tap goes to the row's icon, not the row, since the icon removes the entry.
                row.iconView.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void scanSettingsRemoveFoldersAndExcludeTermsAndTheAutorunSwitchStartsTheNextScan() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File kept = TestPdfs.book(new File(root, "Kept"), "Kept.pdf", "Kept", "Di", "a");
        File draft = TestPdfs.book(new File(root, "Kept"), "draft-notes.pdf", "Draft", "Di", "b");
        File dropped = TestPdfs.book(new File(root, "Dropped"), "Dropped.pdf", "Dropped", "Di", "c");
        String keptDir = kept.getParent();
        String droppedDir = dropped.getParent();
        // Two scan folders joined by ';' and two exclude terms, "draft" and "old", joined the same
        // way.
        AppRestart.prefs().edit().putString("PREF_FILE_SCAN_FILTER_LIST", keptDir + ";" + droppedDir)
                .putString("PREF_FILE_SCAN_EXCLUDE_LIST", "draft;old").commit();
        MainActivity activity = Screen.launch();
        drawer(activity, R.id.nav_settings);

        // Removing a row updates the library, the adapter and the stored preference together, as
        // the asserts below check.
        removeRow(activity, R.id.dir_filter_list, droppedDir);
        removeRow(activity, R.id.exclude_list, "old");
        assertEquals(Arrays.asList(keptDir), PdfLibrary.getInstance().dirFilterList);
        assertEquals(Arrays.asList(keptDir), activity.dirFilterAdapter.items);
        assertEquals(keptDir, AppRestart.prefs().getString("PREF_FILE_SCAN_FILTER_LIST", null));
        assertEquals("draft", AppRestart.prefs().getString("PREF_FILE_SCAN_EXCLUDE_LIST", null));
        activity.findViewById(R.id.settings_scan_button).performClick();
        // Only Kept is scanned now. Dropped.pdf is not found, and draft-notes.pdf is left out by
        // the term "draft", counted as one excluded file.
        Screen.settleUntil("the scan of the kept folder", () -> libraryHas(kept.getAbsolutePath()));
        assertFalse(libraryHas(dropped.getAbsolutePath()));
        assertFalse(libraryHas(draft.getAbsolutePath()));
        assertEquals(1, AppRestart.prefs().getInt("PREF_FILE_SCAN_EXCLUDED_TOTAL", 0));
        assertEquals("1", activity.excludedTotalText.getText().toString());

        removeRow(activity, R.id.exclude_list, "draft");
        // With the last term removed the exclude list shows its empty view, so the next scan
        // excludes nothing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exclude_empty).getVisibility());
        // The autorun row flips its switch; the switch itself saves what it shows
        activity.findViewById(R.id.row_scan_autorun).performClick();
        assertTrue(AppRestart.prefs().getBoolean("PREF_FILE_SCAN_AUTORUN", false));
        activity.findViewById(R.id.switch_scan_autorun).performClick();
        assertFalse(AppRestart.prefs().getBoolean("PREF_FILE_SCAN_AUTORUN", true));
        activity.findViewById(R.id.row_scan_autorun).performClick();
        assertTrue(AppRestart.prefs().getBoolean("PREF_FILE_SCAN_AUTORUN", false));

        // The next start scans by itself and follows the settings left
        Screen.launch();
        Screen.settleUntil("the start-up scan", () -> libraryHas(draft.getAbsolutePath()));
        // The default -1 proves a count was written, and it is 0 because no exclude terms are
        // left. Dropped is still outside the only scan folder.
        assertEquals(0, AppRestart.prefs().getInt("PREF_FILE_SCAN_EXCLUDED_TOTAL", -1));
        assertFalse(libraryHas(dropped.getAbsolutePath()));
    }

    static Intent launcher() {
        // A main/launcher intent naming MainActivity, so the activity starts as if from the
        // launcher.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    }

    /** Answers the all-files-access screen the confirm dialog's yes button asks for. */
    private static void confirmAndAnswer(MainActivity activity, boolean grant) {
        // The confirm dialog's save button starts the all-files-access settings screen for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.saveBtn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.intent.getAction());
        if (grant) {
            // Access is given before the result comes back. The result code is RESULT_CANCELED
            // either way, so the activity has to check access itself when it returns.
            Screen.grantStorage();
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Screen.settle();
    }

    @Test
    public void storageAccessIsAskedWhenMissingAndTheLibraryFollowsTheAnswer() throws Exception {
        File book = TestPdfs.book(Screen.downloads(), "Mine.pdf", "Mine", "Fay", "x");
        AppRestart.restart();
        Application app = RuntimeEnvironment.getApplication();
        // Setting the app op to MODE_ERRORED takes all-files access away for this app, so it
        // starts without it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // The activity is built directly from the launcher intent, after the access setting above,
        // so it starts with access missing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        Screen.settle();
        // Without access the progress layout shows the permission-needed text instead of the
        // library.
        assertEquals(View.VISIBLE, activity.progressLayout.getVisibility());
        assertEquals(text(R.string.permission_needed), activity.statusText.getText().toString());
        // The pickers need access first
        drawer(activity, R.id.nav_add);
        // The in-app picker item only toasts, and the system picker item starts no activity at
        // all.
        assertEquals(text(R.string.message3), ShadowToast.getTextOfLatestToast());
        drawer(activity, R.id.nav_file);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The permission button asks through the confirm dialog; its cancel only tells
        activity.findViewById(R.id.permission_button).performClick();
        // Earlier toasts are cleared, so the assert below sees only the one from the cancel
        // button.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        assertEquals(text(R.string.isNotPdf), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The settings row asks too; coming back without access keeps the request on screen
        activity.findViewById(R.id.settings_permission).performClick();
        ShadowToast.reset();
        confirmAndAnswer(activity, false);
        assertEquals(text(R.string.isNotPdf), ShadowToast.getTextOfLatestToast());
        // Coming back without access toasts as cancel did and keeps the request layout up.
        assertEquals(View.VISIBLE, activity.progressLayout.getVisibility());
        // Granted: the library shows and is searched
        activity.findViewById(R.id.permission_button).performClick();
        confirmAndAnswer(activity, true);
        // After access is given the activity records it, shows the library and runs a scan that
        // finds Mine.pdf.
        assertTrue(activity.hasStoragePermission);
        assertEquals(View.VISIBLE, activity.libraryLayout.getVisibility());
        Screen.settleUntil("the scan after access was given", () -> libraryHas(book.getAbsolutePath()));
    }

    /** The shown views with the id under view. */
    static List<View> shown(View view, int id, List<View> found) {
        // isShown requires the view and all its ancestors to be visible and attached to a window,
        // so rows on hidden screens are not counted.
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        // The loop condition checks the type before the cast, so a leaf view visits no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown(((ViewGroup) view).getChildAt(i), id, found);
        }
        return found;
    }

    @Test
    public void authorColourIsPickedStoredAndShownInTheRows() throws Exception {
        TestPdfs.book(Screen.downloads(), "Colour.pdf", "Colour", "Gus", "x");
        MainActivity activity = Screen.launch();
        activity.findViewById(R.id.scan_button).performClick();
        // A scan gives one library row, so there is an author text to check once the colour is
        // set.
        Screen.settleUntil("the scanned row", () -> PdfLibrary.getInstance().allFiles.size() == 1);

        drawer(activity, R.id.nav_settings);
        activity.authorColorView.performClick();
        Screen.settle();
        View picker = ShadowDialog.getLatestDialog().findViewById(R.id.color_picker);
        // The picker needs a real size, since the touch point below is computed from its width and
        // height.
        assertTrue(picker.getWidth() > 0);
        // Right of the ring (the selector stays on its edge) is pure red
        float x = picker.getWidth() * 2, y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        Screen.settle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        int red = AppRestart.prefs().getInt("PREF_AUTHOR_COLOR", 0);
        // The picked colour is stored as opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000, red);
        // The swatch shows the new colour (Robolectric's legacy graphics keeps no pixels to compare)
        assertEquals(100, ((BitmapDrawable) activity.authorColorView.getDrawable()).getBitmap().getWidth());
        activity.goBack(false);
        Screen.settle();
        // Every author text shown in the library after going back must use the stored colour, and
        // at least one must be shown.
        List<View> authors = shown(activity.getWindow().getDecorView(), R.id.author_text_view, new ArrayList<>());
        assertFalse(authors.isEmpty());
        for (View author : authors) {
            assertEquals(red, ((TextView) author).getCurrentTextColor());
        }

        // Cancel keeps the colour
        drawer(activity, R.id.nav_settings);
        activity.authorColorView.performClick();
        // The negative button closes the dialog and leaves the stored colour as it was.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(red, AppRestart.prefs().getInt("PREF_AUTHOR_COLOR", 0));
    }
}
