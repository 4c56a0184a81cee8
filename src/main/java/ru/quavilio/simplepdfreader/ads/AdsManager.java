/*
 * Puts interstitial and rewarded ads in front of document actions, and replays ad events that
 * arrived while the host was paused. The show methods first record the requested type. They then
 * either skip straight to the follow-up action, show an ad the helper already holds, or load one
 * behind the loading view with a 5000 ms timeout posted on the main-thread handler. The helper's
 * listener field points at this manager's listener only while attached: onPause and onDestroy
 * clear it, and onResume sets it again before replaying the helper's pending flags. The finish
 * methods run the action for the stored type and then reset that type to NONE.
 */
package ru.quavilio.simplepdfreader.ads;

import app.tasks.TaskResultMessage;

import app.util.FileUtils;

import app.listeners.DelayedAction;
import app.listeners.MainUiActions;

import app.core.AppHelper;

import app.common.PrefKeys;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.DefaultLifecycleObserver;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;

/**
 * The lifecycle callbacks drive the helper: onCreate prepares ads, onResume and onPause resume or
 * pause the banner and attach or detach the listener, and onDestroy also cancels both timeout
 * tasks.
 */
public class AdsManager implements DefaultLifecycleObserver {

    public final AdController adMobHelper; // Helper для AdMob

    /**
     * Main-looper handler that carries the timeout tasks; removeCallbacks on it cancels a pending
     * timeout when a failure is replayed or the owner is destroyed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final MainUiActions activityHolder;

    public boolean adBlocked = false; // Флаг блокировки рекламы

    /**
     * While true, showInterstitial goes straight to the follow-up action, and the CLOSE_DOC path
     * does not reload the banner.
     */
    public boolean adShowing = false; // Флаг, чтоб блочить повторное показывание

    /**
     * Written on every showInterstitial call and read once by onInterstitialFinished, which resets
     * it to NONE. A finish call with NONE stored matches no branch and does nothing.
     */
    public @InterstitialType
    int interstitialType = InterstitialType.NONE; // Интерстициал, который пытаемся показать

    /**
     * Only AD_VIEW_COUNTER makes onRewardedFinished update the counter; the value is reset to NONE
     * after every finish call.
     */
    public @RewardedType
    int rewardedType = RewardedType.NONE; // Ревард, который пытаемся показать

    /**
     * A single listener instance handed to the helper; onResume reaches this manager back through
     * its target field.
     */
    public final AdsManagerListener listener = new AdsManagerListener(this);

    /**
     * The interstitial and rewarded timeouts are separate task instances, so each can be removed
     * from the handler without touching the other.
     */
    public final AdsManagerTask interstitialTimeout = new AdsManagerTask(this, 0);

    public final AdsManagerTask rewardedTimeout = new AdsManagerTask(this, 1);

    /**
     * Builds the helper from the activity and attaches the listener only if the helper has none
     * yet.
     */
    public AdsManager(MainActivity activity, MainUiActions activityHolder) {
        this.activityHolder = activityHolder;
        adMobHelper = new AdController(activity);
        if (adMobHelper.listener == null) {
            AdController.logEvent("AdMob Helper listener attached");
            adMobHelper.listener = listener;
        }
    }

    /** Этот метод - физически показывает рекламу, если она есть в памяти */
    @Override
    public final void onResume(@NonNull LifecycleOwner owner) {
        // Pause and destroy set the helper listener to null, so it is attached again here before the
        // pending events are replayed.
        AdController helper = adMobHelper;
        if (helper.listener == null) {
            AdController.logEvent("AdMob Helper listener attached");
            helper.listener = listener;
        }
        AdController.logEvent("AdMob onResume");
        // The banner paused in onPause is resumed, and its ad listener is set again.
        BaseAdView adView = helper.bannerAd;
        if (adView != null) {
            adView.resume();
            helper.bannerAd.setAdListener(helper.bannerListener);
        }
        AdsManagerListener helperListener = helper.listener;
        if (helperListener != null) {
            AdView bannerView = helper.bannerAd;
            // A banner marked pending while the listener was away is placed now. The container is
            // emptied first so it holds only this banner, and each step is skipped if the activity
            // is finishing.
            if (bannerView != null && helper.bannerPending) {
                AdsManager manager = helperListener.target;
                MainActivity activity = manager.activityHolder.activity;
                if (!activity.isFinishing()) {
                    activity.adContainer.removeAllViews();
                }
                MainActivity bannerActivity = manager.activityHolder.activity;
                if (!bannerActivity.isFinishing()) {
                    bannerActivity.adContainer.addView(bannerView);
                }
                AdController.logEvent("AdMob AdMob Banner showed");
                helper.bannerPending = false;
            }
            // Each pending flag replays one deferred event and is then cleared, so it fires once.
            // The order is banner, interstitial closed, failed, loaded, then reward earned,
            // rewarded failed, loaded.
            if (helper.interstitialClosedPending) {
                helper.listener.target.onInterstitialFinished();
                helper.interstitialClosedPending = false;
            }
            // A deferred interstitial failure cancels its timeout, hides the loading view and
            // still runs the follow-up action, so the menu action the user asked for is not lost.
            if (helper.interstitialFailedPending) {
                AdsManager manager = helper.listener.target;
                manager.handler.removeCallbacks(manager.interstitialTimeout);
                manager.activityHolder.hideLoading();
                manager.onInterstitialFinished();
                helper.interstitialFailedPending = false;
            }
            if (helper.interstitialLoadedPending) {
                helper.listener.onInterstitialLoaded();
                helper.interstitialLoadedPending = false;
            }
            // A reward earned while away finishes with showMessage true, which bumps the view
            // counter. A deferred failure below finishes with false, so the count stays the same.
            if (helper.rewardEarnedPending) {
                helper.listener.target.onRewardedFinished(true);
                helper.rewardEarnedPending = false;
            }
            if (helper.rewardedFailedPending) {
                AdsManager manager = helper.listener.target;
                manager.handler.removeCallbacks(manager.rewardedTimeout);
                manager.activityHolder.hideLoading();
                manager.onRewardedFinished(false);
                helper.rewardedFailedPending = false;
            }
            if (helper.rewardedLoadedPending) {
                helper.listener.onRewardedLoaded();
                helper.rewardedLoadedPending = false;
            }
        }
    }

