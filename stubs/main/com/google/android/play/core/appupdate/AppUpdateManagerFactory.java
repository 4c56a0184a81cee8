// A stand-in for Play In-App Updates' AppUpdateManagerFactory (not served by Maven Central): the
// manager it makes has no store to ask, so it always reports that no update is available.
package com.google.android.play.core.appupdate;

import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.tasks.Task;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                return new Task<>(new AppUpdateInfo(1, 0));
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo,
                    ActivityResultLauncher<IntentSenderRequest> activityResultLauncher, AppUpdateOptions options) {
                return false;
            }

            @Override
            public Task<Void> completeUpdate() {
                return new Task<>(null);
            }
        };
    }
}
