package ru.quavilio.simplepdfreader;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Set;

import app.core.AppHelper;
import app.core.DialogManager;
import app.core.IdGenerator;
import app.core.PdfLibrary;

/** Test helper: the app's singletons outlive one Robolectric test, so each test starts the app anew. */
public final class AppRestart {
    private AppRestart() {}

    /**
     * The preferences file named "MainActivity". Tests write their starting state here before
     * calling restart.
     */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    /** Runs App.onCreate as a fresh process would, on the preferences stored so far. */
    public static App restart() {
        // With the instances nulled, the next getInstance builds each singleton again from the
        // current preferences.
        AppHelper.instance = null;
        PdfLibrary.instance = null;
        DialogManager.instance = null;
        IdGenerator.instance = null;
        // Nor has it activities: AppCompat forgets those of earlier runs, which Robolectric never
        // destroyed (a night-mode change would recreate them on a looper that is gone).
        ((Set<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        // FileProvider keeps the folders of the first run's app; each test has folders of its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        App app = (App) RuntimeEnvironment.getApplication();
        // Called directly on the running Application, so each call repeats the startup work on the
        // state stored so far.
        app.onCreate();
        return app;
    }
}
