/*
 * Drives screen brightness from the brightness seek bar. While the user drags, the toolbar and
 * bottom bar are hidden, and so is the night mode button if it was showing. Each user move sets
 * the viewer's brightness, applies it to the activity window and switches automatic brightness
 * off. Releasing the bar restores the bars and saves the brightness, so the value is persisted
 * once per drag rather than on every move. controlsHidden carries, from start to stop, whether the
 * night mode button must be shown again.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import app.core.AppHelper;

import app.util.FileUtils;

import androidx.core.content.res.ResourcesCompat;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.customview.PdfViewer;

public final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final PdfViewer viewer;
    /**
     * Set only when the night mode button was visible at the start of a drag, so the stop handler
     * restores it just in that case.
     */
    public boolean controlsHidden;

    public BrightnessSeekListener(PdfViewer pdfViewer) {
        this.viewer = pdfViewer;
        this.controlsHidden = false;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code, such as the swipe gesture syncing the bar, arrives with fromUser
        // false and is ignored here.
        if (fromUser) {
            // Progress is floored at 20 and then scaled by 255. For example 10 gives 20/255, about
            // 0.078, and 255 gives 1.0.
            float max = Math.max(seekBar.getProgress(), 20) / 255.0f;
            PdfViewer pdfViewer = viewer;
            pdfViewer.brightness = max;
            FileUtils.setScreenBrightness((Activity) pdfViewer.getContext(), pdfViewer.brightness);
            // Same one-time switch from automatic to manual brightness as in the swipe gesture:
            // the flag is saved false and the icon changes.
            if (((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_BRIGHTNESS_AUTO", true)) {
                AppHelper.getInstance().saveBoolean("PREF_BRIGHTNESS_AUTO", Boolean.FALSE);
                pdfViewer.brightnessAutoButton.setImageDrawable(ResourcesCompat.getDrawable(pdfViewer.getResources(), R.drawable.ic_brightness_adjust, pdfViewer.getContext().getTheme()));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        PdfViewer pdfViewer = viewer;
        // 4 is INVISIBLE, so the bars keep their layout space while the user drags.
        pdfViewer.toolbar.setVisibility(4);
        pdfViewer.bottomBar.setVisibility(4);
        if (pdfViewer.nightModeButton.getVisibility() == 0) {
            this.controlsHidden = true;
            pdfViewer.nightModeButton.setVisibility(4);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        PdfViewer pdfViewer = viewer;
        // Both bars come back as VISIBLE whatever state they were in before the drag.
        pdfViewer.toolbar.setVisibility(0);
        pdfViewer.bottomBar.setVisibility(0);
        // The flag is reset so the next drag starts clean.
        if (this.controlsHidden) {
            this.controlsHidden = false;
            pdfViewer.nightModeButton.setVisibility(0);
        }
        ((SharedPreferences) AppHelper.getInstance().wrapped).edit().putFloat("PREF_CURRENT_BRIGHTNESS", pdfViewer.brightness).apply();
    }
}
