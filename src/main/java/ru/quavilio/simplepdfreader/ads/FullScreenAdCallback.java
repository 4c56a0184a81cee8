/*
 * Reacts to show, dismiss, fail-to-show and click events of full-screen ads. Type 0 must be built
 * with a RewardedLoadCallback and any other type with an InterstitialLoadCallback, because each
 * branch casts the stored callback to reach the shared AdController. Showing or failing to show
 * only drops the ad reference, while dismissal also ends the manager's flow. If no listener is
 * attached yet, a pending flag records the dismissal instead.
 */
package ru.quavilio.simplepdfreader.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class FullScreenAdCallback extends FullScreenContentCallback {
	// 0 = rewarded ad, otherwise interstitial
	public final int type;
	public final AdLoadCallback callback;

	public FullScreenAdCallback(AdLoadCallback callback, int type) {
		super();
		this.type = type;
		this.callback = callback;
	}

	@Override
	public final void onAdClicked() {
		switch (this.type) {
			case 0:
				super.onAdClicked();
				AdController.logEvent("AdMob Rewarded clicked");
				break;
			default:
				super.onAdClicked();
				AdController.logEvent("AdMob Interstitial clicked");
		}

	}

	@Override
	public final void onAdDismissedFullScreenContent() {
		AdController adState;
		switch (this.type) {
			case 0:
				super.onAdDismissedFullScreenContent();
				adState = ((RewardedLoadCallback) this.callback).adState;
				AdController.logEvent("AdMob Rewarded ad closed");
				adState.rewardedAd = null;
				// Closing ends the manager's rewarded flow; an earned reward has ended it already,
				// so this finish then does nothing.
				adState.rewardedRequested = false;
				if (adState.listener != null) {
					adState.listener.target.onRewardedFinished(false);
				} else {
					// With no listener attached, the closed rewarded ad is recorded as a pending
					// failure.
					adState.rewardedFailedPending = true;
				}
				break;
			default:
				super.onAdDismissedFullScreenContent();
				adState = ((InterstitialLoadCallback) this.callback).adState;
				adState.interstitialAd = null;
				AdController.logEvent("AdMob Interstitial ad closed");
				if (adState.listener != null) {
					adState.listener.target.onInterstitialFinished();
				} else {
					// Records the close as pending so it can be delivered once a listener is
					// present.
					adState.interstitialClosedPending = true;
				}
		}

	}

	@Override
	public final void onAdFailedToShowFullScreenContent(AdError e) {
		AdController adState;
		switch (this.type) {
			case 0:
				super.onAdFailedToShowFullScreenContent(e);
				adState = ((RewardedLoadCallback) this.callback).adState;
				AdController.logEvent("AdMob Rewarded ad failed to show content");
				// A show failure only drops the ad reference; no finish call or pending flag is
				// set here.
				adState.rewardedAd = null;
				break;
			default:
				super.onAdFailedToShowFullScreenContent(e);
				adState = ((InterstitialLoadCallback) this.callback).adState;
				AdController.logEvent("AdMob Interstitial ad failed to show content");
				adState.interstitialAd = null;
		}

	}

	@Override
	public final void onAdShowedFullScreenContent() {
		AdController adState;
		switch (this.type) {
			case 0:
				super.onAdShowedFullScreenContent();
				adState = ((RewardedLoadCallback) this.callback).adState;
				AdController.logEvent("AdMob Rewarded ad showed content");
				// The reference is dropped as soon as content shows, so the controller no longer
				// holds this ad and a later show needs a new load.
				adState.rewardedAd = null;
				break;
			default:
				super.onAdShowedFullScreenContent();
				adState = ((InterstitialLoadCallback) this.callback).adState;
				AdController.logEvent("AdMob Interstitial ad showed content");
				adState.interstitialAd = null;
		}

	}
}
