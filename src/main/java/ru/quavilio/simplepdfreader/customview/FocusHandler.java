package ru.quavilio.simplepdfreader.customview;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Focus listener of a text field (kind 1: the viewer's search field): the soft keyboard is shown
 * while the field has focus and hidden when it loses it.
 */
public final class FocusHandler implements View.OnFocusChangeListener {
    public final int kind;

    public FocusHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null; focus changes are then ignored.
        if (inputMethodManager == null) {
            return;
        }
        if (hasFocus) {
            inputMethodManager.showSoftInput(view, 0);
        } else {
            // The keyboard is hidden by window token, which hideSoftInputFromWindow needs in place
            // of a view.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
