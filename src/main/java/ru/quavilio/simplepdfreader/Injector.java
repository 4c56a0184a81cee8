package ru.quavilio.simplepdfreader;

import java.util.ArrayList;

import ru.quavilio.simplepdfreader.model.Bookmark2;

/**
 * Process-wide stores shared between screens: the bookmark store and the debug log store that the
 * debug logger overlay is filled from.
 */
public final class Injector {
    /**
     * Created with the class, so both stores last as long as the process.
     */
    public static final Injector instance = new Injector();

    public final BookmarkStore bookmarkStore = new BookmarkStore();
    public final LogStore logStore = new LogStore();

    public BookmarkStore getBookmarkStore() {
        return bookmarkStore;
    }

    /**
     * The debug log store.
     */
    public LogStore get() {
        return logStore;
    }

    public static final class BookmarkStore {
        public ArrayList<Bookmark2> bookmarks = new ArrayList<>();
    }

    /**
     * Log entries wait in logs until the overlay takes them; nothing is added while disabled.
     */
    public static final class LogStore {
        /**
         * MainActivity.onCreate switches this on when the library's debugLogger flag is set;
         * nothing here switches it off.
         */
        public boolean enabled;
        public final ArrayList logs = new ArrayList();
    }
}
