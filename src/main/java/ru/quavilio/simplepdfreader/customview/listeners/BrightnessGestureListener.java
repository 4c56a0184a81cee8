/*
 * Turns vertical drags over the viewer's brightness swipe area into changes of screen brightness.
 * Each scroll first moves to fullscreen if the toolbar is visible. It then adds a damped delta to
 * the viewer's brightness and clamps the result. It switches automatic brightness off once,
 * applies the value to the activity window, syncs the seek bar, saves the value and shows it as a
 * percentage. A single tap only hides the toolbar chrome.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.core.AppHelper;

import app.util.FileUtils;

import androidx.core.content.res.ResourcesCompat;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.customview.PdfViewer;

public final class BrightnessGestureListener implements GestureDetector.OnGestureListener {
    public final PdfViewer viewer;

    public BrightnessGestureListener(PdfViewer pdfViewer) {
        this.viewer = pdfViewer;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        PdfViewer pdfViewer = viewer;
        // Visibility 0 is VISIBLE. The first scroll while the toolbar shows switches to
        // fullscreen, and brightness still changes in that same event.
        if (pdfViewer.toolbar.getVisibility() == 0) {
            pdfViewer.setFullscreen(true);
        }
        // Delta is the move since the last event. Dividing by four overlay heights damps it: with
        // an overlay of 500 px, a 200 px upward swipe adds 0.1 in all.
        float delta = distanceY / (pdfViewer.brightnessSwipeArea.getHeight() * 4);
        // distanceY is the previous y minus the current y, so it is positive when the finger moves
        // up, and upward swipes brighten the screen.
        pdfViewer.brightness += delta;
        // Clamped to [0.05, 1.0]. For example 0.98 + 0.1 stays at 1.0, and 0.07 - 0.1 becomes
        // 0.05.
        pdfViewer.brightness = Math.min(Math.max(pdfViewer.brightness, 0.05f), 1.0f);
        // The auto flag counts as true when unset. The first manual change saves it as false and
        // swaps the button icon; later scrolls skip this block.
        if (((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_BRIGHTNESS_AUTO", true)) {
            AppHelper.getInstance().saveBoolean("PREF_BRIGHTNESS_AUTO", Boolean.FALSE);
            pdfViewer.brightnessAutoButton.setImageDrawable(ResourcesCompat.getDrawable(pdfViewer.getResources(), R.drawable.ic_brightness_adjust, pdfViewer.getContext().getTheme()));
        }
        FileUtils.setScreenBrightness((Activity) pdfViewer.getContext(), pdfViewer.brightness);
        // The seek bar works in 0 to 255, so a brightness of 0.5 gives 127.5, which is truncated
        // to 127.
        pdfViewer.brightnessSeekBar.setProgress((int) (pdfViewer.brightness * 255.0f));
        ((SharedPreferences) AppHelper.getInstance().wrapped).edit().putFloat("PREF_CURRENT_BRIGHTNESS", pdfViewer.brightness).apply();
        // Truncated percentage, e.g. 0.457 becomes 45.7 and is shown as 45.
        pdfViewer.infoText.setText(String.valueOf((int) (pdfViewer.brightness * 100.0f)));
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        PdfViewer pdfViewer = viewer;
        // A tap while the toolbar is visible hides the chrome in the same way, and the event is
        // always reported as consumed.
        if (pdfViewer.toolbar.getVisibility() == 0) {
            pdfViewer.setFullscreen(true);
        }
        return true;
    }
}
