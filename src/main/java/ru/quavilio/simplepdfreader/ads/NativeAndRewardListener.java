/*
 * Handles both the native-ad-loaded event and the rewarded ad's earned-reward event for the shared
 * AdController. Each result goes to the attached listener or, when none is attached, into a
 * pending flag.
 */
package ru.quavilio.simplepdfreader.ads;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class NativeAndRewardListener implements NativeAd.OnNativeAdLoadedListener, OnUserEarnedRewardListener {
	public final AdController adState;

	public NativeAndRewardListener(AdController adState) {
		this.adState = adState;
	}

	@Override
	public void onNativeAdLoaded(NativeAd ad) {
		AdController state = this.adState;
		AdController.logEvent("AdMob Native loaded");
		state.nativeLoading = false;
		// The previous native ad is destroyed before it is replaced, so only one native ad is held
		// at a time.
		if (state.nativeAd != null) {
			state.nativeAd.destroy();
		}

		state.nativeAd = ad;
		if (state.listener != null) {
			state.listener.onNativeLoaded();
		} else {
			state.nativeLoadedPending = true;
		}
	}

	@Override
	public void onUserEarnedReward(RewardItem rewardItem) {
		AdController state = this.adState;
		AdController.logEvent("AdMob Rewarded got reward");
		if (state.listener != null) {
			// true reports an earned reward; the later dismiss callback also calls
			// onRewardedFinished(false) for the same flow.
			state.listener.target.onRewardedFinished(true);
		} else {
			state.rewardEarnedPending = true;
		}

		// Cleared whether or not a listener was present; the dismiss callback clears it too.
		state.rewardedRequested = false;
	}
}
