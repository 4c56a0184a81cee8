// Stand-in for Play services' GooglePlayServicesRepairableException, thrown by
// ProviderInstaller.installIfNeeded when the provider could be repaired (never, here).
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg, Intent intent) {
        // The intent is dropped, unlike Play's.
        super(msg);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
