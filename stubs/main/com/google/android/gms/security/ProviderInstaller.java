// Stand-in for Google Play services' security-provider installer, which no Maven registry serves.
// Without Play services there is no newer provider to install, so installIfNeeded() leaves the
// platform's security providers as they are.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class ProviderInstaller {

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }
}
