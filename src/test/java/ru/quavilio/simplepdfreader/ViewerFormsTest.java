/*
 * Drives the reader UI under Robolectric to check form filling and what follows it: editing the
 * text field, choosing in the combo box, saving in place and under a new name, the prompt on
 * leaving with unsaved edits, printing, and the file menu's screens. Each test writes its PDF with
 * TestPdfs into the downloads folder and opens it with a VIEW intent through open. It taps fields
 * with tap, which converts PDF points into view pixels, and types with type. fields then reads the
 * saved file back with PDFBox, so the file is compared with what the viewer showed.
 */
package ru.quavilio.simplepdfreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import ru.quavilio.pdfviewer.PdfFormHandle;
import app.util.FileUtils;
import ru.quavilio.pdfium.util.SizeF;
import ru.quavilio.pdfviewer.PdfView;
import ru.quavilio.simplepdfreader.activity.MainActivity;

/** Form filling, save / save as / the unsaved-changes prompt, print and the viewer's file menu. */
@RunWith(RobolectricTestRunner.class)
public class ViewerFormsTest {

    /** Opens the file in the viewer the way another app does (a VIEW intent) and waits for it. */
    static MainActivity open(File file) {
        // The intent carries a file URI as another app would send it, and the explicit class name
        // sends it straight to MainActivity.
        MainActivity activity = Screen.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName()));
        // Loading finishes later; the page count turns positive only once the document is open, so
        // nothing may touch the view before this returns.
        Screen.settleUntil("document shown", () -> activity.pdfViewer.pageCount > 0);
        return activity;
    }

    /** A finger tap on page 0 at (x, y) in PDF points (a Letter page, y up). */
    static void tap(PdfView view, float x, float y) {
        PdfFormHandle handle = view.formHandle;
        SizeF size = handle.getPageSize(0);
        float zoom = view.getZoom();
        // Pages are centred within the widest page, so half the width difference is added, and the
        // x fraction of the 612-point width is scaled by page width and zoom. With the page as
        // wide as the widest page, x 200 maps to currentXOffset + 200 / 612 * width * zoom.
        float dx = view.currentXOffset + (handle.getMaxPageWidth() - size.getWidth()) * zoom / 2 + x / 612 * size.getWidth() * zoom;
        // y is flipped because PDF y grows upward: for y 715, (792 - 715) / 792 = 77/792 of the
        // scaled page height below the top. The 612 and 792 constants match a Letter page only.
        float dy = view.currentYOffset + (792 - y) / 792 * size.getHeight() * zoom;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dx, dy, 0));
        // Both events share one down time and are 50 ms apart, which the view takes as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, dx, dy, 0));
        Screen.settle();
    }

    /** Types at the editor's caret; "\b" is a backspace. */
    static void type(EditText edit, String text) {
        // Each character edits at the current caret, so inserts advance it and a backspace deletes
        // the character before it; a backspace needs the caret past position 0.
        for (char c : text.toCharArray()) {
            int at = edit.getSelectionStart();
            if (c == '\b') {
                edit.getText().delete(at - 1, at);
            } else {
                edit.getText().insert(at, String.valueOf(c));
            }
        }
    }

    static void popupItem(int id) {
        // Clicks an item, found by id, in the popup window shown most recently; the popup must
        // have been opened just before.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /**
     * Reloads the file with PDFBox and returns the values of "name" and "color"; the combo box
     * value comes back in brackets, for example "[Blue]".
     */
    static String[] fields(File file) throws Exception {
        try (PDDocument doc = Loader.loadPDF(file)) {
            PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
            return new String[]{form.getField("name").getValueAsString(), form.getField("color").getValueAsString()};
        }
    }

    static File form(String name) throws Exception {
        // Writes the form PDF from TestPdfs into the downloads folder under the given name.
        return TestPdfs.form(Screen.downloads(), name);
    }

    @Test
    public void textFieldAndComboBoxAreFilledThroughTheEngine() throws Exception {
        File file = form("form.pdf");
        MainActivity activity = open(file);
        PdfView view = activity.pdfViewer.pdfView;
        // The save button shows for this form document; the print test finds it hidden for a book
        // without fields.
        assertEquals(View.VISIBLE, activity.pdfViewer.saveButton.getVisibility());

        // (200, 715) falls in the text field's widget, which spans y 700..730.
        tap(view, 200, 715);
        EditText edit = view.formInputWatcher.editor;
        ShadowInputMethodManager keyboard = shadowOf(activity.getSystemService(InputMethodManager.class));
        assertTrue(keyboard.isSoftInputVisible());
        assertTrue(edit.hasFocus());
        assertEquals("Jo", edit.getText().toString());
        // The caret starts at the end of "Jo".
        assertEquals(2, edit.getSelectionStart());
        // Traced: "Jo" plus "hn" gives "John", the backspace removes "n", then "ey  and a very
        // long tail" follows. The 20-character cap keeps "Johey  and a very lo".
        type(edit, "hn\bey  and a very long tail");
        // The field takes 20 chars at most, in the editor and in the engine alike
        assertEquals("Johey  and a very lo", view.formHandle.core.currentWord());
        assertEquals(edit.getText().toString(), view.formHandle.core.currentWord());
        assertTrue(view.hasChanges);
        // The cursor blinks while the field has the focus
        boolean shown = view.cursorVisible;
        // 600 ms of main-looper time must leave the cursor in a different blink state than before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotEquals(shown, view.cursorVisible);
        // Done closes the input; Back does the same on the next field input
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(keyboard.isSoftInputVisible());
        // The editor is detached and the watcher dropped, so the next tap builds a fresh editor.
        assertNull(edit.getParent());
        assertNull(view.formInputWatcher);
        tap(view, 200, 715);
        // Back reaches the editor through dispatchKeyEventPreIme, before the input method would
        // act on it.
        view.formInputWatcher.editor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(view.formInputWatcher);

        // (200, 612) falls in the combo box widget, which spans y 600..625.
        tap(view, 200, 612);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, choice.getListView().getCount());
        assertEquals("Green", choice.getListView().getItemAtPosition(1));
        // Red, the stored value, is the checked item at position 0.
        assertEquals(0, choice.getListView().getCheckedItemPosition());
        // Position 2 is Blue; choosing it closes the dialog and clears the combo box holder.
        shadowOf(choice.getListView()).performItemClick(2);
        Screen.settle();
        assertFalse(choice.isShowing());
        assertNull(view.comboBoxHolder);

        // Save (in place) writes what the engine holds
        activity.pdfViewer.saveButton.performClick();
        // This popup item runs the in-place save; the wait is for the toast, since the save
        // completes later.
        popupItem(R.id.btn_clear_history);
        Screen.settleUntil("saved", () -> "Document saved".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(view.hasChanges);
        assertArrayEquals(new String[]{"Johey  and a very lo", "[Blue]"}, fields(file));
        // The size the viewer keeps for the file equals the new file length, with delta 0.
        assertEquals(file.length(), activity.pdfViewer.pdfFile.getSize(), 0);

        // Leaving with changes asks first; Discard leaves them unsaved
        tap(view, 200, 715);
        // Two backspaces at the end of the field leave edits that are not saved.
        type(view.formInputWatcher.editor, "\b\b");
        activity.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // btnNegative discards: the viewer closes to the library, and the file keeps the values of
        // the earlier save.
        prompt.findViewById(R.id.btnNegative).performClick();
        Screen.settle();
        assertEquals(MainActivity.VIEW_LIBRARY, activity.currentView);
        assertArrayEquals(new String[]{"Johey  and a very lo", "[Blue]"}, fields(file));
    }

    @Test
    public void saveAsRefusesBadOrTakenNamesAndLaterSavesGoToTheNewFile() throws Exception {
        File file = form("form.pdf");
        // taken.pdf already exists; its length is kept to prove that the refused save-as leaves it
        // untouched.
        TestPdfs.book(Screen.downloads(), "taken.pdf", "T", "A", "x");
        long taken = new File(Screen.downloads(), "taken.pdf").length();
        MainActivity activity = open(file);
        PdfView view = activity.pdfViewer.pdfView;
        tap(view, 200, 715);
        // "e" typed after "Jo" gives "Joe" and marks the document changed.
        type(view.formInputWatcher.editor, "e");
        view.formInputWatcher.editor.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Each row pairs a refused name with its expected toast: an empty name, a name with a
        // slash, and "taken", which clashes with taken.pdf because ".pdf" is added, as "copy"
        // becoming copy.pdf shows below.
        String[][] refused = {{"", activity.getString(R.string.errorFilename)},
                {"a/b", activity.getString(R.string.errorFilenameSymbol)}, {"taken", activity.getString(R.string.errorFileExist)}};
        for (String[] name : refused) {
            activity.pdfViewer.saveButton.performClick();
            // This popup item opens the save-as dialog.
            popupItem(R.id.btn_search_settings);
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText field = dialog.findViewById(R.id.rename_file_name);
            // Each time, the dialog offers the current file name without ".pdf".
            assertEquals("form", field.getText().toString());
            field.setText(name[0]);
            dialog.findViewById(R.id.rename_rename).performClick();
            Screen.settleUntil(name[1], () -> name[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(taken, new File(Screen.downloads(), "taken.pdf").length());
        // Refused names keep the edits pending.
        assertTrue(view.hasChanges);

        activity.pdfViewer.saveButton.performClick();
        popupItem(R.id.btn_search_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_file_name)).setText("copy");
        dialog.findViewById(R.id.rename_rename).performClick();
        File copy = new File(Screen.downloads(), "copy.pdf");
        // The viewer reopens the document from the new file
        Screen.settleUntil("reopened", () -> activity.pdfViewer.pdfView.formHandle != null
                && copy.getPath().equals(activity.pdfViewer.pdfView.getFilename()));
        // The toolbar title follows the new file name.
        assertEquals("copy.pdf", activity.pdfViewer.toolbarTitle.getText().toString());
        // The copy carries the edit, while the original file keeps "Jo".
        assertEquals("Joe", fields(copy)[0]);
        assertEquals("Jo", fields(file)[0]);

        // The prompt's Save writes to the new file and leaves the viewer
        view = activity.pdfViewer.pdfView;
        // view is reassigned because the reopened document may sit in a new PdfView.
        tap(view, 200, 715);
        type(view.formInputWatcher.editor, "l");
        activity.onBackPressed();
        // btnPositive saves and leaves; the viewer now holds copy.pdf, so "Joel" is written there
        // and not to form.pdf.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        Screen.settleUntil("closed", () -> activity.currentView == MainActivity.VIEW_LIBRARY);
        assertEquals("Joel", fields(copy)[0]);
        assertEquals("Jo", fields(file)[0]);

        // A document opened from the app's Temp folder is saved as a new file in the downloads
        File temp = TestPdfs.form(activity.getExternalFilesDir("Temp"), "temp.pdf");
        // The downloads file that saving temp.pdf is expected to write; it is asked for before
        // anything is saved there.
        File saved = FileUtils.getUniqueDownloadFile(activity, "temp.pdf");
        MainActivity reader = open(temp);
        // Clears earlier toasts, so the wait below can only end on this save's toast.
        ShadowToast.reset();
        reader.pdfViewer.saveButton.performClick();
        popupItem(R.id.btn_clear_history);
        Screen.settleUntil("saved", () -> "Document saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Jo", fields(saved)[0]);
        // The size the viewer keeps follows the new downloads file.
        assertEquals(saved.length(), reader.pdfViewer.pdfFile.getSize(), 0);
        // and reopened from there, so a later save goes to it too
        Screen.settleUntil("reopened", () -> reader.pdfViewer.pdfView.formHandle != null
                && saved.getPath().equals(reader.pdfViewer.pdfView.getFilename()));
    }

    /** Stands in for the system print service: keeps the job the app hands over. */
    @Implements(PrintManager.class)
    public static class PrintRecorder {
        /**
         * Static fields outlive the shadow instance; the test nulls adapter before each print
         * attempt and reads both fields afterwards.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = name;
            adapter = documentAdapter;
            return null;
        }
    }

    @Test
    @Config(shadows = PrintRecorder.class)
    public void printWritesTheWholeDocumentThroughThePrintFramework() throws Exception {
        File file = TestPdfs.book(Screen.downloads(), "book.pdf", "Title", "Author", "one", "two");
        MainActivity activity = open(file);
        PrintRecorder.adapter = null;
        // A book with no form fields has no save button.
        assertEquals(View.GONE, activity.pdfViewer.saveButton.getVisibility());
        activity.pdfViewer.contentsButton.performClick();
        // This popup item starts printing; the job reaches the print manager under the name
        // "Document".
        popupItem(R.id.btn_page_layout);
        assertEquals("Document", PrintRecorder.jobName);
        assertNotNull(PrintRecorder.adapter);

        // The framework lays the job out, then has it written to a descriptor
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // onLayout gets null old attributes and no extras; the callback keeps the
        // PrintDocumentInfo for the name check.
        PrintRecorder.adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo documentInfo, boolean changed) {
                        info[0] = documentInfo;
                    }
                }, null);
        assertEquals("book.pdf", info[0].getName());
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "printed.pdf");
        PageRange[][] written = new PageRange[1][];
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(out,
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            // Asks for the second page only (PageRange indices are zero-based), yet the adapter
            // reports ALL_PAGES and writes the source file byte for byte.
            PrintRecorder.adapter.onWrite(new PageRange[]{new PageRange(1, 1)}, fd, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            written[0] = pages;
                        }
                    });
        }
        assertArrayEquals(new PageRange[]{PageRange.ALL_PAGES}, written[0]);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(out.toPath()));

        // A file gone from the storage is not printed
        PrintRecorder.adapter = null;
        // Once the file is deleted, the print item hands nothing to the print manager.
        assertTrue(file.delete());
        activity.pdfViewer.contentsButton.performClick();
        popupItem(R.id.btn_page_layout);
        assertNull(PrintRecorder.adapter);
    }

    @Test
    public void viewerMenuOpensTheFileScreenAndTheSettings() throws Exception {
        File file = TestPdfs.book(Screen.downloads(), "book.pdf", "Title", "Author", "one");
        MainActivity activity = open(file);
        activity.pdfViewer.contentsButton.performClick();
        // This popup item opens the file info screen with the file name and full path.
        popupItem(R.id.btn_settings);
        assertEquals(MainActivity.VIEW_FILE_INFO, activity.currentView);
        assertEquals("book.pdf", activity.fileInfoName.getText().toString());
        assertEquals(file.getPath(), activity.fileInfoPath.getText().toString());
        // Back from file info returns to the reader, not to the library.
        activity.onBackPressed();
        assertEquals(MainActivity.VIEW_READER, activity.currentView);

        activity.pdfViewer.contentsButton.performClick();
        // This popup item opens the settings screen; Back again returns to the reader.
        popupItem(R.id.btn_ocr_settings);
        assertEquals(MainActivity.VIEW_SETTINGS, activity.currentView);
        activity.onBackPressed();
        assertEquals(MainActivity.VIEW_READER, activity.currentView);
    }
}
