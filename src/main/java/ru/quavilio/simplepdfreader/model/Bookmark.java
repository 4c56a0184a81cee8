/*
 * Keeps the bookmarks for one book, identified by a SHA-1 string, as a serializable list of
 * BookmarkData entries, each holding an id, a display name and a page number. addBookmark picks
 * the next id from the ids already in the list, and removeBookmark and updateBookmarkName find
 * entries by that id. Two Bookmark objects are equal when their SHA-1 strings match, whatever
 * bookmarks they hold.
 */
package ru.quavilio.simplepdfreader.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import ru.quavilio.simplepdfreader.R;

@Deprecated
public class Bookmark implements Serializable {
    private static final long serialVersionUID = 888641247L;

    private String bookSha1;

    /**
     * The reference is final but the contents change; getBookmarkList hands out this same list, so
     * changes made by callers show up here.
     */
    private final List<BookmarkData> bookmarkList;

    public Bookmark(String bookSha1) {
        this.bookSha1 = bookSha1;
        this.bookmarkList = new ArrayList<>();
    }

    /**
     * The new id is one more than the largest id present, or 0 for an empty list; e.g. ids 0 and 2
     * give id 3, and the name string is formatted with 4, so the numbers users see start at 1. A
     * removed id comes back only if it was the largest, e.g. removing 2 from 0, 1, 2 makes the
     * next id 2 again.
     */
    public BookmarkData addBookmark(Context context, int currentPage) {
        int lastId;
        if (!this.bookmarkList.isEmpty()) {
            lastId = 0;
            for (BookmarkData bookmarkItem : this.bookmarkList) {
                if (bookmarkItem.getId() > lastId) {
                    lastId = bookmarkItem.getId();
                }
            }
            lastId++;
        } else {
            lastId = 0;
        }
        String bookmarkName = context.getString(R.string.bookmarkName, lastId + 1);
        BookmarkData newBookmark = new BookmarkData(lastId, bookmarkName, currentPage);
        this.bookmarkList.add(newBookmark);
        return newBookmark;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Bookmark bookmark) {
            return this.bookSha1.equals(bookmark.bookSha1);
        }
        return false;
    }

    public String getBookSha1() {
        return bookSha1;
    }

    public List<BookmarkData> getBookmarkList() {
        return bookmarkList;
    }

    @Override
    public int hashCode() {
        return Objects.hash(bookSha1);
    }

    public void removeAll() {
        this.bookmarkList.clear();
    }

    /**
     * Removes only the first entry with this id and then stops; an unknown id leaves the list
     * unchanged.
     */
    public void removeBookmark(int id) {
        for (Iterator<BookmarkData> bookmarkItemIterator = this.bookmarkList.iterator(); bookmarkItemIterator.hasNext();) {
            BookmarkData bookmark = bookmarkItemIterator.next();
            if (bookmark.id == id) {
                bookmarkItemIterator.remove();
                return;
            }
        }
    }

    public void setBookSha1(String bookSha1) {
        this.bookSha1 = bookSha1;
    }

    /**
     * Renames only the first entry with this id; an unknown id is ignored.
     */
    public void updateBookmarkName(int id,  String newBookmarkName) {
        for (BookmarkData bookmarkItem : this.bookmarkList) {
            if (bookmarkItem.getId() == id) {
                bookmarkItem.setBookmarkName(newBookmarkName);
                return;
            }
        }
    }

    public static class BookmarkData implements Serializable {
        private static final long serialVersionUID = 12478547L;

        private String bookmarkName;
        private final int id;
        private final int pageNum;

        public BookmarkData(int bookmarkId, String bookmarkName, int bookmarkPageNum) {
            this.id = bookmarkId;
            this.bookmarkName = bookmarkName;
            this.pageNum = bookmarkPageNum;
        }

        /**
         * Equality uses id and page only and leaves the name out, so renaming an entry does not
         * change how it compares or hashes.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof BookmarkData bookmarkData) {
                if (this.id == bookmarkData.id && this.pageNum == bookmarkData.pageNum) {
                    return true;
                }
            }
            return false;
        }

        public String getBookmarkName() {
            return bookmarkName;
        }

        public int getId() {
            return id;
        }

        public int getPageNum() {
            return pageNum;
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, pageNum);
        }

        public void setBookmarkName(String bookmarkName) {
            this.bookmarkName = bookmarkName;
        }
    }
}
