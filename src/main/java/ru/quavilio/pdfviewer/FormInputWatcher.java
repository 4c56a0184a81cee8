/*
 * Relays edits in an on-screen text box to a PDF form field: afterTextChanged turns each edit into
 * characters or backspaces and sends them one at a time to the form core through onEnterChar.
 * Forms are redrawn once if any of those calls reports a change. beforeTextChanged and
 * onTextChanged snapshot the text and caret for that comparison, and close() dismisses the
 * keyboard and detaches the editor.
 */
package ru.quavilio.pdfviewer;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import ru.quavilio.pdfium.PdfFormData;

public final class FormInputWatcher implements TextWatcher, TextView.OnEditorActionListener {

    public PdfView pdfView;
    public InputEditText editor;
    public String textBefore;
    public String textAfter;
    public int selStart;
    public int selEnd;
    public boolean composing = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        textBefore = s.toString();
        if (!composing) {
            // Skipped during the composing pass, so the caret from before the rejected insert
            // survives for the restore below.
            selStart = editor.getSelectionStart();
            selEnd = editor.getSelectionEnd();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        textAfter = s.toString();
        pdfView.setHasChanges(true);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            pdfView.formTouchState = 0;
            close();
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int diff = textAfter.length() - textBefore.length();
        // A two-char insert whose first char lies in the UTF-16 surrogate range is reverted, not
        // sent. setText re-enters these callbacks, and that pass, with composing set, only
        // restores the saved selection.
        if (diff == 2 && textAfter.length() == textBefore.length() + 2) {
            char maybeHiSurrogate = textAfter.charAt(selStart);
            boolean isHiSurrogated = maybeHiSurrogate >= '\uD800' && maybeHiSurrogate <= '\uDFFF';
            if (isHiSurrogated) {
                composing = true;
                editor.setText(textBefore);
            } else {
                applyTextDelta();
            }
        } else if (composing) {
            composing = false;
            editor.setSelection(selStart, selEnd);
        } else {
            applyTextDelta();
        }
    }

    // Sends the inserted characters (or backspaces) to the form field
    public final void applyTextDelta() {
        boolean requiresRepaint = false;
        int diff = textAfter.length() - textBefore.length();
        // Deleting sends one '\b' per removed char, e.g. "abc" to "ab" sends one. Inserting sends
        // chars from the old caret, e.g. "ab" with caret 2 to "abxy" sends x then y. Equal lengths
        // send nothing.
        if (diff < 0) {
            for (int i = diff; i < 0; i++) {
                PdfFormHandle mHandle = pdfView.formHandle;
                PdfFormData formData = new PdfFormData(mHandle.document, mHandle.formPage, '\b');
                requiresRepaint |= mHandle.core.onEnterChar(formData);
            }
            if (requiresRepaint) {
                pdfView.redrawForms();
            }
        } else {
            for (int i = 0; i < diff; i++) {
                char c = textAfter.charAt(selStart + i);
                PdfFormHandle mHandle = pdfView.formHandle;
                PdfFormData formData = new PdfFormData(mHandle.document, mHandle.formPage, c);
                requiresRepaint |= mHandle.core.onEnterChar(formData);
            }
            if (requiresRepaint) {
                pdfView.redrawForms();
            }
        }
    }

    public final void close() {
        InputMethodManager imm = (InputMethodManager) pdfView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before removeView, while the editor still has a window token.
        imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
        pdfView.removeView(editor);
        pdfView.setTextObserver(null);
        pdfView.onFormInputClosed();
    }

}
