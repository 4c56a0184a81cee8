/*
 * A click listener whose click does nothing at all.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override 
    public void onClick(View v) {
        // Intentionally does nothing.
    }
}
