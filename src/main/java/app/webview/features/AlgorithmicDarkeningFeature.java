/*
 * Gates the algorithmic darkening WebView feature. The base flag must be enabled first. On
 * releases before Q, the installed WebView package is also looked up and its major version
 * checked. The lookup uses a package API from O onward and a reflective query below O.
 */
package app.webview.features;

import android.content.pm.PackageInfo;
import android.os.Build;

import app.webview.WebViewVersion;

import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Algorithmic darkening feature. Before Android Q it also requires a WebView
 * whose major version is at least 105.
 */
public final class AlgorithmicDarkeningFeature extends FeatureFlag {
    /**
     * Matches only the leading run of digits, which is taken as the major version.
     */
    public final Pattern versionPattern = Pattern.compile("\\A\\d+");

    public AlgorithmicDarkeningFeature() {
        super("ALGORITHMIC_DARKENING", "ALGORITHMIC_DARKENING");
    }
    @Override
    public final boolean isAvailableOnDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    @Override
    public final boolean isEnabled() {
        boolean isSuperEnabled = super.isEnabled();
        if (isSuperEnabled) {
            // From Q onward the base flag's answer is returned without a version check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                PackageInfo packageInfo;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    packageInfo = WebViewPackageApi.getCurrentWebViewPackage();
                } else {
                    packageInfo = null;
                    try {
                        packageInfo = WebViewVersion.getLoadedWebViewInstallation();
                    } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                        // Unknown installation is handled as unsupported below
                    }
                }
                // An unknown installation, including one lost to a failed reflective lookup,
                // counts as unsupported.
                if (packageInfo == null) {
                    return false;
                }
                Matcher version = versionPattern.matcher(packageInfo.versionName);
                // For example, versionName "104.0.5112.97" yields 104 and returns false, while
                // "105.0.1" yields 105 and returns true. A name without leading digits fails find
                // and returns false.
                return version.find() && Integer.parseInt(packageInfo.versionName.substring(version.start(), version.end())) >= 105;
            }
        }
        return isSuperEnabled;
    }
}
