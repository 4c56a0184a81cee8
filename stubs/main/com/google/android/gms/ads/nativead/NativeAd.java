// Stand-in for com.google.android.gms.ads.nativead.NativeAd (Google Mobile Ads SDK).
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public NativeAd() {
    }

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
