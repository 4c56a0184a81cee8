/*
 * Starts a search when the keyboard's search action fires on the viewer's search box and the box
 * holds non-blank text. The focus is cleared before searching.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import ru.quavilio.simplepdfreader.customview.PdfViewer;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final PdfViewer viewer;

    public EditorActionListener(PdfViewer viewer) {
        this.viewer = viewer;
    }

    @Override 
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        final PdfViewer viewer = this.viewer;
        // 3 is EditorInfo.IME_ACTION_SEARCH; other actions return false so the default handling
        // runs.
        if (actionId == 3) {
            if (viewer.searchEdit.getText() != null) {
                if (!TextUtils.isEmpty(viewer.searchEdit.getText().toString().trim())) {
                    viewer.searchEdit.clearFocus();
                    final String toString = viewer.searchEdit.getText().toString();
                    // Trimming is used only for the emptiness check; the search gets the text as
                    // typed.
                    viewer.search(toString, true);
                    return true;
                }
            }
        }
        return false;
    }
}
