package ru.quavilio.simplepdfreader;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import app.core.AppHelper;
import app.core.DialogManager;
import app.core.IdGenerator;
import app.core.PdfLibrary;

/** Test helper: the app's singletons outlive one Robolectric test, so each test starts the app anew. */
public final class AppRestart {
    private AppRestart() {}

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    /** Runs App.onCreate as a fresh process would, on the preferences stored so far. */
    public static App restart() {
        AppHelper.instance = null;
        PdfLibrary.instance = null;
        DialogManager.instance = null;
        IdGenerator.instance = null;
        App app = (App) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }
}
