/*
 * Drives MainActivity under Robolectric through the drawer, the settings and about screens, the
 * rating card, night mode, the update result, the hidden debug dialog and crash trace writing.
 * Each test checks the outcome through stored preferences, started intents, toasts and dialogs.
 * Every test begins with cleared preferences and then calls Screen.launch, which restarts the app,
 * grants storage access and settles the main looper. Tests that need documents write PDF files
 * into the download folder and store entries under PREF_PDF_ALL_V3 before launching. Preferences,
 * fake browsers and network state must all be set before launch so that the new activity sees
 * them.
 */
package ru.quavilio.simplepdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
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
import java.nio.file.Files;

import ru.quavilio.simplepdfreader.ads.AdController;
import io.github.obriza.debuglogger.ui.DebugLogger;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.PdfFile3;

/** Drawer items, settings, info dialogs, rating card, night mode, update, debug dialog, crash log. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndInfoTest {

    @Before
    public void clean() {
        // commit writes synchronously, so the cleared preferences are in place before the test's
        // first launch; apply could still be pending at that point.
        AppRestart.prefs().edit().clear().commit();
    }

    /**
     * Opens the drawer through the menu button, picks the menu item by id, then lets the drawer
     * close. It asserts both drawer states, so an item that leaves the drawer open fails here
     * rather than in a later check.
     */
    static void drawerItem(MainActivity activity, int id) {
        activity.menuButton.performClick();
        // Without stepping the drawer's scroll, isDrawerOpen would stay false under Robolectric
        // and the assertion below would fail.
        Screen.settleDrawer(activity.drawerLayout);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Flags 0 run the item's action the same way a tap on the drawer entry does.
        activity.navigationView.getMenu().performIdentifierAction(id, 0);
        Screen.settleDrawer(activity.drawerLayout);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    /** An app that opens web links of this address. */
    static void browserFor(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.browser";
        info.activityInfo.name = "Browser";
        // The same resolver entry is registered for the intent with CATEGORY_BROWSABLE and again
        // without it. Either form of lookup the app makes then finds an app for this address.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE), info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    /**
     * Unwraps the intent a chooser carries. It first asserts that the started activity is a
     * chooser, so a direct start fails clearly instead of yielding a null extra.
     */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void drawerItemsRunTheirActionAndCloseTheDrawer() {
        MainActivity activity = Screen.launch();

        drawerItem(activity, R.id.nav_search);
        assertEquals(View.VISIBLE, activity.searchBarView.getVisibility());
        // The search bar opened by the previous item must be hidden once settings show.
        drawerItem(activity, R.id.nav_settings);
        assertEquals(MainActivity.VIEW_SETTINGS, activity.currentView);
        assertEquals(View.VISIBLE, activity.settingsLayout.getVisibility());
        assertEquals(View.GONE, activity.searchBarView.getVisibility());
        // The back button leaves the settings view before the next drawer item is tried.
        activity.backButton.performClick();
        drawerItem(activity, R.id.nav_about);
        assertEquals(MainActivity.VIEW_ABOUT, activity.currentView);
        assertEquals(View.VISIBLE, activity.aboutLayout.getVisibility());
        activity.backButton.performClick();

        drawerItem(activity, R.id.nav_share);
        Intent share = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must begin with the caption3 string.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.caption3)));
        drawerItem(activity, R.id.nav_privacy_policy);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // "More apps" needs an app for its address; without one only a message is shown
        drawerItem(activity, R.id.nav_more_apps);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The expected toast text is the R.string.back string.
        assertEquals(activity.getString(R.string.back), ShadowToast.getTextOfLatestToast());
        // Registering a browser for the catalog address turns the same drawer item into a started
        // view of that address.
        browserFor(activity.getString(R.string.catalog_url));
        drawerItem(activity, R.id.nav_more_apps);
        assertEquals(activity.getString(R.string.catalog_url), shadowOf(activity).getNextStartedActivity().getDataString());

        // Exit finishes the activity rather than only closing the drawer.
        drawerItem(activity, R.id.nav_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsRowsStoreTheirKeysAndTheListsFollow() throws Exception {
        File alpha = TestPdfs.book(Screen.downloads(), "alpha.pdf", "Alpha", "Ann", "one");
        LibraryScreenTest.store("PREF_PDF_ALL_V3", new PdfFile3(alpha.getAbsolutePath()));
        MainActivity activity = Screen.launch();
        // Waits until the first item's icon holds a bitmap cover. Without that, the later check
        // that the cover is gone once preview is off would prove nothing.
        Screen.settleUntil("the cover", () -> ((ImageView) LibraryScreenTest.list(activity, 0).getChildAt(0)
                .findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable);
        activity.handleMenu();

        // One tap on each row flips its switch. Three rows start off and preview starts on. The
        // getBoolean defaults below are the opposite of the expected values, so a key that was
        // never written fails its assertion.
        activity.findViewById(R.id.row_last_open).performClick();
        activity.findViewById(R.id.row_scan_autorun).performClick();
        activity.findViewById(R.id.row_scroll_volume).performClick();
        activity.findViewById(R.id.row_preview).performClick();
        assertTrue(AppRestart.prefs().getBoolean("PREF_SAVE_LAST_OPEN", false));
        assertTrue(AppRestart.prefs().getBoolean("PREF_FILE_SCAN_AUTORUN", false));
        assertTrue(AppRestart.prefs().getBoolean("PREF_SCROLL_VOLUME", false));
        assertFalse(AppRestart.prefs().getBoolean("PREF_SHOW_PREVIEW", true));
        // A tap on the switch itself keeps the state it moved to
        activity.findViewById(R.id.switch_scroll_volume).performClick();
        // Two taps, one on the row and one on the switch, bring the stored value back to false.
        assertFalse(AppRestart.prefs().getBoolean("PREF_SCROLL_VOLUME", true));
        ((Spinner) activity.findViewById(R.id.column_spinner)).setSelection(2);
        Screen.settle();
        assertEquals(3, AppRestart.prefs().getInt("PREF_COLUMN_COUNT", 0));

        // After going back, the library grid must have 3 spans. The cover must no longer be a
        // bitmap because preview is now off.
        activity.goBack(false);
        RecyclerView all = LibraryScreenTest.list(activity, 0);
        assertEquals(3, ((GridLayoutManager) all.getLayoutManager()).getSpanCount());
        assertFalse(((ImageView) all.getChildAt(0).findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void lastOpenDocumentReopensAtStartAndVolumeKeysTurnItsPages() throws Exception {
        File alpha = TestPdfs.book(Screen.downloads(), "alpha.pdf", "Alpha", "Ann", "one", "two");
        LibraryScreenTest.store("PREF_PDF_ALL_V3", LibraryScreenTest.known(alpha, 2));
        // Both options are stored before the first launch, so that launch already records the
        // opened path.
        AppRestart.prefs().edit().putBoolean("PREF_SAVE_LAST_OPEN", true).putBoolean("PREF_SCROLL_VOLUME", true).commit();
        MainActivity first = Screen.launch();
        // Opening the first list item is what writes LAST_OPEN_FILEPATH.
        LibraryScreenTest.list(first, 0).getChildAt(0).performClick();
        Screen.settleUntil("the document", () -> first.pdfViewer.pageText.getText().length() > 0);
        assertEquals(alpha.getAbsolutePath(), AppRestart.prefs().getString("LAST_OPEN_FILEPATH", null));

        // A second launch restarts the app. With PREF_SAVE_LAST_OPEN set it must land in the
        // reader at page 1 of 2 without any tap.
        MainActivity activity = Screen.launch();
        Screen.settleUntil("the document", () -> activity.pdfViewer.pageText.getText().length() > 0);
        assertEquals(MainActivity.VIEW_READER, activity.currentView);
        assertEquals("1 / 2", activity.pdfViewer.pageText.getText().toString());
        // onKeyDown must return true, marking the key as consumed. With PREF_SCROLL_VOLUME on,
        // volume down moves the reader from "1 / 2" to "2 / 2".
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        Screen.settleUntil("the next page", () -> activity.pdfViewer.pageText.getText().toString().equals("2 / 2"));
    }

    @Test
    public void aboutLinksShareFeedbackAndInfoDialogs() {
        MainActivity activity = Screen.launch();
        // The about view is opened straight from the menu, without opening the drawer.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_about, 0);

        activity.findViewById(R.id.about_rate).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.about_share).performClick();
        Intent share = chosen(shadowOf(activity).getNextStartedActivity());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.caption4)));
        activity.findViewById(R.id.about_feedback).performClick();
        // Feedback is a chooser around an ACTION_SENDTO intent with a mailto address.
        Intent mail = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        browserFor(activity.getString(R.string.link_help_url));
        activity.findViewById(R.id.about_link_1).performClick();
        assertEquals(activity.getString(R.string.link_help_url), shadowOf(activity).getNextStartedActivity().getDataString());
        // No app for the second link: a message instead
        activity.findViewById(R.id.about_link_2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.app_uri_link_not_supported_error), ShadowToast.getTextOfLatestToast());

        activity.handleMenu();
        // Each row lists an info button id, the expected dialog title and the expected dialog
        // text.
        int[][] infos = {{R.id.info_last_open, R.string.info_last_open_title, R.string.info_last_open_text},
                {R.id.info_scan_autorun, R.string.info_scan_autorun_title, R.string.info_scan_autorun_text},
                {R.id.info_scroll_volume, R.string.info_scroll_volume_title, R.string.info_scroll_volume_text},
                {R.id.info_preview, R.string.info_preview_title, R.string.info_preview_text},
                {R.id.info_night_mode, R.string.info_night_mode_title, R.string.info_night_mode_text},
                {R.id.info_columns, R.string.info_columns_title, R.string.info_columns_text}};
        for (int[] info : infos) {
            activity.findViewById(info[0]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(info[1]), ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals(activity.getString(info[2]), ((TextView) dialog.findViewById(R.id.tvText)).getText().toString());
            // saveBtn must dismiss the dialog. The next loop pass then reads the newly shown
            // dialog through getLatestDialog, not this one.
            dialog.findViewById(R.id.saveBtn).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void ratingCardShowsAfterFiveReadsAndGoesAwayForGood() throws Exception {
        // Five one-page books, so the list holds enough entries for the card to push the first one
        // down.
        Object[] files = new Object[5];
        for (int i = 0; i < 5; i++) {
            files[i] = LibraryScreenTest.known(TestPdfs.book(Screen.downloads(), "book" + i + ".pdf", "B", "A", "one"), 1);
        }
        LibraryScreenTest.store("PREF_PDF_ALL_V3", files);
        // The count starts at 4, so the single open below brings it to 5.
        AppRestart.prefs().edit().putInt("RATING_READ_COUNT", 4).commit();
        MainActivity activity = Screen.launch();
        // Before the fifth read the list starts with book0.pdf, which means no card is shown.
        assertEquals("book0.pdf", LibraryScreenTest.names(activity.pagerAdapter.documentAdapter).split(" ")[0]);

        // The fifth document opened from the list brings the card to the top of the list
        LibraryScreenTest.list(activity, 0).getChildAt(0).performClick();
        Screen.settleUntil("the document", () -> activity.pdfViewer.pageText.getText().length() > 0);
        assertEquals(5, AppRestart.prefs().getInt("RATING_READ_COUNT", 0));
        activity.onBackPressed();
        Screen.settleUntil("the library", () -> activity.currentView == MainActivity.VIEW_LIBRARY);
        // Back in the library, the first child is now the rating card rather than a book.
        View card = LibraryScreenTest.list(activity, 0).getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.progress_layout).getVisibility());

        // "No" shows the feedback offer, which sends a mail and drops the card for good
        card.findViewById(R.id.retry_button).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.progress_layout).getVisibility());
        card.findViewById(R.id.rename_button).performClick();
        assertEquals(Intent.ACTION_SENDTO, chosen(shadowOf(activity).getNextStartedActivity()).getAction());
        // Sending feedback sets SHOW_RATING_APP to false, so the card is not offered again.
        assertFalse(AppRestart.prefs().getBoolean("SHOW_RATING_APP", true));
        Screen.settle();
        // After settling, the adapter again starts with book0.pdf. The relaunch below checks that
        // the card stays gone at the next start.
        assertEquals("book0.pdf", LibraryScreenTest.names(activity.pagerAdapter.documentAdapter).split(" ")[0]);

        MainActivity again = Screen.launch();
        assertEquals("book0.pdf", LibraryScreenTest.names(again.pagerAdapter.documentAdapter).split(" ")[0]);
    }

    @Test
    public void ratingCardNeedsANetworkAndItsYesOpensTheStorePage() throws Exception {
        Object[] files = new Object[5];
        for (int i = 0; i < 5; i++) {
            files[i] = LibraryScreenTest.known(TestPdfs.book(Screen.downloads(), "book" + i + ".pdf", "B", "A", "one"), 1);
        }
        LibraryScreenTest.store("PREF_PDF_ALL_V3", files);
        // The count is already 5, so the card is expected at launch if a network is present.
        AppRestart.prefs().edit().putInt("RATING_READ_COUNT", 5).commit();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network is saved so it can be restored after the offline launch.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Offline there is no card
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("book0.pdf", LibraryScreenTest.names(Screen.launch().pagerAdapter.documentAdapter).split(" ")[0]);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        MainActivity activity = Screen.launch();
        // With the network back, the first adapter entry is named "rating".
        assertEquals("rating", LibraryScreenTest.names(activity.pagerAdapter.documentAdapter).split(" ")[0]);
        View card = LibraryScreenTest.list(activity, 0).getChildAt(0);
        // The answers stand out from the card
        assertNotEquals(((CardView) card).getCardBackgroundColor().getDefaultColor(),
                ((TextView) card.findViewById(R.id.back_button)).getCurrentTextColor());

        // back_button is the first answer and reveals content_layout. share_button then starts a
        // view intent for the store page and turns the card off.
        card.findViewById(R.id.back_button).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.content_layout).getVisibility());
        card.findViewById(R.id.share_button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(AppRestart.prefs().getBoolean("SHOW_RATING_APP", true));
    }

    @Test
    public void nightModeSwitchIsStoredAppliedAndAppliedAgainAtStart() {
        MainActivity activity = Screen.launch();
        activity.handleMenu();

        // A tap on the row stores PREF_NIGHT_MODE and sets the default night mode to
        // MODE_NIGHT_YES.
        activity.findViewById(R.id.row_night_mode).performClick();
        Screen.settle();

        assertTrue(AppRestart.prefs().getBoolean("PREF_NIGHT_MODE", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is static and outlives an app restart. Resetting it to
        // MODE_NIGHT_NO means the next launch must apply night mode again from the stored
        // preference. Otherwise the check below would pass on the leftover value.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        MainActivity again = Screen.launch();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, again.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void noUpdateIsOfferedAndAnUpdateResultIsReported() {
        MainActivity activity = Screen.launch();
        // A normal launch starts no activity and shows no toast, so no update is offered.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        // An empty immutable PendingIntent supplies a valid IntentSender to launch.
        PendingIntent pending = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        activity.updateLauncher.launch(new IntentSenderRequest.Builder(pending.getIntentSender()).build());
        // The request code recorded by the shadow lets a canceled result go through the registry
        // as if the update flow had returned. The expected outcome is the dialog_error toast.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        activity.getActivityResultRegistry().dispatchResult(requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.dialog_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenDebugDialogTurnsTheLoggerOverlayOnAndOff() {
        MainActivity activity = Screen.launch();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_about, 0);
        View version = activity.findViewById(R.id.about_version);
        // Four taps on the version row show no dialog; the fifth tap opens it.
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        version.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SwitchCompat logger = dialog.findViewById(R.id.debug_logger_switch);
        assertFalse(logger.isChecked());
        assertFalse(((SwitchCompat) dialog.findViewById(R.id.debug_pro_switch)).isChecked());

        // Turning the switch on shows a toast, stores PREF_DEBUG_LOGGER and makes the overlay
        // visible at once.
        logger.performClick();
        assertEquals("Debug log: ON", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRestart.prefs().getBoolean("PREF_DEBUG_LOGGER", false));
        DebugLogger overlay = (DebugLogger) activity.debugLogger;
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The event reaches the overlay's list only after posting back to the main thread. Two
        // settles leave time for that before the list is read.
        AdController.logEvent("test event");
        Screen.settle();
        Screen.settle();
        assertTrue(overlay.logAdapter.logs.toString().contains("test event"));
        dialog.findViewById(R.id.btnPositive).performClick();
        assertFalse(dialog.isShowing());

        // The overlay is back at the next start; the switch turns it off again
        MainActivity again = Screen.launch();
        assertEquals(View.VISIBLE, again.debugLogger.getVisibility());
        again.navigationView.getMenu().performIdentifierAction(R.id.nav_about, 0);
        // Five taps reopen the dialog on the relaunched activity.
        for (int i = 0; i < 5; i++) {
            again.findViewById(R.id.about_version).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.debug_logger_switch).performClick();
        assertEquals("Debug log: OFF", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, again.debugLogger.getVisibility());
        assertFalse(AppRestart.prefs().getBoolean("PREF_DEBUG_LOGGER", true));
    }

    @Test
    public void uncaughtExceptionTraceIsWrittenToStackTraces() throws Exception {
        // restart returns the App instance, whose uncaught exception handler is expected to write
        // into StackTraces under its files folder.
        App app = AppRestart.restart();
        File dir = new File(app.getFilesDir(), "StackTraces");
        // The exception escapes the thread's run method, so the default uncaught exception handler
        // runs on that thread before it ends. join therefore returns only after the trace has been
        // written.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash for the log");
        });
        thread.start();
        thread.join();

        // (Each App.onCreate of this test JVM chained one more handler, so there may be several.)
        File[] traces = dir.listFiles();
        assertNotNull(traces);
        assertTrue(traces.length > 0);
        // The first file is read, since any of the chained handlers' files should hold the trace.
        // It must contain the exception message and this test class, because the throwing lambda
        // is defined here.
        String trace = new String(Files.readAllBytes(traces[0].toPath()));
        assertTrue(trace, trace.contains("java.lang.IllegalStateException: crash for the log"));
        assertTrue(trace, trace.contains("SettingsAndInfoTest"));
    }
}
