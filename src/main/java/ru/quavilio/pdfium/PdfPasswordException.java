/*
 * IOException subtype with an optional message and no extra state.
 */
package ru.quavilio.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
    public PdfPasswordException() {
    }

    public PdfPasswordException(String message) {
        super(message);
    }
}
