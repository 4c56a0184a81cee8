/*
 * Stores viewing state for one document, keyed by a SHA-1 string: the current page, the zoom and
 * the x and y offsets, all of them mutable. A new instance starts at page 0, zoom 1 and zero
 * offsets. Equality and hashing use the SHA-1 only, so two records for the same document are equal
 * whatever their view positions.
 */
package ru.quavilio.simplepdfreader.model;

import java.io.Serializable;
import java.util.Objects;

@Deprecated
public class PdfInfo implements Serializable {
    private static final long serialVersionUID = 1002L;

    private String sha1;
    private int page;
    private float zoom;
    private float offsetX;
    private float offsetY;

    public PdfInfo(String sha1) {
        this.sha1 = sha1;
        this.page = 0;
        this.zoom = 1.0f;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Page, zoom and offsets are ignored here, matching hashCode.
        if (o instanceof PdfInfo pdfInfo) {
            return this.sha1.equals(pdfInfo.sha1);
        }
        return false;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public int getPage() {
        return page;
    }

    public String getSha1() {
        return sha1;
    }

    public float getZoom() {
        return zoom;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sha1);
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
