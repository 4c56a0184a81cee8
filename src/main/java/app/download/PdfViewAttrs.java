package app.download;

public abstract class PdfViewAttrs {
    /**
     * Index 0 is the only entry, so keep the order if ids are added.
     */
    public static final int[] attributes = {2130969834};
}