    /**
     * Pauses the banner, detaches the listener, lets the helper release its ads, and removes both
     * timeouts so neither runs after the owner is gone.
     */
    @Override
    public final void onDestroy(@NonNull LifecycleOwner owner) {
        AdController helper = adMobHelper;
        AdController.logEvent("AdMob onPause");
        BaseAdView adView = helper.bannerAd;
        if (adView != null) {
            adView.pause();
        }
        if (helper.listener != null) {
            AdController.logEvent("AdMob Helper listener detached");
            helper.listener = null;
        }
        helper.onDestroy();
        handler.removeCallbacks(interstitialTimeout);
        handler.removeCallbacks(rewardedTimeout);
    }

    @Override
    public final void onCreate(@NonNull LifecycleOwner owner) {
        AdController helper = adMobHelper;
        AdController.logEvent("AdMob onCreate");
        // Ad setup runs only while the helper's activity reference still resolves. The WebView
        // data directory suffix is set before prepareAds.
        Activity activity = helper.activityRef.get();
        if (activity != null) {
            AdController.setWebViewDataDirectorySuffix(activity);
            helper.prepareAds(activity);
        }
    }

    /**
     * After this the helper has no listener, so onResume has to attach one again before replaying
     * pending flags.
     */
    @Override
    public final void onPause(@NonNull LifecycleOwner owner) {
        AdController helper = adMobHelper;
        AdController.logEvent("AdMob onPause");
        BaseAdView adView = helper.bannerAd;
        if (adView != null) {
            adView.pause();
        }
        if (helper.listener != null) {
            AdController.logEvent("AdMob Helper listener detached");
            helper.listener = null;
        }
    }

    @Override
    public final void onStart(@NonNull LifecycleOwner owner) {
    }

    @Override
    public final void onStop(@NonNull LifecycleOwner owner) {
    }

    /** Показываем интерстициал указанного типа */
    public final void showInterstitial(@InterstitialType int type, boolean showLoadOnly) {
        // The type is stored before any early return, because every path here ends in
        // onInterstitialFinished, which needs it to choose the action.
        interstitialType = type;
        // Если идёт показ рекламы или реклама отключена - переходим к дальнейшему действию
        if (adShowing || adBlocked || FileUtils.hasProAccess() || FileUtils.isAdsRemoved()) {
            onInterstitialFinished();
            return;
        }
        // Если в памяти сохранена старая реклама - показуем
        if (adMobHelper.activityRef.get() != null && adMobHelper.interstitialAd != null) {
            adMobHelper.showInterstitial();
        } else {
            // Иначе - грузим
            if (showLoadOnly) {
                // Если требуется - показываем прогресс
                MainActivity activity = activityHolder.activity;
                if (!activity.isFinishing()) activity.loadingView.setVisibility(View.VISIBLE); // Показываем прогресс
                adMobHelper.loadInterstitial();
                // Запускаем таймаут ожидания рекламы. По факту - он вернёт в обычное состояние
                handler.postDelayed(interstitialTimeout, 5000L);
            } else {
                // Иначе - переходим к дальнейшему действию
                onInterstitialFinished();
            }
        }
    }

