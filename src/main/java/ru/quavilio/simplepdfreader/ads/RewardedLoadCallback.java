/*
 * Receives rewarded ad load results from the ads SDK. On success it stores the ad, attaches a
 * FullScreenAdCallback of type 0 and notifies the listener or sets a pending flag. On failure it
 * clears both the loading and requested flags and ends the manager's rewarded flow without a
 * reward.
 */
package ru.quavilio.simplepdfreader.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class RewardedLoadCallback extends RewardedAdLoadCallback {
	public final AdController adState;

	public RewardedLoadCallback(AdController adState) {
		super();
		this.adState = adState;
	}

	@Override
	public final void onAdFailedToLoad(LoadAdError error) {
		super.onAdFailedToLoad(error);
		AdController ctrl = this.adState;
		ctrl.rewardedLoading = false;
		AdController.logEvent("AdMob Rewarded failed to load, error - " + error.getMessage());
		// Both the in-flight and requested flags are reset, so the controller is left with no
		// outstanding rewarded request.
		ctrl.rewardedRequested = false;
		ctrl.rewardedAd = null;
		if (ctrl.listener != null) {
			AdsManager manager = ctrl.listener.target;
			// These three steps match the rewarded timeout task, which stays cancelled so the flow
			// is not finished twice; unlike interstitial failures, no retry is posted.
			manager.handler.removeCallbacks(manager.rewardedTimeout);
			manager.activityHolder.hideLoading();
			manager.onRewardedFinished(false);
		} else {
			ctrl.rewardedFailedPending = true;
		}
	}

	@Override
	public final void onAdLoaded(RewardedAd ad) {
		AdController ctrl = this.adState;
		ctrl.rewardedLoading = false;
		AdController.logEvent("AdMob Rewarded loaded");
		ctrl.rewardedAd = ad;
		// Type 0 selects the rewarded branch of FullScreenAdCallback, which casts this object back
		// to reach adState.
		ad.setFullScreenContentCallback(new FullScreenAdCallback(this, 0));
		if (ctrl.listener != null) {
			ctrl.listener.onRewardedLoaded();
		} else {
			ctrl.rewardedLoadedPending = true;
		}
	}
}
