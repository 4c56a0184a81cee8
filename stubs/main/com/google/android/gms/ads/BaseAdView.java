// Stand-in for com.google.android.gms.ads.BaseAdView (Google Mobile Ads SDK): a blank banner of the ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

public abstract class BaseAdView extends ViewGroup {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    protected BaseAdView(Context context, int adViewType) {
        super(context);
    }

    /** Loads a blank ad; the listener hears of it on the main looper, as from the real SDK. */
    public void loadAd(AdRequest adRequest) {
        // This stub checks neither the ad size nor the unit id. The Mobile Ads SDK throws when
        // either is unset at loadAd.
        AdsStandIn.post(() -> {
            AdListener listener = adListener;
            if (destroyed || listener == null) return;
            LoadAdError error = AdsStandIn.loadError();
            if (error != null) {
                listener.onAdFailedToLoad(error);
            } else {
                requestLayout();
                listener.onAdLoaded();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSize.getWidth() * density), widthMeasureSpec),
                resolveSize(Math.round(adSize.getHeight() * density), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
