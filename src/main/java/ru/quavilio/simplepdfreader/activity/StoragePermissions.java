package ru.quavilio.simplepdfreader.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage access: from Android 11 the all-files access, before that the runtime write permission.
 */
public final class StoragePermissions {

    /**
     * From Android 11 only the all-files access setting decides; WRITE_EXTERNAL_STORAGE is not
     * consulted there.
     */
    public static boolean hasStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for access: the all-files access screen (result under managerRequestCode) from Android
     * 11, the runtime permission dialog (result under permissionRequestCode) before that.
     */
    public static void requestStoragePermission(Activity activity, int permissionRequestCode, int managerRequestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            // The answer comes back through onActivityResult under managerRequestCode, not through
            // the permission-result callback.
            activity.startActivityForResult(intent, managerRequestCode);
        } else {
            // The answer comes back through onRequestPermissionsResult under
            // permissionRequestCode.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }
}