    /** Метод, вызываемый после того, как отработала реклама. Здесь происходит действие меню */
    public final void onInterstitialFinished() {
        // The action is read once up front; interstitialType is reset at the end even when the
        // activity is finishing and no action runs.
        @InterstitialType int action = interstitialType;
        MainActivity activity = activityHolder.activity;
        if (!activity.isFinishing()) {
            // OPEN_DOC closes the current document, if there is one, before calling openDocument
            // with null.
            if (action == InterstitialType.OPEN_DOC) {
                if (activity.currentFile != null) {
                    activity.closeDocument();
                    activity.openDocument(null);
                }
            } else if (action == InterstitialType.CLOSE_DOC) {
                // Opened from an intent: the document is reloaded, the banner container emptied,
                // and a new banner loaded unless an ad is showing or ads are blocked.
                if (activity.isFromIntent) {
                    activity.isFromIntent = false;
                    activity.reloadDocument();
                    AdsManager adsManager = activity.adsManager;
                    MainActivity bannerActivity = adsManager.activityHolder.activity;
                    if (!bannerActivity.isFinishing()) {
                        bannerActivity.adContainer.removeAllViews();
                    }
                    if (!adsManager.adShowing && !adsManager.adBlocked) {
                        adsManager.adMobHelper.loadBanner();
                    }
                } else {
                    // Branches are tried in order: a pending permission check, then a file from
                    // the recent list, then storage permission, and otherwise the default view.
                    if (activity.checkPermission) {
                        activity.checkPermission = false;
                        activity.reloadDocument();
                    } else if (activity.isFromRecent) {
                        activity.closeDocument();
                        // Switches to the folder view before opening the file from the recent list.
                        activity.currentView = MainActivity.VIEW_FOLDER;
                        activity.updateViews();
                        activity.openFile(activity.currentFile);
                        activity.isFromRecent = false;
                    } else if (activity.hasStoragePermission) {
                        activity.checkStorage();
                    } else {
                        activity.openDefault();
                    }
                }
                // Every CLOSE_DOC branch ends here. The viewer state is saved before currentFile
                // is cleared and the viewer's document closed, so the save still sees the open
                // document.
                AppHelper.getInstance().removePreference("LAST_OPEN_FILEPATH");
                activity.pdfViewer.saveState();
                activity.currentFile = null;
                activity.pdfViewer.closeDocument();
                // The window returns to the system brightness when the document is closed.
                FileUtils.setScreenBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
                // The delayed action is posted to the view pager only when a current-list
                // preference exists, so it runs later on the UI thread.
                if (((SharedPreferences) AppHelper.getInstance().wrapped).contains("PREF_CURRENT_LIST")) {
                    activity.viewPager.post(new DelayedAction(activity, 1));
                }
            }
        }
        interstitialType = InterstitialType.NONE;
    }

    // Реклама с вознаграждением

    /** Показываем рекламу с вознаграждением */
    public final void showRewarded() {
        // Rewarded ads have a single purpose here, so the type is always AD_VIEW_COUNTER.
        rewardedType = RewardedType.AD_VIEW_COUNTER;
        if (FileUtils.isAdsRemoved()) {
            onRewardedFinished(false);
        } else if (FileUtils.hasProAccess()) {
            MainActivity activity = activityHolder.activity;
            if (!activity.isFinishing()) PrefKeys.showToast(activity, R.string.proNoAdsToWatch, Toast.LENGTH_LONG);
        } else {
            // Если в памяти сохранена старая реклама - показуем
            if (adMobHelper.activityRef.get() != null && adMobHelper.rewardedAd != null) {
                adMobHelper.showRewarded();
            } else {
                // Иначе - грузим
                MainActivity activity = activityHolder.activity;
                if (!activity.isFinishing()) activity.loadingView.setVisibility(View.VISIBLE); // Показываем прогресс
                adMobHelper.loadRewarded(true);
                // Запускаем таймаут ожидания рекламы. По факту - он вернёт в обычное состояние
                handler.postDelayed(rewardedTimeout, 5000L);
            }
        }
    }

    /** Метод, вызываемый после того, как отработала реклама. Здесь происходит действие меню */
    public final void onRewardedFinished(boolean showMessage) {
        @RewardedType int action = rewardedType;
        Activity activity = activityHolder.activity;
        // The counter changes only when the activity is alive, the type is AD_VIEW_COUNTER and
        // showMessage is true.
        if (!activity.isFinishing() && action == RewardedType.AD_VIEW_COUNTER) {
            if (showMessage) {
                // The counter defaults to 0. For example, a stored 4 becomes 5, which is saved,
                // and "5" is posted as a message 500 ms later on the main looper.
                int ad_count = ((SharedPreferences) AppHelper.getInstance().wrapped).getInt("PREF_AD_VIEW_COUNTER", 0) + 1;
                AppHelper.getInstance().saveInt(ad_count, "PREF_AD_VIEW_COUNTER");
                final String text = String.valueOf(ad_count);
                (new Handler(Looper.getMainLooper())).postDelayed(
                        new TaskResultMessage(activity, 2, text), 500L);
            }
        }
        rewardedType = RewardedType.NONE;
    }

}
