/*
 * Captures a PdfLibrary and a PdfFile3 so that loader.addInfo(file) runs only when get() is
 * called, returning its result as an untyped Supplier value.
 */
package app.core;

import java.util.function.Supplier;

import ru.quavilio.simplepdfreader.model.PdfFile3;

public final class PdfFileSupplier implements Supplier {
    public final PdfLibrary loader;
    public final PdfFile3 file;

    public PdfFileSupplier(PdfLibrary loader, PdfFile3 file) {
        this.loader = loader;
        this.file = file;
    }

    @Override
    public final Object get() {
        return loader.addInfo(file);
    }
}
