/*
 * Completion listener for ads SDK initialization. It marks the controller initialized and then
 * replays each load that was flagged pending, in the order banner, interstitial, rewarded, native,
 * clearing each flag after its load call.
 */
package ru.quavilio.simplepdfreader.ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAdsInitListener implements OnInitializationCompleteListener {
	public final AdController adState;

	public MobileAdsInitListener(AdController adState) {
		this.adState = adState;
	}

	@Override
	public final void onInitializationComplete(InitializationStatus status) {
		AdController ctrl = this.adState;
		// Set before the replays, so anything started here sees the SDK as initialized;
		// AdActionRunnable's default case also checks this flag.
		ctrl.sdkInitialized = true;
		AdController.logEvent("AdMob MobileAds initialized");
		// run the loads that were requested before initialization finished
		if (ctrl.pendingBannerLoad) {
			ctrl.loadBanner();
			ctrl.pendingBannerLoad = false;
		}

		if (ctrl.pendingInterstitialLoad) {
			ctrl.loadInterstitial();
			ctrl.pendingInterstitialLoad = false;
		}

		if (ctrl.pendingRewardedLoad) {
			ctrl.loadRewarded(false);
			ctrl.pendingRewardedLoad = false;
		}

		if (ctrl.pendingNativeLoad) {
			ctrl.loadNative();
			ctrl.pendingNativeLoad = false;
		}

	}
}
