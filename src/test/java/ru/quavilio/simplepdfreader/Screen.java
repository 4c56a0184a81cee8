package ru.quavilio.simplepdfreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import androidx.drawerlayout.widget.DrawerLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.quavilio.simplepdfreader.activity.MainActivity;

/** Test helper: starts the app the way a user does and lets its main looper and background work settle. */
public final class Screen {
    /**
     * Private so the helper is never instantiated; every member is static.
     */
    private Screen() {}

    /** The app's own download folder, which every folder scan reads. */
    public static File downloads() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "Simple PDF Downloads");
    }

    /**
     * Marks the all-files storage app-op as allowed for this app's own uid, so a check of that op
     * passes without any settings screen.
     */
    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Starts MainActivity from the launcher intent (or the given one) on a freshly started app. */
    public static MainActivity launch(Intent intent) {
        AppRestart.restart();
        // The grant comes after the restart, so it is set on the application the activity then
        // starts in.
        grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    public static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        return launch(intent);
    }

    /** Runs the main looper for a while, giving background threads time to post back. */
    public static void settle() {
        // Ten rounds of 100 ms looper time plus 20 ms real sleep: 1 s on the looper clock and
        // about 200 ms of wall time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // idleFor only moves the looper's clock, so this real sleep is what lets
                // background threads actually run and post back.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Lets a drawer slide open or shut: Robolectric draws nothing, so its scroll is stepped here. */
    public static void settleDrawer(DrawerLayout drawer) {
        // Twenty steps of 30 ms: 600 ms of looper time, with the drawer's scroller advanced after
        // each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            drawer.computeScroll();
        }
    }

    /** Settles until the condition holds; fails after about 20 seconds. */
    public static void settleUntil(String what, BooleanSupplier condition) {
        // At most 200 settle rounds: 200 s of looper time and at least 40 s of real sleep.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle();
        }
        // Checked once more, so a condition that turns true during the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }
}
