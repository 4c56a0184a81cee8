/*
 * Hands out increasing long ids for four kinds of records, each from its own counter loaded from
 * the shared preferences when the single instance is built. A next method returns the current
 * counter, advances it by one and writes the new value back, so ids continue across restarts.
 * AppHelper's instance must be obtainable before this class is first used, since every field
 * initializer reads through it.
 */
package app.core;

import android.content.SharedPreferences;

public final class IdGenerator {
    public static IdGenerator instance;

    /**
     * Each counter starts from its stored value, or 0 when the key is absent, so the first id of
     * each kind is 0.
     */
    public long searchHistoryCounter = ((SharedPreferences) AppHelper.getInstance().wrapped)
            .getLong("PREF_ID_SEARCH_HISTORY_COUNTER", 0L);
    public long quoteCounter = ((SharedPreferences) AppHelper.getInstance().wrapped)
            .getLong("PREF_ID_QUOTE_COUNTER", 0L);
    public long pdfInfoCounter = ((SharedPreferences) AppHelper.getInstance().wrapped)
            .getLong("PREF_ID_PDF_INFO_COUNTER", 0L);
    public long bookmarkCounter = ((SharedPreferences) AppHelper.getInstance().wrapped)
            .getLong("PREF_ID_BOOKMARK_COUNTER", 0L);

    public static IdGenerator getInstance() {
        IdGenerator result = instance;
        if (result == null) {
            synchronized (IdGenerator.class) {
                result = instance;
                if (result == null) {
                    instance = result = new IdGenerator();
                }
            }
        }
        return result;
    }

    // each counter is persisted right after it is advanced
    public final long nextQuoteId() {
        // Example: a counter of 5 returns 5 and saves 6. At Long.MAX_VALUE the increment wraps to
        // a negative value, so the following call throws instead of returning a negative id.
        long id = quoteCounter;
        if (id < 0L) {
            throw new IllegalStateException("Out of IDs!");
        }
        quoteCounter = 1L + id;
        AppHelper helper = AppHelper.getInstance();
        long next = quoteCounter;
        ((SharedPreferences) helper.wrapped).edit().putLong("PREF_ID_QUOTE_COUNTER", next).apply();
        return id;
    }

    public final long nextSearchHistoryId() {
        // Same steps as nextQuoteId, for search-history entries.
        long id = searchHistoryCounter;
        if (id < 0L) {
            throw new IllegalStateException("Out of IDs!");
        }
        searchHistoryCounter = 1L + id;
        AppHelper helper = AppHelper.getInstance();
        long next = searchHistoryCounter;
        ((SharedPreferences) helper.wrapped).edit().putLong("PREF_ID_SEARCH_HISTORY_COUNTER", next).apply();
        return id;
    }

    /**
     * Same steps as nextQuoteId, for bookmarks.
     */
    public final long nextBookmarkId() {
        long id = bookmarkCounter;
        if (id < 0L) {
            throw new IllegalStateException("Out of IDs!");
        }
        bookmarkCounter = 1L + id;
        AppHelper helper = AppHelper.getInstance();
        long next = bookmarkCounter;
        ((SharedPreferences) helper.wrapped).edit().putLong("PREF_ID_BOOKMARK_COUNTER", next).apply();
        return id;
    }

    /**
     * Same steps as nextQuoteId, for PDF info records.
     */
    public final long nextPdfInfoId() {
        long id = pdfInfoCounter;
        if (id < 0L) {
            throw new IllegalStateException("Out of IDs!");
        }
        pdfInfoCounter = 1L + id;
        AppHelper helper = AppHelper.getInstance();
        long next = pdfInfoCounter;
        ((SharedPreferences) helper.wrapped).edit().putLong("PREF_ID_PDF_INFO_COUNTER", next).apply();
        return id;
    }
}
