// Stand-in for Google Play services' security-provider installer
// (com.google.android.gms.security.ProviderInstaller.installIfNeeded), which no Maven registry
// serves. Without Play services there is no newer provider to install, so install() leaves the
// platform's security providers as they are.
package security;

import android.content.Context;

import providererrors.SecurityInitException;
import providererrors.SecurityProviderException;

public final class SecurityProviderInstaller {

    public static void install(Context context) throws SecurityInitException, SecurityProviderException {
    }
}
