/*
 * Immutable value for one search hit: a page, an index, the searched text and a text string.
 * equals and hashCode cover all four, so hits with the same values compare and hash alike.
 */
package ru.quavilio.simplepdfreader.model;

import android.os.Build;

import java.util.Objects;

public class PdfSearchResult {

    private final int page;
    private final int index;
    private final String searchText;
    private final String text;

    /**
     * Parameters come in index-then-page order, the reverse of the field order, so callers must
     * not swap them.
     */
    public PdfSearchResult(int index, int page, String searchText, String text) {
        this.page = page;
        this.index = index;
        this.searchText = searchText;
        this.text = text;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        PdfSearchResult that = (PdfSearchResult) obj;

        return this.page == that.page && this.index == that.index && this.searchText.equals(that.searchText) && this.text.equals(that.text);
    }

    public int getIndex() {
        return index;
    }

    public int getPage() {
        return page;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getText() {
        return text;
    }

    @Override
    public int hashCode() {
        int jdkVersion = Build.VERSION.SDK_INT;
        // Both branches hash all four fields. The result differs between API levels but stays
        // consistent with equals on one device.
        if (jdkVersion >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(searchText, text, page, index);
        } else {
            return searchText.hashCode() + text.hashCode() + page + index;
        }
    }
}
