package ru.quavilio.pdfium.common;

import android.graphics.RectF;

public class DocLink {
    private RectF bounds;
    /**
     * Integer rather than int, so a link without a page target holds null.
     */
    private Integer destPageIdx;
    private String uri;

    /**
     * A link area on the page with its target: a page index, a URI, or both; the other is null.
     */
    public DocLink(RectF bounds, Integer destPageIdx, String uri) {
        this.bounds = bounds;
        this.destPageIdx = destPageIdx;
        this.uri = uri;
    }
}
