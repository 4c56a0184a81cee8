/*
 * Drives Google Mobile Ads for MainActivity by starting the SDK, loading banner, interstitial,
 * rewarded and native ads, and showing the full-screen ones. Each load is gated in the same order.
 * The activity must still be reachable through a weak reference, the controller must not be
 * destroyed, and the SDK must be initialized, or else a pending flag records the request. A
 * loading flag or an ad already held then stops duplicate requests. Callback objects and retry
 * runnables receive this controller and use its fields, and onDestroy clears the flags and ads and
 * removes queued retries from the main handler.
 */
package ru.quavilio.simplepdfreader.ads

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.Gravity
import android.webkit.WebView
import android.widget.LinearLayout
import app.eventlog.model.LogEntry
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardedAd
import ru.quavilio.simplepdfreader.Injector
import java.lang.ref.WeakReference
import ru.quavilio.simplepdfreader.activity.MainActivity

class AdController(activity: MainActivity) {

    companion object {

        const val STATE_IDLE = 0

        /**
         * From Android P on, gives WebView a data directory suffix when the current process name
         * differs from the package name. Any exception is logged instead of thrown.
         */
        @JvmStatic
        fun setWebViewDataDirectorySuffix(activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    var processName: String? = null
                    // Finds this process's name by matching its pid among the running app
                    // processes.
                    for (processInfo in activityManager.runningAppProcesses) {
                        if (processInfo.pid == Process.myPid()) {
                            processName = processInfo.processName
                            break
                        }
                    }
                    if (activity.packageName != processName) {
                        WebView.setDataDirectorySuffix(processName + ".webview")
                    }
                } catch (e: Exception) {
                    logEvent(e.message!!)
                }
            }
        }

        /**
         * Adds a LogEntry only when the injector's store is enabled, holding the logs' lock while
         * adding.
         */
        @JvmStatic
        fun logEvent(event: String) {
            val injector: Injector.LogStore = Injector.instance.get()
            if (injector.enabled) {
                synchronized(injector.logs) {
                    val entry = LogEntry(event)
                    injector.logs.add(entry)
                }
            }
        }
    }

    /**
     * Held weakly so the controller does not keep the activity alive, and every load and show
     * returns early once it is cleared.
     */
    @JvmField
    val activityRef: WeakReference<MainActivity>

    @JvmField
    var bannerAd: AdView? = null
    @JvmField
    var interstitialAd: InterstitialAd? = null
    @JvmField
    var rewardedAd: RewardedAd? = null
    @JvmField
    var nativeAd: com.google.android.gms.ads.nativead.NativeAd? = null

    /**
     * Set when a request is issued, and while it is true the matching load returns early;
     * onDestroy resets all of these.
     */
    @JvmField
    var bannerLoading = false
    @JvmField
    var interstitialLoading = false
    @JvmField
    var rewardedLoading = false
    @JvmField
    var nativeLoading = false

    var bannerEnabled = false
    var interstitialEnabled = false
    var rewardedEnabled = false
    var nativeEnabled = false

    var bannerHidden = false
    var nativeHidden = false

    /**
     * Set by a load made while sdkInitialized is false, and that load then returns without sending
     * a request.
     */
    @JvmField
    var pendingBannerLoad = false
    @JvmField
    var pendingInterstitialLoad = false
    @JvmField
    var pendingRewardedLoad = false
    @JvmField
    var pendingNativeLoad = false

    @JvmField
    var sdkInitialized = false
    @JvmField
    var adsPaused = false
    @JvmField
    var destroyed = false
    var consentPending = false
    @JvmField
    var rewardedRequested = false

    /**
     * The manager's listener; null while the activity is paused, when the events below are parked
     * in their flags and replayed on resume.
     */
    @JvmField
    var listener: AdsManagerListener? = null

    /** A banner loaded while no listener was attached; it is put in its container on resume. */
    @JvmField
    var bannerPending = false
    @JvmField
    var interstitialLoadedPending = false
    @JvmField
    var interstitialFailedPending = false
    @JvmField
    var interstitialClosedPending = false
    @JvmField
    var rewardedLoadedPending = false
    @JvmField
    var rewardedFailedPending = false
    @JvmField
    var rewardEarnedPending = false
    @JvmField
    var nativeLoadedPending = false

    /**
     * Main-looper handler that runs the retry runnables, which onDestroy removes from it.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    val adRequest: AdRequest = AdRequest.Builder().build()

    val rewardedLoadListener = RewardedLoadCallback(this)
    val interstitialLoadListener = InterstitialLoadCallback(this)
    @JvmField
    val bannerListener = AdEventListener(this, 1)

    /**
     * Runnables keyed by action codes 0 to 3, and of these only retryInitTask is posted here,
     * after a failed initialization.
     */
    @JvmField
    val retryBannerTask = AdActionRunnable(this, 0)
    @JvmField
    val retryInterstitialTask = AdActionRunnable(this, 1)
    @JvmField
    val retryNativeTask = AdActionRunnable(this, 2)
    val retryInitTask = AdActionRunnable(this, 3)


    /**
     * Marks the controller destroyed before releasing ads, so later loads return early, except a
     * rewarded load called with requested set to true.
     */
    public fun onDestroy() {
        logEvent("AdMob onDestroy")
        destroyed = true
        interstitialLoading = false
        rewardedLoading = false
        bannerLoading = false
        rewardedRequested = false
        nativeLoading = false

        // The banner view is paused, destroyed and emptied, the interstitial and rewarded ads are
        // only dropped, and the native ad is destroyed.
        bannerAd?.let {
            it.pause()
            it.destroy()
            it.removeAllViews()
            bannerAd = null
        }
        interstitialAd?.let { interstitialAd = null }
        rewardedAd?.let { rewardedAd = null }
        nativeAd?.let { it.destroy(); nativeAd = null }

        // Removes all four retry runnables so none of them fires after teardown.
        mainHandler.removeCallbacks(retryBannerTask)
        mainHandler.removeCallbacks(retryInterstitialTask)
        mainHandler.removeCallbacks(retryNativeTask)
        mainHandler.removeCallbacks(retryInitTask)
    }

    /**
     * Starts the SDK with MobileAdsInitListener and sets an empty test device list. If either call
     * throws, sdkInitialized is set false and retryInitTask is posted to run after 3000 ms.
     */
    public fun initializeMobileAds(activity: Activity) {
        try {
            val initListener = MobileAdsInitListener(this)
            MobileAds.initialize(activity, initListener)

            val testDeviceIds = ArrayList<String>()
            val requestConfiguration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
            MobileAds.setRequestConfiguration(requestConfiguration)
        } catch (e: Exception) {
            sdkInitialized = false
            logEvent("AdMob MobileAds not initialized | error: " + e.message)
            mainHandler.postDelayed(retryInitTask, 3000L)
        }
    }

    /**
     * Starts the SDK and asks for every ad kind; loads asked for before the SDK is ready run once
     * it reports ready.
     */
    public fun prepareAds(activity: Activity) {
        // Initialization comes first, and any of the loads that follow records a pending flag if
        // sdkInitialized is not yet true.
        initializeMobileAds(activity)
        loadBanner()
        loadInterstitial()
        loadRewarded(false)
        loadNative()
    }

    public fun loadBanner() {
        val activity = activityRef.get() ?: return
        if (destroyed) return
        if (!sdkInitialized) { pendingBannerLoad = true; return }
        // Unlike the other kinds, an existing banner does not block a new load and is destroyed
        // and replaced below.
        if (bannerLoading) return

        bannerHidden = false

        bannerAd?.let {
            it.destroy()
            it.removeAllViews()
            bannerAd = null
        }

        val adView = AdView(activity)
        bannerAd = adView
        // Width in dp from the whole display's pixels and density, so 1080 px at density 2.75
        // gives 392.
        val displayMetrics = Resources.getSystem().displayMetrics
        val adaptiveAdSize =
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity,
                (displayMetrics.widthPixels / displayMetrics.density).toInt()
            )

        adView.setAdSize(adaptiveAdSize)
        adView.adUnitId = "YOUR_BANNER_AD_UNIT_ID"
        adView.adListener = bannerListener

        // Keeps focus from moving into the ad view's children.
        adView.descendantFocusability = android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS

        val bannerParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        bannerParams.gravity = Gravity.CENTER
        adView.layoutParams = bannerParams

        logEvent("AdMob Banner loading")
        adView.loadAd(adRequest)
        // Set after loadAd is called, whereas the interstitial, native and rewarded loads set
        // their flag before requesting.
        bannerLoading = true
    }

    public fun loadInterstitial() {
        val activity = activityRef.get() ?: return
        if (destroyed) return
        if (!sdkInitialized) { pendingInterstitialLoad = true; return }
        // An interstitial that is still held also blocks a new load.
        if (interstitialLoading || interstitialAd != null) return
        logEvent("AdMob Interstitial loading")
        interstitialLoading = true

        InterstitialAd.load(
            activity,
            "YOUR_INTERSTITIAL_AD_UNIT_ID",
            adRequest,
            interstitialLoadListener
        )
    }

    public fun loadNative() {
        val activity = activityRef.get() ?: return
        if (destroyed) return
        if (!sdkInitialized) { pendingNativeLoad = true; return }
        if (nativeLoading || nativeAd != null) return
        logEvent("AdMob Native loading")
        nativeLoading = true

        val videoOptions = VideoOptions.Builder().build()
        val nativeAdOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()
        // A new NativeAndRewardListener and an AdEventListener with code 0 are built for each
        // load, whereas the banner reuses bannerListener.
        AdLoader.Builder(activity, "YOUR_NATIVE_AD_UNIT_ID")
            .forNativeAd(NativeAndRewardListener(this))
            .withAdListener(AdEventListener(this, 0))
            .withNativeAdOptions(nativeAdOptions)
            .build().loadAd(adRequest)
    }

    public fun loadRewarded(requested: Boolean) {
        val activity = activityRef.get() ?: return
        // Stored before the remaining checks, so even a call that skips loading overwrites the
        // previous value.
        rewardedRequested = requested
        // With requested true the load goes on after destroy, but with false, as prepareAds
        // passes, it stops.
        if (!requested && destroyed) return
        if (!sdkInitialized) { pendingRewardedLoad = true; return }
        if (rewardedLoading || rewardedAd != null) return
        logEvent("AdMob Rewarded loading")
        rewardedLoading = true

        RewardedAd.load(
            activity,
            "YOUR_REWARDED_AD_UNIT_ID",
            adRequest,
            rewardedLoadListener
        )
    }

    public fun showInterstitial() {
        val activity = activityRef.get() ?: return
        val ad = interstitialAd ?: return
        if (destroyed) return
        logEvent("AdMob Interstitial showed")
        ad.show(activity)
    }

    public fun showRewarded() {
        val activity = activityRef.get() ?: return
        val ad = rewardedAd ?: return
        // After destroy, a rewarded ad is shown only when rewardedRequested was set.
        if (!rewardedRequested && destroyed) return
        logEvent("AdMob Rewarded showed")
        // NativeAndRewardListener serves as the reward listener here and as the native ad listener
        // in loadNative.
        ad.show(activity, NativeAndRewardListener(this))
    }

    init {
        // The last field to be set, since the callback objects above already received this
        // controller before it is assigned.
        activityRef = WeakReference(activity)
    }
}
