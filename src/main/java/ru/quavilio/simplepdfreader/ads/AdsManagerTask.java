/*
 * Timeout runnable for the ads manager: type 0 ends a waiting interstitial flow, and any other
 * type ends a rewarded flow without a reward.
 */
package ru.quavilio.simplepdfreader.ads;

public final class AdsManagerTask implements Runnable {
	// 0 = interstitial timeout, otherwise rewarded timeout
	public final int type;
	public final AdsManager manager;

	public AdsManagerTask(AdsManager manager, int type) {
		this.type = type;
		this.manager = manager;
	}

	@Override
	public final void run() {
		switch (this.type) {
			case 0:
				this.manager.activityHolder.hideLoading();
				AdsManager mgr = this.manager;
				// Hides the loading UI and cancels any further post of the same timeout before
				// finishing; the load-failure callbacks run these three steps in the same order.
				mgr.handler.removeCallbacks(mgr.interstitialTimeout);
				this.manager.onInterstitialFinished();
				break;
			default:
				this.manager.activityHolder.hideLoading();
				mgr = this.manager;
				mgr.handler.removeCallbacks(mgr.rewardedTimeout);
				this.manager.onRewardedFinished(false);
				break;
		}

	}
}
