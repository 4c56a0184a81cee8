/*
 * Drives MainActivity under Robolectric to check when interstitial, banner, native and rewarded
 * ads load, show, wait and get released, and how purchases answered by BillingStandIn decide
 * whether ads keep appearing. Each test starts from a library holding one generated book and
 * relaunches the app through AppRestart, so the singletons are rebuilt from the preferences
 * written in reset. The tests advance the main looper by hand to reach the timed retries and
 * timeouts. AdsStandIn and BillingStandIn keep their settings in static state shared by all tests,
 * so both are reset before and after every test.
 */
package ru.quavilio.simplepdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavilio.simplepdfreader.PickersTest.text;

import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.google.android.gms.ads.AdsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import ru.quavilio.simplepdfreader.ads.AdController;
import app.core.AppHelper;
import app.core.PdfJson;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.ads.RewardedType;
import ru.quavilio.simplepdfreader.model.PdfFile3;

/** Ads and purchases through the Mobile Ads and Play Billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndPurchasesTest {
    /**
     * The generated PDF that reset writes into the downloads folder and stores as the library's
     * only entry; tapBook relies on there being just this one row.
     */
    private File book;

    @Before
    public void reset() throws Exception {
        // failLoadsWith is static, so a value left by an earlier test would change every load
        // here; -1 is the setting under which the tests below expect loads to succeed.
        AdsStandIn.failLoadsWith = -1;
        AdsStandIn.closeBeforeReward = false;
        BillingStandIn.reset();
        // Clearing first removes keys an earlier test may have written, such as the ad view
        // counter or a donation count, which later assertions expect to be absent.
        AppRestart.prefs().edit().clear().commit();
        book = TestPdfs.book(Screen.downloads(), "Ads.pdf", "Ads", "Kim", "one", "two");
        // Stored as a PdfJson list under the key the app reads at start, so the restart in start
        // lists the book in the library.
        AppRestart.prefs().edit().putString("PREF_PDF_ALL_V3",
                new PdfJson().toJson(new ArrayList<>(Arrays.asList(new PdfFile3(book.getAbsolutePath()))))).commit();
    }

    @After
    public void resetStandIns() {
        // Undoes the static settings after the test as well, so a test class that runs later does
        // not inherit failing loads or early closes.
        AdsStandIn.failLoadsWith = -1;
        AdsStandIn.closeBeforeReward = false;
        BillingStandIn.reset();
    }

    /** Starts MainActivity from the launcher, keeping its controller to pause, resume and destroy it. */
    private static ActivityController<MainActivity> start() {
        // The restart must come before the activity is built, because the activity uses the app
        // singletons that restart rebuilds from the stored preferences.
        AppRestart.restart();
        // Granted before setup, so the activity's first creation already has storage access.
        Screen.grantStorage();
        // setup runs the activity through creation, start and resume; keeping the controller lets
        // tests pause, resume and destroy the same activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, PickersTest.launcher()).setup();
        // Runs the main-looper work queued at start, which includes the ad loads whose results the
        // tests then read from AdController.
        Screen.settle();
        return controller;
    }

    /** Taps the book's row in the library. */
    private static void tapBook(MainActivity activity) {
        // Takes the first shown view with the card id; with a single book in the library that is
        // its row.
        PickersTest.shown(activity.getWindow().getDecorView(), R.id.card, new ArrayList<>()).get(0).performClick();
    }

    private static boolean reading(MainActivity activity) {
        // The reader counts as open only when the reader view is current and the viewer holds a
        // file, which is the state the ad tests wait for after an interstitial.
        return activity.currentView == MainActivity.VIEW_READER && activity.pdfViewer.pdfFile != null;
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward and runs whatever falls due in that time, which is
        // how the tests reach the 30 s retry and the 5 s timeout without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void interstitialComesBeforeTheDocumentOpensAndClosingReturnsToTheLibrary() {
        MainActivity activity = start().get();
        // adMobHelper is the AdController whose fields (loaded ads, pending flags, listener) the
        // tests read directly.
        AdController ads = activity.adsManager.adMobHelper;
        assertNotNull(ads.interstitialAd);

        // The ad loaded at start is shown; the document opens when it is closed
        tapBook(activity);
        // Right after the tap the document is not open yet: the interstitial loaded at start is
        // shown first and the opening waits for its close.
        assertFalse(reading(activity));
        Screen.settleUntil("the document", () -> reading(activity));
        // Showing the ad uses it up, so the field is cleared and the next opening has no ad in
        // hand.
        assertNull(ads.interstitialAd);

        // Closing: no ad is left, so the library comes back at once
        activity.onBackPressed();
        Screen.settle();
        assertEquals(MainActivity.VIEW_LIBRARY, activity.currentView);
        // Closing clears both the viewer's file and the activity's current file.
        assertNull(activity.pdfViewer.pdfFile);
        assertNull(activity.currentFile);

        // The next opening loads an ad behind the loading view first
        tapBook(activity);
        // With no ad in hand the opening waits behind the loading view while a new interstitial
        // loads, and the view is hidden once the document is open.
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        Screen.settleUntil("the document", () -> reading(activity));
        assertEquals(View.GONE, activity.loadingView.getVisibility());
    }

    @Test
    public void failedInterstitialOpensAtOnceAndTheRetriedAdShowsOnClosing() {
        // Loads fail from the very start, so no interstitial is held when the book is tapped.
        AdsStandIn.failLoadsWith = 2;
        MainActivity activity = start().get();
        AdController ads = activity.adsManager.adMobHelper;
        assertNull(ads.interstitialAd);
        tapBook(activity);
        // Ten milliseconds suffice: with no ad and no load to wait for, the document opens without
        // the timeout.
        idle(10);
        assertTrue(reading(activity));
        assertEquals(View.GONE, activity.loadingView.getVisibility());

        // The network error is retried 30 s later; that ad is kept and shown when the document closes
        AdsStandIn.failLoadsWith = -1;
        // The retry fires only once the 30 s delay has passed, and now that loads succeed its ad
        // is kept for later.
        idle(30_000);
        assertNotNull(ads.interstitialAd);
        activity.onBackPressed();
        // Back does not close the document at once: the kept ad is shown first, and only the
        // settle below lets it run to its close and return to the library.
        assertTrue(reading(activity));
        Screen.settle();
        assertNull(ads.interstitialAd);
        assertEquals(MainActivity.VIEW_LIBRARY, activity.currentView);
        assertNull(activity.pdfViewer.pdfFile);
    }

    @Test
    public void adEventsWhilePausedAreReplayedOnResumeAndWithoutAnAdTheTimeoutOpens() {
        // Loads fail during start, so the tap below has to load an interstitial on demand.
        AdsStandIn.failLoadsWith = 3;
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // An ad that loads while the activity is paused is shown on resume, then the document opens
        AdsStandIn.failLoadsWith = -1;
        tapBook(activity);
        // Pausing before the looper runs the load makes the loaded event arrive while paused;
        // AdController then only records it as interstitialLoadedPending instead of showing the
        // ad.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.adsManager.adMobHelper.interstitialLoadedPending);
        assertFalse(reading(activity));
        // Resume replays the pending load: the ad is shown, and the document opens after it.
        controller.resume();
        Screen.settleUntil("the document", () -> reading(activity));
        assertEquals(View.GONE, activity.loadingView.getVisibility());

        // No ad comes: after 5 s the document opens anyway; the failure heard while paused changes nothing
        activity.onBackPressed();
        Screen.settle();
        // Failing loads again makes the next tap's interstitial fail, this time while the activity
        // is paused.
        AdsStandIn.failLoadsWith = 3;
        tapBook(activity);
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.adsManager.adMobHelper.interstitialFailedPending);
        // 4.9 s and then 0.2 s more place the opening between 4.9 s and 5.1 s after the tap, which
        // pins the 5 s timeout from both sides.
        idle(4_900);
        assertFalse(reading(activity));
        idle(200);
        assertTrue(reading(activity));
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        controller.resume();
        // Resume drops the pending failure and leaves the already opened document as it is.
        assertFalse(activity.adsManager.adMobHelper.interstitialFailedPending);
        assertTrue(reading(activity));
    }

    @Test
    public void bannerIsShownInItsContainerAndANativeAdIsKeptAfterStart() {
        MainActivity activity = start().get();
        AdController ads = activity.adsManager.adMobHelper;
        // Exactly one child: the banner view itself is what goes into the container.
        assertEquals(1, activity.adContainer.getChildCount());
        assertSame(ads.bannerAd, activity.adContainer.getChildAt(0));
        assertNotNull(ads.nativeAd);
        // nativeLoading false shows the native load has finished rather than still being on its
        // way.
        assertFalse(ads.nativeLoading);
    }

    @Test
    public void networkErrorsAreRetriedAfter30sABannerLoadedWhilePausedShowsOnResumeAndDestroyReleasesIt() {
        AdsStandIn.failLoadsWith = 2;
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        AdController ads = activity.adsManager.adMobHelper;
        // With loads failing at start, neither a banner is attached nor a native ad kept.
        assertEquals(0, activity.adContainer.getChildCount());
        assertNull(ads.nativeAd);

        AdsStandIn.failLoadsWith = -1;
        controller.pause();
        // Pausing detaches AdController's listener, so loads that end while paused are only marked
        // as pending.
        assertNull(ads.listener);
        idle(30_000);
        // The retried banner loads during the pause but is only held as pending, as the empty
        // container confirms, while the native ad is kept at once.
        assertTrue(ads.bannerPending);
        assertNotNull(ads.nativeAd);
        assertEquals(0, activity.adContainer.getChildCount());
        controller.resume();
        // Resume attaches the pending banner and clears the flag.
        assertSame(ads.bannerAd, activity.adContainer.getChildAt(0));
        assertFalse(ads.bannerPending);

        controller.pause().stop().destroy();
        // Destroying the activity releases the banner, the native ad and the listener.
        assertNull(ads.bannerAd);
        assertNull(ads.nativeAd);
        assertNull(ads.listener);
    }

    private static int adViews() {
        // A default of 0 also covers a counter never written, which the failure test checks
        // separately with contains.
        return AppRestart.prefs().getInt("PREF_AD_VIEW_COUNTER", 0);
    }

    @Test
    public void watchingARewardedAdRaisesTheViewCounterAndShowsIt() {
        MainActivity activity = start().get();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        // The ad loaded at start
        activity.findViewById(R.id.rewarded_button).performClick();
        Screen.settle();
        // Each watched ad raises the stored counter by one: 1 after the first press here, 2 after
        // the second.
        assertEquals(1, adViews());
        // The toast shows the new count, passed to the string resource as text.
        assertEquals(activity.getString(R.string.adViewCounter, "1"), ShadowToast.getTextOfLatestToast());
        // Then one loaded on demand
        activity.findViewById(R.id.rewarded_button).performClick();
        // The ad loaded at start was used by the first press, so the second waits behind the
        // loading view while one loads on demand.
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        Screen.settle();
        assertEquals(2, adViews());
        assertEquals(View.GONE, activity.loadingView.getVisibility());
    }

    @Test
    public void rewardedAdThatFailsOrNeverComesGivesNoReward() {
        AdsStandIn.failLoadsWith = 3;
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.rewarded_button).performClick();
        Screen.settle();
        // A load that fails while the activity is running ends the wait at once and hides the
        // loading view.
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        // The failure comes while paused: the 5 s timeout ends the wait
        activity.findViewById(R.id.rewarded_button).performClick();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // A failure heard while paused is only recorded as pending, so the loading view stays up.
        assertTrue(activity.adsManager.adMobHelper.rewardedFailedPending);
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        // 5.1 s passes the 5 s timeout, which hides the loading view even though the activity is
        // still paused.
        idle(5_100);
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        controller.resume();
        Screen.settle();
        assertEquals(0, adViews());
        // No reward was ever given, so the counter key was never written, not even as 0.
        assertFalse(AppRestart.prefs().contains("PREF_AD_VIEW_COUNTER"));

        // Closed before its reward: the wait ends without one, and nothing is left asked for
        AdsStandIn.failLoadsWith = -1;
        AdsStandIn.closeBeforeReward = true;
        activity.findViewById(R.id.rewarded_button).performClick();
        Screen.settle();
        assertEquals(0, adViews());
        // An ad closed before its reward leaves no rewarded type and no outstanding request
        // behind.
        assertEquals(RewardedType.NONE, activity.adsManager.rewardedType);
        assertFalse(activity.adsManager.adMobHelper.rewardedRequested);
    }

    /**
     * Registers every product the profile and pro screens show, with the price text they display.
     */
    private static void addProducts() {
        BillingStandIn.addProduct("tb_pro_sub_week", BillingClient.ProductType.SUBS, "$1.99");
        BillingStandIn.addProduct("tb_pro_sub_year", BillingClient.ProductType.SUBS, "$19.99");
        BillingStandIn.addProduct("tb_pro_one_time", BillingClient.ProductType.INAPP, "$29.99");
        for (String donation : new String[]{"donate_1_dollar", "donate_5_dollars", "donate_10_dollars", "donate_20_dollars"}) {
            // Donation prices are built from the digits in the id, for example "donate_5_dollars"
            // keeps "5" and gives "$5.00".
            BillingStandIn.addProduct(donation, BillingClient.ProductType.INAPP, "$" + donation.replaceAll("\\D", "") + ".00");
        }
    }

    /** A tap on a profile or pro button: a short press animation, then its action. */
    private static void press(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Settling lets the press animation end, so assertions right after press see the result of
        // the button's action.
        Screen.settle();
    }

    @Test
    public void everyPurchaseGoesToTheStoreWhichAnswersUnpaidSoNothingUnlocks() {
        // Products are added before start, so the prices are available when the profile opens.
        addProducts();
        MainActivity activity = start().get();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        assertEquals(MainActivity.VIEW_PROFILE, activity.currentView);
        assertEquals("$1.99", activity.priceViews.get("tb_pro_sub_week").getText().toString());
        // The shown prices are the ones registered, "$20.00" coming from "donate_20_dollars".
        assertEquals("$20.00", activity.priceViews.get("donate_20_dollars").getText().toString());
        press(activity, R.id.profile_pro_button);
        assertEquals(MainActivity.VIEW_PRO, activity.currentView);

        // setPaid is never called in this test, and the assertions below check that none of these
        // purchase flows is counted.
        for (int button : new int[]{R.id.pro_week_button, R.id.donate_1_button, R.id.donate_5_button,
                R.id.donate_10_button, R.id.donate_20_button}) {
            press(activity, button);
        }
        assertTrue(AppHelper.getInstance().getBoughtProducts().isEmpty());
        // Not even a donation counter is written for an unpaid donation.
        assertFalse(AppRestart.prefs().contains("PREF_DONATE_5_DOLLARS_COUNT"));
        assertEquals(text(R.string.pro_inactive), activity.proStatusText.getText().toString());
        assertFalse(activity.adsManager.adBlocked);
        // The banner stays, since Pro never became active.
        assertEquals(1, activity.adContainer.getChildCount());
        assertFalse(AppRestart.prefs().contains("PREF_DEBUG_PRO"));
    }

    @Test
    public void paidStoreStoresTheSubscriptionItsUpgradeAndProThenAdsStop() {
        addProducts();
        MainActivity activity = start().get();
        AdController ads = activity.adsManager.adMobHelper;
        // Paying is switched on after start, so the launch itself ran with ads and only the
        // purchases below are paid.
        BillingStandIn.setPaid(true);
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        press(activity, R.id.profile_pro_button);

        // Week subscription: stored, ads stop, the Pro state shows
        press(activity, R.id.pro_week_button);
        assertEquals(Arrays.asList("tb_pro_sub_week"), AppHelper.getInstance().getBoughtProducts());
        assertEquals(MainActivity.VIEW_PROFILE, activity.currentView);
        assertEquals(text(R.string.pro_active), activity.proStatusText.getText().toString());
        // A paid week subscription removes the banner and blocks ads at once, without a restart.
        assertEquals(0, activity.adContainer.getChildCount());
        assertTrue(activity.adsManager.adBlocked);
        // No ads for Pro: the document opens without the waiting interstitial, no rewarded ad is offered
        activity.findViewById(R.id.rewarded_button).performClick();
        assertEquals(text(R.string.proNoAdsToWatch), ShadowToast.getTextOfLatestToast());
        // Leaves the profile for the library, so the book row can be tapped.
        activity.goBack(false);
        tapBook(activity);
        // Ten milliseconds suffice, since with ads blocked the opening waits for no interstitial.
        idle(10);
        assertTrue(reading(activity));
        activity.onBackPressed();
        Screen.settle();

        // Week upgraded to year; with the year the choice dialog offers Pro for good (MenuActionListener 12)
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        press(activity, R.id.profile_pro_button);
        press(activity, R.id.pro_week_button);
        // A second press on the week button while the week subscription is held ends with the year
        // subscription bought.
        assertTrue(AppHelper.getInstance().getBoughtProducts().contains("tb_pro_sub_year"));
        press(activity, R.id.pro_week_button);
        // With the year subscription, the press opens the choice dialog, whose positive button
        // buys Pro for good and closes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        Screen.settle();
        assertTrue(AppHelper.getInstance().getBoughtProducts().contains("tb_pro_one_time"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A donation is counted
        press(activity, R.id.profile_pro_button);
        press(activity, R.id.donate_5_button);
        // Each paid donation raises its own counter by one, keyed by the donation.
        assertEquals(1, AppRestart.prefs().getInt("PREF_DONATE_5_DOLLARS_COUNT", 0));
        assertEquals(text(R.string.donation_thanks), ShadowToast.getTextOfLatestToast());

        // The next start shows no banner
        MainActivity next = start().get();
        assertEquals(0, next.adContainer.getChildCount());
        assertNull(next.adsManager.adMobHelper.bannerAd);
        // Pro comes from the stored purchases, not from the debug flag.
        assertFalse(AppRestart.prefs().contains("PREF_DEBUG_PRO"));
    }
}
