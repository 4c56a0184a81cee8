/*
 * Runs one of several deferred UI steps against the main activity, and the kind given at
 * construction picks which step. Kind 3 tears down and pauses the banner ads, and kind values
 * outside 0 to 3 restore the ad flags. Kind 1 reselects a saved tab, and kinds 0 and 2 show
 * toasts. Kinds 2, 3 and the default return early once the activity is finishing, while kinds 0
 * and 1 do not check.
 */
package app.listeners;

import android.content.SharedPreferences;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.material.tabs.TabLayout;

import ru.quavilio.simplepdfreader.ads.AdController;
import app.common.PrefKeys;
import app.core.AppHelper;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.ads.AdsManager;

public final class DelayedAction implements Runnable {
    /**
     * Selects the branch in run(); any value other than 0 to 3 takes the default branch.
     */
    public final int kind;
    public final MainActivity activity;

    public DelayedAction(MainActivity mainActivity, int n) {
        this.kind = n;
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        int n;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            default: {
                n = MainActivity.DEFAULT_CONST;
                if (mainActivity.isFinishing()) return;
                mainActivity.refreshToolbar();
                mainActivity.refreshMenu();
                AdsManager adsManager = mainActivity.adsManager;
                // Clears the pause flag on both the manager and its AdMob helper, and the helper's
                // teardown, undoing case 3.
                adsManager.adBlocked = false;
                adsManager.adMobHelper.adsPaused = false;
                adsManager.adMobHelper.destroyed = false;
                return;
            }
            case 3: {
                n = MainActivity.DEFAULT_CONST;
                if (mainActivity.isFinishing()) return;
                mainActivity.refreshToolbar();
                mainActivity.refreshMenu();
                // View 4 is left through goBack(false) before the ads are taken down.
                if (mainActivity.currentView == 4) {
                    mainActivity.goBack(false);
                }
                // With ads removed the banner teardown is skipped, but the two flags below are set
                // either way.
                if (!mainActivity.adsRemoved) {
                    AdsManager adsManager = mainActivity.adsManager;
                    MainUiActions bannerContainer = adsManager.activityHolder;
                    MainActivity containerActivity = bannerContainer.activity;
                    // The ad container is emptied only while its activity is alive; adLayout is
                    // emptied regardless.
                    if (!containerActivity.isFinishing()) {
                        containerActivity.adContainer.removeAllViews();
                    }
                    bannerContainer.activity.adLayout.removeAllViews();
                    AdController adMobHelper = adsManager.adMobHelper;
                    // The helper's listener is detached before the banner is paused and destroyed,
                    // and the log line is written only when a listener was set.
                    if (adMobHelper.listener != null) {
                        AdController.logEvent("AdMob Helper listener detached");
                        adMobHelper.listener = null;
                    }
                    AdController.logEvent("AdMob onPause");
                    BaseAdView adView = adMobHelper.bannerAd;
                    if (adView != null) {
                        adView.pause();
                    }
                    adMobHelper.onDestroy();
                }
                AdsManager adsManager = mainActivity.adsManager;
                adsManager.adBlocked = true;
                adsManager.adMobHelper.adsPaused = true;
                return;
            }
            case 2: {
                n = MainActivity.DEFAULT_CONST;
                if (mainActivity.isFinishing()) return;
                PrefKeys.showToast(mainActivity, R.string.delayed_message, 1);
                return;
            }
            case 1: {
                // Reads the saved tab index, or 1 when none is stored. getTabAt gives null for an
                // index outside the tabs, so a saved 5 with three tabs changes no tab, but the key
                // is still removed below.
                TabLayout.Tab tab = mainActivity.tabLayout.getTabAt(((SharedPreferences) AppHelper.getInstance().wrapped).getInt("PREF_CURRENT_LIST", 1));
                if (tab != null) {
                    TabLayout parent = tab.parent;
                    if (parent == null) {
                        throw new IllegalArgumentException("Tab not attached to a TabLayout");
                    }
                    parent.selectTab(tab, true);
                }
                // Removing the key makes the restore one-shot: a later run without a new save
                // falls back to index 1.
                AppHelper.getInstance().removePreference("PREF_CURRENT_LIST");
                return;
            }
            // Kind 0 falls out of the switch to the toast below, without the finishing check that
            // kind 2 makes.
            case 0: 
        }
        n = MainActivity.DEFAULT_CONST;
        PrefKeys.showToast(mainActivity, R.string.delete_not_removed, 1);
    }
}
