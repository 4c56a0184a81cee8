package androidx.activity;

import android.media.AudioManager;
import android.view.WindowManager;

/**
 * Holds calls that exist only from API level 28.
 */
public abstract class Api28Impl {

    // Minimum volume of the music stream.
    public static int getStreamMinVolume(AudioManager audioManager) {
        // getStreamMinVolume exists only from API level 28. Callers must check the SDK version
        // first.
        return audioManager.getStreamMinVolume(3);
    }

    /**
     * mode is stored unchecked.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        // The field exists only from API level 28, so callers check the SDK version first, as for
        // getStreamMinVolume.
        layoutParams.layoutInDisplayCutoutMode = mode;
    }

    // Lets the window always extend into the display cutout.
    public static void setAlwaysCutoutMode(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = 3;
    }
}
