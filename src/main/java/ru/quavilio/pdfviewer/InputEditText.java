/*
 * EditText for form input that intercepts Back before the keyboard sees it and closes the form
 * input through its watcher.
 */
package ru.quavilio.pdfviewer;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public final class InputEditText extends EditText {

    public FormInputWatcher watcher;

    public InputEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the form input
            FormInputWatcher watch = watcher;
            // Requires watcher to be set; returning true consumes the key so the IME does not
            // handle it.
            watch.pdfView.formTouchState = 0;
            watch.close();
            return true;
        }
        return false;
    }
}
