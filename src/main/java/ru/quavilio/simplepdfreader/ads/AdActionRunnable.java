/*
 * Runnable that carries out one deferred ad step on an AdController, chosen by an action code: 0
 * starts a banner load, 1 an interstitial load, 2 a native load, and any other value initializes
 * the ads SDK. Each load case reads the controller's weakly held activity and does nothing once it
 * is gone or the controller is destroyed, so a stale post becomes a no-op.
 */
package ru.quavilio.simplepdfreader.ads;

import android.app.Activity;

public final class AdActionRunnable implements Runnable {
	public final int action;
	public final AdController owner;

	public AdActionRunnable(AdController owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void run() {
		AdController ctrl;
		Activity currentActivity;
		switch (this.action) {
			case 0:
				ctrl = this.owner;
				currentActivity = ctrl.activityRef.get();
				if (ctrl.bannerAd != null && currentActivity != null && !ctrl.destroyed) {
					// The pending flag is cleared before the load request and bannerLoading is set
					// after it, so the controller never shows both flags at once.
					ctrl.bannerPending = false;
					AdController.logEvent("AdMob Banner loading");
					ctrl.bannerAd.loadAd(ctrl.adRequest);
					ctrl.bannerLoading = true;
				}
				break;
			case 1:
				ctrl = this.owner;
				currentActivity = ctrl.activityRef.get();
				if (currentActivity != null && !ctrl.destroyed) {
					ctrl.loadInterstitial();
				}
				break;
			case 2:
				ctrl = this.owner;
				currentActivity = ctrl.activityRef.get();
				if (currentActivity != null && !ctrl.destroyed) {
					ctrl.loadNative();
				}
				break;
			default:
				// initialize the SDK if it has not been done yet
				ctrl = this.owner;
				if (!ctrl.sdkInitialized) {
					currentActivity = ctrl.activityRef.get();
					if (currentActivity != null) {
						// The WebView data-directory suffix is set before initializeMobileAds, and
						// the block is skipped entirely once sdkInitialized is true.
						AdController.setWebViewDataDirectorySuffix(currentActivity);
						ctrl.initializeMobileAds(currentActivity);
					}
				}
		}

	}
}
