/*
 * Application subclass whose onCreate runs at process start. It installs a default
 * uncaught-exception handler and publishes itself in a static field. It then tries to update the
 * security provider and set up a TLS 1.2 context. After that it creates the shared helper, PDF
 * library and dialog manager instances, links the bookmark store to the library's bookmarks, and
 * applies the saved night mode. The static task executor and the eight-worker pool are created
 * when the class loads.
 */
package ru.quavilio.simplepdfreader;

import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import app.tasks.TaskExecutor;

import app.tasks.WorkerPool;

import com.google.android.gms.security.ProviderInstaller;

import app.core.DialogManager;
import app.core.AppHelper;
import app.core.PdfLibrary;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class App extends Application {

    public static App instance;
    public static final TaskExecutor fileStore = new TaskExecutor();
    public static final WorkerPool workerPool = new WorkerPool(8);

    @Override
    public final void onCreate() {
        // Set first, so exceptions thrown in the rest of startup reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("StackTraces"));
        super.onCreate();
        instance = this;
        try {
            //для установки более новых ssl и https; если не установит, то нечего страшного не случится
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        // Instances that already exist are kept, while DialogManager is replaced on every call.
        if (AppHelper.instance == null)
            AppHelper.instance = new AppHelper(0);

        if (PdfLibrary.instance == null) {
            PdfLibrary.instance = new PdfLibrary();
        }
        DialogManager.instance = new DialogManager();

        // Depends on PdfLibrary being created just above; the store then points to the same
        // bookmarks object as the library.
        Injector.instance.getBookmarkStore().bookmarks = PdfLibrary.getInstance().bookmarks;

        // Night mode stays off when the preference has never been saved.
        if (((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_NIGHT_MODE", false)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
