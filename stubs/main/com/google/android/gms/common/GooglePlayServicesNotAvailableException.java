// Stand-in for Play services' GooglePlayServicesNotAvailableException, thrown by
// ProviderInstaller.installIfNeeded when no provider can be installed (never, here).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
