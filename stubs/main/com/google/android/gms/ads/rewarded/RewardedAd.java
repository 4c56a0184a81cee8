// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (Google Mobile Ads SDK): a blank ad that is
// shown, earns its reward (unless AdsStandIn.closeBeforeReward) and is closed at once; each ad shows once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsStandIn;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd() {
    }

    /**
     * Context, ad unit id and request are ignored; the outcome comes only from
     * AdsStandIn.loadError(), not from a network fetch as in the SDK.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        AdsStandIn.post(() -> {
            LoadAdError error = AdsStandIn.loadError();
            if (error != null) {
                loadCallback.onAdFailedToLoad(error);
            } else {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * The activity is ignored and nothing is drawn, unlike the SDK's full-screen ad.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        AdsStandIn.post(() -> {
            FullScreenContentCallback c = callback;
            if (shown) {
                if (c != null) c.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                return;
            }
            shown = true;
            if (c != null) c.onAdShowedFullScreenContent();
            AdsStandIn.post(() -> {
                // The reward item has no type or amount here, unlike the SDK's, which reports
                // both.
                if (rewardListener != null && !AdsStandIn.closeBeforeReward) rewardListener.onUserEarnedReward(new RewardItem() {
                });
                if (callback != null) callback.onAdDismissedFullScreenContent();
            });
        });
    }
}
