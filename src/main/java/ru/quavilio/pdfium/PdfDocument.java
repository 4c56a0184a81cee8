/*
 * Holds the state of one opened PDF behind IDocument: a native document pointer, native page
 * pointers and form objects keyed by page number, the file descriptor it reads from, and flags for
 * forms and editing. The close method clears the page pointer map, then closes the descriptor,
 * ignoring any IOException. isEditable combines the two flags.
 */
package ru.quavilio.pdfium;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.quavilio.pdfium.common.IDocument;

public class PdfDocument implements IDocument {
    private String fileName = null;
    long nativeDocPtr;
    final Map<Integer, PdfForm> forms = new HashMap<>();
    final Map<Integer, Long> nativePagesPtr = new HashMap<>();
    ParcelFileDescriptor parcelFileDescriptor;
    boolean hasForm = false;
    boolean editable = true;

    public PdfDocument(Uri uri) {
    }

    @Override
    public void close() {
        this.nativePagesPtr.clear();
        if (this.parcelFileDescriptor != null) {
            try {
                this.parcelFileDescriptor.close();
            } catch (IOException ignored) {
            }
            // Nulling the descriptor makes a second close skip the descriptor step.
            this.parcelFileDescriptor = null;
        }
    }

    @Override
    public String getFilename() {
        return fileName;
    }

    @Override
    public boolean isEditable() {
        // True only when both flags are set; editable starts true, so setHasForm(true) alone makes
        // this true, and setEditable(false) turns it off again.
        return hasForm && editable;
    }

    @Override
    public boolean isHasForm() {
        return hasForm;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void setFilename(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void setHasForm(boolean hasForm) {
        this.hasForm = hasForm;
    }
}
