// A stand-in for Play In-App Updates' AppUpdateInfo (not served by Maven Central): what the
// stand-in manager reports, which is always "no update available".
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    /** UpdateAvailability: 1 not available, 2 available, 3 developer-triggered update in progress. */
    private final int updateAvailability;
    /** InstallStatus: 0 unknown ... 11 downloaded. */
    private final int installStatus;

    public AppUpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        // Ignores the type, unlike Play's, which checks it.
        return updateAvailability == 2;
    }
}
