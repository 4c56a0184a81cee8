package ru.quavilio.simplepdfreader.ads;

/**
 * The AdController's listener: hands load events to the manager. An ad that arrives while the
 * manager waits to show one ends the wait and is shown; otherwise it stays cached for the next show.
 */
public final class AdsManagerListener {
	public final AdsManager target;

	public AdsManagerListener(AdsManager target) {
		this.target = target;
	}

	public void onInterstitialLoaded() {
		AdsManager manager = this.target;
		// NONE means no show is waiting; the ad then stays cached in the controller.
		if (manager.interstitialType == InterstitialType.NONE) return;
		// The timeout is cancelled before showing, so it cannot also report completion.
		manager.handler.removeCallbacks(manager.interstitialTimeout);
		manager.activityHolder.hideLoading();
		manager.adMobHelper.showInterstitial();
	}

	public void onRewardedLoaded() {
		AdsManager manager = this.target;
		if (manager.rewardedType == RewardedType.NONE) return;
		manager.handler.removeCallbacks(manager.rewardedTimeout);
		manager.activityHolder.hideLoading();
		manager.adMobHelper.showRewarded();
	}

	public void onNativeLoaded() {
		// No screen shows a native ad; it stays cached in the controller.
	}
}
