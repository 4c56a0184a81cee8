// Stand-in for the Google Mobile Ads SDK (not served by any registry here): not part of the SDK's API.
// It runs the stand-in's callbacks on the main looper and holds the one switch a test may set.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdsStandIn {
    /** Test hook: the error code every following load fails with (e.g. ERROR_CODE_NETWORK_ERROR); -1 = loads succeed. */
    public static int failLoadsWith = -1;
    /** Test hook: the user closes each rewarded ad before it gives its reward. */
    public static boolean closeBeforeReward;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdsStandIn() {
    }

    public static void post(Runnable step) {
        MAIN.post(step);
    }

    /** The error a load ends with now, or null when it loads. */
    public static LoadAdError loadError() {
        int code = failLoadsWith;
        return code < 0 ? null : new LoadAdError(code, "Ad failed to load (stand-in), code " + code, "com.google.android.gms.ads");
    }
}
