/*
 * Receives banner and native ad events from the ads SDK and copies their results into the shared
 * AdController, with the type chosen at construction. Load failures clear the in-flight flag, and
 * on a network error they post the matching retry task on the controller's main handler. A loaded
 * banner goes straight into the activity's ad container when a listener is attached; otherwise it
 * is marked pending.
 */
package ru.quavilio.simplepdfreader.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import ru.quavilio.simplepdfreader.activity.MainActivity;

public final class AdEventListener extends AdListener {
	// 0 = native ad, otherwise banner
	public final int type;
	public final AdController adState;

	public AdEventListener(AdController adState, int type) {
		super();
		this.type = type;
		this.adState = adState;
	}

	@Override
	public final void onAdClicked() {
		switch (this.type) {
			case 0:
				super.onAdClicked();
				AdController.logEvent("AdMob Native clicked");
				break;
			default:
				super.onAdClicked();
				AdController.logEvent("AdMob AdMob Banner clicked");
		}

	}

	@Override
	public final void onAdFailedToLoad(LoadAdError error) {
		AdController ctrl;
		switch (this.type) {
			case 0:
				super.onAdFailedToLoad(error);
				ctrl = this.adState;
				// Clears the in-flight flag and drops the held native ad, so the controller holds
				// no ad after a failure.
				ctrl.nativeLoading = false;
				AdController.logEvent("AdMob Native failed to load, error - " + error.getMessage());
				ctrl.nativeAd = null;
				// network error: retry in 30 seconds
				if (error.getCode() == AdRequest.ERROR_CODE_NETWORK_ERROR) {
					// Only network errors are retried, after 30000 ms; every other error code
					// leaves the ad unloaded until something else requests it.
					ctrl.mainHandler.postDelayed(ctrl.retryNativeTask, 30000L);
				}
				break;
			default:
				super.onAdFailedToLoad(error);
				ctrl = this.adState;
				ctrl.bannerLoading = false;
				AdController.logEvent("AdMob Banner failed to load, error - " + error.getMessage());
				// network error: retry in 30 seconds
				if (error.getCode() == AdRequest.ERROR_CODE_NETWORK_ERROR) {
					ctrl.mainHandler.postDelayed(ctrl.retryBannerTask, 30000L);
				}
		}

	}

	@Override
	public void onAdLoaded() {
		// Only type 1 handles a successful load, so a type 0 listener does nothing here beyond the
		// base class.
		switch (this.type) {
			case 1:
				super.onAdLoaded();
				AdController ctrl = this.adState;
				ctrl.bannerLoading = false;
				if (ctrl.bannerAd != null) {
					AdController.logEvent("AdMob Banner loaded");
					if (ctrl.listener != null) {
						AdView banner = ctrl.bannerAd;
						AdsManager manager = ctrl.listener.target;
						MainActivity activity = manager.activityHolder.activity;
						// Clearing the container before adding keeps only this banner in it; each
						// step checks isFinishing separately and skips touching the views of a
						// closing activity.
						if (!activity.isFinishing()) {
							activity.adContainer.removeAllViews();
						}
						MainActivity targetActivity = manager.activityHolder.activity;
						if (!targetActivity.isFinishing()) {
							targetActivity.adContainer.addView(banner);
						}
						AdController.logEvent("AdMob AdMob Banner showed");
					} else {
						// With no listener attached yet, the loaded banner is kept in bannerAd and
						// only flagged as pending.
						ctrl.bannerPending = true;
					}
				}
				break;
			default:
				super.onAdLoaded();
		}

	}
}
