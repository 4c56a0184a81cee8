/*
 * Receives interstitial load results from the ads SDK. On success it stores the ad, attaches a
 * FullScreenAdCallback of type 1 and notifies the listener or sets a pending flag. On failure it
 * clears the controller state, ends the manager's waiting flow the same way its interstitial
 * timeout task does, and posts a 30-second retry when the error is a network error.
 */
package ru.quavilio.simplepdfreader.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
	public final AdController adState;

	public InterstitialLoadCallback(AdController adState) {
		super();
		this.adState = adState;
	}

	@Override
	public final void onAdFailedToLoad(LoadAdError error) {
		super.onAdFailedToLoad(error);
		AdController ctrl = this.adState;
		ctrl.interstitialLoading = false;
		AdController.logEvent("AdMob Interstitial failed to load, error - " + error.getMessage());
		ctrl.interstitialAd = null;
		if (ctrl.listener != null) {
			AdsManager manager = ctrl.listener.target;
			// Cancels the manager's timeout before finishing, so that task does not later run a
			// second finish for this flow.
			manager.handler.removeCallbacks(manager.interstitialTimeout);
			manager.activityHolder.hideLoading();
			manager.onInterstitialFinished();
		} else {
			// With no listener attached, the failure is kept as a flag for later delivery.
			ctrl.interstitialFailedPending = true;
		}

		// network error: retry in 30 seconds
		if (error.getCode() == AdRequest.ERROR_CODE_NETWORK_ERROR) {
			// The retry is posted after the manager has been told, so the current flow ends even
			// while a new load is scheduled.
			ctrl.mainHandler.postDelayed(ctrl.retryInterstitialTask, 30000L);
		}

	}

	@Override
	public final void onAdLoaded(InterstitialAd ad) {
		AdController ctrl = this.adState;
		ctrl.interstitialLoading = false;
		AdController.logEvent("AdMob Interstitial loaded");
		ctrl.interstitialAd = ad;
		// Type 1 selects the interstitial branch of FullScreenAdCallback, which casts this object
		// back to reach adState.
		ad.setFullScreenContentCallback(new FullScreenAdCallback(this, 1));
		if (ctrl.listener != null) {
			ctrl.listener.onInterstitialLoaded();
		} else {
			ctrl.interstitialLoadedPending = true;
		}
	}
}
