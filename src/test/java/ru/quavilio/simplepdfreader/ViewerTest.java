/*
 * Checks opening and reading a document end to end under Robolectric: from a library row or a VIEW
 * intent, through the password dialog, the go-to-page dialog, reader orientation, zoom and drag,
 * night mode, brightness controls, chrome toggling and load errors. Before each test, makeLibrary
 * clears the preferences and stores a library list holding a three-page book, so the library shows
 * that row. Static helpers find views by text or class, send touch sequences with set timings,
 * drive seek bars through their listener, and inspect rendered bitmaps and the page paint's colour
 * filter.
 */
package ru.quavilio.simplepdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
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

import ru.quavilio.pdfviewer.PageBitmap;

import app.core.PdfJson;
import app.core.PdfLibrary;
import ru.quavilio.pdfviewer.PdfView;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.customview.PdfViewer;
import ru.quavilio.simplepdfreader.model.PdfFile3;

/**
 * Opening and reading a document: MainActivity -> PdfViewer -> PdfView -> PdfiumCore with the
 * stand-in engine, on PDFs made by TestPdfs.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * The three-page book from makeLibrary, with pages "alpha", "beta" and "gamma".
     */
    private File book;

    @Before
    public void makeLibrary() throws Exception {
        // commit writes synchronously, so the preferences are settled before any activity reads
        // them.
        AppRestart.prefs().edit().clear().commit();
        book = TestPdfs.book(Screen.downloads(), "book.pdf", "A Book", "Ann Author", "alpha", "beta", "gamma");
        // Stores the library list under PREF_PDF_ALL_V3 as a one-entry list serialized by PdfJson,
        // so the library shows book.pdf.
        AppRestart.prefs().edit().putString("PREF_PDF_ALL_V3",
                new PdfJson().toJson(new ArrayList<>(Arrays.asList(new PdfFile3(book.getPath()))))).commit();
    }

    /** Taps the library row that shows the text (the row's click target is the row or its card). */
    static void tapRow(MainActivity activity, String text) {
        // Fails with the row text in the message when no view shows it; otherwise climbs to the
        // first ancestor with a click listener.
        View view = find(activity.viewPager, text);
        assertNotNull("row " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View root, String text) {
        // Depth-first, returning the first TextView whose text equals the string, or null;
        // contentEquals compares against any CharSequence, spanned text included.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitOpen(MainActivity activity, String counter) {
        // The counter reads "current / total", for example "1 / 3" right after opening a
        // three-page book.
        Screen.settleUntil("page counter " + counter, () -> counter.contentEquals(activity.pdfViewer.pageText.getText()));
    }

    static void touch(View view, int action, float x, float y, long downTime, long time) {
        // The event comes from a pool, so it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, now, now);
        touch(view, MotionEvent.ACTION_UP, x, y, now, now + 50);
        Screen.settle();
    }

    static void drag(View view, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis() + 1000;
        touch(view, MotionEvent.ACTION_DOWN, x1, y1, now, now);
        // Four MOVE steps at quarter fractions, 20 ms apart, then UP at 100 ms; a drag from x 50
        // to 250 passes 100, 150, 200 and 250.
        for (int i = 1; i <= 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, now, now + 20 * i);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2, now, now + 100);
        Screen.settle();
    }

    /** The share of dark pixels in the rendered pieces of the page. */
    static float darkShare(PdfView pdfView, int page) {
        int dark = 0;
        int all = 0;
        for (PageBitmap part : pdfView.pageCache.getPageParts()) {
            // Parts of other pages are skipped by the loop condition and add nothing to all; with
            // no part of this page, all stays 0 and the result is NaN.
            for (int y = 0; part.page == page && y < part.bitmap.getHeight(); y++) {
                for (int x = 0; x < part.bitmap.getWidth(); x++, all++) {
                    // Only green is read: for black text on white paper, one channel is enough to
                    // tell ink from paper.
                    dark += Color.green(part.bitmap.getPixel(x, y)) < 128 ? 1 : 0;
                }
            }
        }
        return dark / (float) all;
    }

    /** The red level the page paint's colour filter makes of a pixel with the given level in each colour. */
    static float filteredRed(PdfView pdfView, int level) {
        // A new ColorMatrix is the identity, so without a filter the result is the level itself.
        ColorMatrix matrix = new ColorMatrix();
        ColorMatrixColorFilter filter = (ColorMatrixColorFilter) pdfView.paint.getColorFilter();
        if (filter != null) {
            filter.getColorMatrix(matrix);
        }
        float[] a = matrix.getArray();
        // Row 0 of the 4 x 5 colour matrix gives red = a0*R + a1*G + a2*B + a3*A + a4; with R = G
        // = B = level and alpha 255 this is the sum returned. An inverting row (-1, 0, 0, 0, 255)
        // turns 255 into 0 and 0 into 255.
        return (a[0] + a[1] + a[2]) * level + a[3] * 255 + a[4];
    }

    static MainActivity openIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        return Screen.launch(intent);
    }

    static void seekTo(SeekBar bar, int progress) {
        // Replays the callbacks a user's drag would send, with fromUser true, around moving the
        // bar itself.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        Screen.settle();
    }

    static AlertDialog dialog() {
        // The most recent dialog of any kind, cast to the AndroidX AlertDialog; null before any
        // dialog has shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void answer(String text) {
        // Fills the first EditText in the dialog and presses saveBtn; serves both the password and
        // the page-number dialogs.
        AlertDialog dialog = dialog();
        EditText edit = (EditText) find(dialog.getWindow().getDecorView(), EditText.class);
        edit.setText(text);
        dialog.findViewById(R.id.saveBtn).performClick();
        Screen.settle();
    }

    static View find(View root, Class<?> type) {
        // Same depth-first walk as the text search, matching by class, subclasses included.
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void openFromLibraryRowRendersPagesAndResumesAfterRestart() {
        MainActivity activity = Screen.launch();
        tapRow(activity, "book.pdf");
        waitOpen(activity, "1 / 3");
        assertEquals(MainActivity.VIEW_READER, activity.currentView);
        Screen.settle();
        // The page is rendered: white paper with the dark letters of its first line.
        PdfView pdfView = activity.pdfViewer.pdfView;
        // Rendering fills the cache later, so the check waits for the first part.
        Screen.settleUntil("page rendered", () -> !pdfView.pageCache.getPageParts().isEmpty());
        float dark = darkShare(pdfView, 0);
        // Black text covers a small share of a white page: between 0.05% and 5% dark pixels rules
        // out both a blank render and a solid one.
        assertTrue("dark " + dark, dark > 0.0005f && dark < 0.05f);

        // Progress is zero-based, so 2 selects the third page.
        seekTo(activity.pdfViewer.pageSeekBar, 2);
        assertEquals("3 / 3", activity.pdfViewer.pageText.getText().toString());
        activity.onBackPressed();
        Screen.settle();
        assertEquals(MainActivity.VIEW_LIBRARY, activity.currentView);
        // Pausing gives the activity its chance to store state; the relaunch below then reopens
        // the book at page 3.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);

        activity = Screen.launch();
        tapRow(activity, "book.pdf");
        waitOpen(activity, "3 / 3");
        // getCurrentPage is zero-based: 2 is the third page.
        assertEquals(2, activity.pdfViewer.pdfView.getCurrentPage());
    }

    @Test
    public void openFromViewIntentAddsTheFileToTheLibrary() {
        // Empties the library from makeLibrary, so only the intent can add the file.
        AppRestart.prefs().edit().clear().commit();
        MainActivity activity = openIntent(book);
        waitOpen(activity, "1 / 3");
        assertEquals("book.pdf", activity.pdfViewer.toolbarTitle.getText().toString());
        // The opened file comes first in both the full list and the recent list.
        assertEquals(book.getPath(), PdfLibrary.getInstance().allFiles.get(0).getPath());
        assertEquals(book.getPath(), PdfLibrary.getInstance().recentFiles.get(0).getPath());
        assertEquals(3, activity.pdfViewer.pdfView.getPageCount());
    }

    @Test
    public void passwordDialogAsksAgainOpensOrCloses() throws Exception {
        // The password begins with a space, which is part of it
        File secret = TestPdfs.encrypted(Screen.downloads(), "secret.pdf", " open sesame");
        MainActivity activity = openIntent(secret);
        Screen.settleUntil("password dialog", () -> dialog() != null && dialog().isShowing());
        AlertDialog first = dialog();
        // The password without its leading space is refused, and a new dialog instance appears,
        // hence the check against first.
        answer("open sesame");
        Screen.settleUntil("password asked again", () -> dialog() != first && dialog().isShowing());
        answer(" open sesame");
        waitOpen(activity, "1 / 1");
        // hasPassword records that the document needed a password to open.
        assertTrue(activity.pdfViewer.hasPassword);
        assertFalse(dialog().isShowing());

        activity = openIntent(secret);
        Screen.settleUntil("password dialog", () -> dialog() != null && dialog().isShowing());
        // Cancel shows the cancellation toast and returns to the library with no file held.
        dialog().findViewById(R.id.cancelBtn).performClick();
        Screen.settle();
        assertEquals(activity.getString(R.string.passwordCancelled), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.VIEW_LIBRARY, activity.currentView);
        assertNull(activity.pdfViewer.pdfFile);
    }

    @Test
    public void goToPageDialogChecksTheRangeAndReaderTypeSwitchesSwipe() {
        MainActivity activity = openIntent(book);
        waitOpen(activity, "1 / 3");
        PdfViewer viewer = activity.pdfViewer;
        // 0 and 4 lie outside 1..3; each gives the range error and leaves the page unchanged.
        for (String bad : new String[]{"0", "4"}) {
            viewer.pageText.performClick();
            answer(bad);
            // The first argument only labels a failure with the input that caused it.
            assertEquals(bad, activity.getString(R.string.errorPageEmptyNumberOut), ShadowToast.getTextOfLatestToast());
            assertEquals("1 / 3", viewer.pageText.getText().toString());
        }
        viewer.pageText.performClick();
        answer("2");
        assertEquals("2 / 3", viewer.pageText.getText().toString());

        // Switches to horizontal reading, stored as reader type 1; page 2 is kept and reached
        // through a negative x offset.
        viewer.orientationButton.performClick();
        Screen.settle();
        assertEquals(1, AppRestart.prefs().getInt("PREF_READER_TYPE", 0));
        assertFalse(viewer.pdfView.swipeVertical);
        // The button shows the horizontal reader's icon
        assertEquals(0xFF8E24AA, ((GradientDrawable) viewer.orientationButton.getDrawable()).getColor().getDefaultColor());
        assertEquals("2 / 3", viewer.pageText.getText().toString());
        assertTrue(viewer.pdfView.currentXOffset < 0);
        viewer.orientationButton.performClick();
        Screen.settle();
        // The default 1 makes this fail if the key were missing, so the second click truly stored
        // 0.
        assertEquals(0, AppRestart.prefs().getInt("PREF_READER_TYPE", 1));
        assertTrue(viewer.pdfView.swipeVertical);
    }

    @Test
    public void zoomNightModeBrightnessAndFullscreen() {
        MainActivity activity = openIntent(book);
        waitOpen(activity, "1 / 3");
        Screen.settle();
        PdfViewer viewer = activity.pdfViewer;
        PdfView pdfView = viewer.pdfView;
        // A double tap zooms in around the tapped point; drags move the page within its bounds.
        long now = SystemClock.uptimeMillis();
        // Two taps at (300, 5), 80 ms apart, make a double tap.
        touch(pdfView, MotionEvent.ACTION_DOWN, 300, 5, now, now);
        touch(pdfView, MotionEvent.ACTION_UP, 300, 5, now, now + 30);
        touch(pdfView, MotionEvent.ACTION_DOWN, 300, 5, now + 80, now + 80);
        touch(pdfView, MotionEvent.ACTION_UP, 300, 5, now + 80, now + 110);
        Screen.settle();
        assertEquals(pdfView.getMidZoom(), pdfView.getZoom(), 0.001f);
        // From offset 0 at zoom 1, zooming to 7.5 about x 300 keeps that point in place: 300 - 300
        // * 7.5 = -1950.
        assertEquals(300 - 300 * 7.5f, pdfView.currentXOffset, 0.5f);
        drag(pdfView, 50, 50, 250, 250);
        // The 200 px move right adds 200 to the x offset; the downward part leaves y at 0, so the
        // page cannot move past its top edge.
        assertEquals(300 - 300 * 7.5f + 200, pdfView.currentXOffset, 0.5f);
        assertEquals(0, pdfView.currentYOffset, 0.5f);
        drag(pdfView, 310, 100, -200, 100);
        // A far-left drag stops where the page's right edge meets the view's: offset = view width
        // - max page width * 7.5.
        assertEquals(pdfView.getWidth() - pdfView.formHandle.getMaxPageWidth() * 7.5f, pdfView.currentXOffset, 0.5f);

        // Night mode draws the pages through a filter that inverts their colours.
        viewer.nightModeButton.performClick();
        assertTrue(PdfView.nightMode);
        // Inverted: full red gives 0 and no red gives 255.
        assertEquals(0, filteredRed(pdfView, 255), 0.01f);
        assertEquals(255, filteredRed(pdfView, 0), 0.01f);
        viewer.nightModeButton.performClick();
        assertFalse(PdfView.nightMode);
        // With night mode off, a level passes through unchanged.
        assertEquals(255, filteredRed(pdfView, 255), 0.01f);

        // Brightness: the panel, auto off applies the stored level, the seek bar and a swipe set it.
        viewer.brightnessToggleButton.performClick();
        assertEquals(View.VISIBLE, viewer.brightnessPanel.getVisibility());
        viewer.brightnessAutoButton.performClick();
        assertFalse(AppRestart.prefs().getBoolean("PREF_BRIGHTNESS_AUTO", true));
        // Turning auto off applies the stored level to the window.
        assertEquals(viewer.brightness, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        seekTo(viewer.brightnessSeekBar, 5);
        // Progress 5 gives 20/255, both in the window and in the stored preference.
        assertEquals(20 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(20 / 255f, AppRestart.prefs().getFloat("PREF_CURRENT_BRIGHTNESS", 0), 0.001f);
        viewer.brightnessAutoButton.performClick();
        assertTrue(AppRestart.prefs().getBoolean("PREF_BRIGHTNESS_AUTO", false));
        // -1 is the window's value for following the system brightness.
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        viewer.brightnessSwipeSwitch.performClick();
        assertTrue(AppRestart.prefs().getBoolean("PREF_BRIGHTNESS_BY_SWIPE", false));
        assertEquals(View.VISIBLE, viewer.brightnessSwipeArea.getVisibility());
        Screen.settle();
        View area = viewer.brightnessSwipeArea;
        now = SystemClock.uptimeMillis();
        // The finger moves up from y 300 to 100 in two steps of 100.
        touch(area, MotionEvent.ACTION_DOWN, 10, 300, now, now);
        touch(area, MotionEvent.ACTION_MOVE, 10, 200, now, now + 20);
        touch(area, MotionEvent.ACTION_MOVE, 10, 100, now, now + 40);
        touch(area, MotionEvent.ACTION_UP, 10, 100, now, now + 60);
        Screen.settle();
        float swiped = activity.getWindow().getAttributes().screenBrightness;
        // Up by the 200 px the finger moved, at a quarter of the brightness per overlay height
        assertEquals(20 / 255f + 200f / (4 * area.getHeight()), swiped, 0.001f);
        // The swiped level is stored as the current brightness.
        assertEquals(swiped, AppRestart.prefs().getFloat("PREF_CURRENT_BRIGHTNESS", 0), 0.001f);
        // A swipe turns auto brightness off again.
        assertFalse(AppRestart.prefs().getBoolean("PREF_BRIGHTNESS_AUTO", true));
        // The swipe hid the chrome; a tap on the page shows it again, a second tap hides it.
        assertEquals(View.GONE, viewer.toolbar.getVisibility());
        // A tap at (100, 200) shows both the toolbar and the bottom bar.
        tap(pdfView, 100, 200);
        assertEquals(View.VISIBLE, viewer.toolbar.getVisibility());
        assertEquals(View.VISIBLE, viewer.bottomBar.getVisibility());
        tap(pdfView, 100, 200);
        assertEquals(View.GONE, viewer.toolbar.getVisibility());

        // The back button closes the viewer, hides it and hands brightness back to the system
        // (-1).
        viewer.backButton.performClick();
        Screen.settle();
        assertEquals(MainActivity.VIEW_LIBRARY, activity.currentView);
        assertEquals(View.GONE, viewer.getVisibility());
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void notPdfOrDamagedFileShowsTheErrorAndClosesTheViewer() throws Exception {
        byte[] whole = Files.readAllBytes(book.toPath());
        File damaged = new File(Screen.downloads(), "damaged.pdf");
        // Keeps only the first 40 bytes of the book: the start of the file remains, the rest of
        // the document is gone.
        Files.write(damaged.toPath(), Arrays.copyOf(whole, 40));
        for (File file : new File[]{TestPdfs.notPdf(Screen.downloads(), "fake.pdf"), damaged}) {
            MainActivity activity = openIntent(file);
            // Waits for any toast, then checks it is the load error; the reset below stops the
            // next file's wait from passing early on this toast.
            Screen.settleUntil("error toast", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.errorCantLoadPdf), ShadowToast.getTextOfLatestToast());
            assertEquals(MainActivity.VIEW_LIBRARY, activity.currentView);
            assertNull(activity.pdfViewer.pdfFile);
            ShadowToast.reset();
        }
    }
}
