/*
 * Holds the bookmarks for one PDF file, tied to its path and SHA-1, and gives each instance its
 * own long id from IdGenerator when it is built. Entries are BookmarkData objects with an int id,
 * a name and a page. addBookmark derives new ids from the existing ones, and removeBookmark and
 * updateBookmarkName look entries up by that id. The second constructor turns the older Bookmark
 * format into this one by copying every entry. Equality and hashing follow the generated id, not
 * the path or SHA-1.
 */
package ru.quavilio.simplepdfreader.model;

import app.core.IdGenerator;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import ru.quavilio.simplepdfreader.R;

public class Bookmark2 implements Serializable {
    private static final long serialVersionUID = 1012L;

    /**
     * Taken from IdGenerator in both constructors and never reassigned; it is the only value
     * equals and hashCode look at.
     */
    private final long id;
    private String sha1;
    private String filepath;

    private final List<BookmarkData> bookmarkList;

    public Bookmark2(String filepath, String sha1) {
        this.id = IdGenerator.getInstance().nextBookmarkId();
        this.filepath = filepath;
        this.sha1 = sha1;
        this.bookmarkList = new ArrayList<>();
    }

    /**
     * Copies each entry of the given Bookmark into a new BookmarkData with the same id, name and
     * page, so later renames here leave the source untouched. The source's SHA-1 is not read; the
     * sha1 argument is used instead.
     */
    public Bookmark2(String filepath, String sha1, Bookmark bookmark) {
        this.id = IdGenerator.getInstance().nextBookmarkId();
        this.filepath = filepath;
        this.sha1 = sha1;
        this.bookmarkList = new ArrayList<>();
        for (Bookmark.BookmarkData bookmarkData : bookmark.getBookmarkList()) {
            this.bookmarkList.add(new BookmarkData(bookmarkData.getId(), bookmarkData.getBookmarkName(), bookmarkData.getPageNum()));
        }
    }

    /**
     * The new id is one past the largest id present, or 0 when the list is empty; e.g. ids 1 and 5
     * give id 6, and the name is formatted with 7. Ids carried over by the copying constructor are
     * included, so new ids stay above them.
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
        if (o instanceof Bookmark2 bookmark) {
            return this.id == bookmark.getId();
        }
        return false;
    }

    /**
     * Returns the live list, so entries added to it directly skip addBookmark's id rule.
     */
    public List<BookmarkData> getBookmarkList() {
        return bookmarkList;
    }

    public String getFilepath() {
        return filepath;
    }

    public long getId() {
        return id;
    }

    public String getSha1() {
        return sha1;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public void removeAll() {
        this.bookmarkList.clear();
    }

    /**
     * Stops at the first entry with a matching id; if nothing matches, the list stays as it was.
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

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public void updateBookmarkName(int id,  String newBookmarkName) {
        for (BookmarkData bookmarkItem : this.bookmarkList) {
            if (bookmarkItem.getId() == id) {
                bookmarkItem.setBookmarkName(newBookmarkName);
                return;
            }
        }
    }

    public static class BookmarkData implements Serializable {
        private static final long serialVersionUID = 1013L;

        private String bookmarkName;
        private final int id;
        private final int pageNum;

        public BookmarkData(int bookmarkId, String bookmarkName, int bookmarkPageNum) {
            this.id = bookmarkId;
            this.bookmarkName = bookmarkName;
            this.pageNum = bookmarkPageNum;
        }

        /**
         * Entries compare by id and page only, so name changes made through setBookmarkName do not
         * affect equality or hashCode.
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
