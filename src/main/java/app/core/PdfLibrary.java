/*
 * Holds the app's PDF library state in one lazily created, process-wide instance: the all, recent
 * and bookmarked file lists, per-file reading info, bookmarks, quotes and search history, a
 * derived author list, and directory filter and exclude lists. The constructor loads all of it
 * from shared preferences through AppHelper, and first converts any legacy keys into their V2 keys
 * by re-linking each old record to a loaded file, then deletes the legacy key. The public methods
 * then change only the in-memory lists: a preference-key string chooses which file list to use,
 * and records are found by path or sha1, so replaceFile and setSha1ForPath push one change across
 * several lists. Only creation of the instance is synchronized; calls made after that are not.
 */
package app.core;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import ru.quavilio.simplepdfreader.model.Bookmark;
import ru.quavilio.simplepdfreader.model.Bookmark2;
import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.model.PdfInfo;
import ru.quavilio.simplepdfreader.model.PdfInfo2;
import ru.quavilio.simplepdfreader.model.PdfSearchHistory;
import ru.quavilio.simplepdfreader.model.PdfSearchHistory2;
import ru.quavilio.simplepdfreader.model.Quote;
import ru.quavilio.simplepdfreader.model.Quote2;
import ru.quavilio.simplepdfreader.model.SavedPage;

/**
 * Every list is final, so callers change its contents and never the reference; the lists hold file
 * objects or records that point back to a file by path and sha1.
 */
public final class PdfLibrary {
    /**
     * The Double checked locking singleton pattern.
     */

    public static volatile PdfLibrary instance;
    /**
     * Master file list; it is loaded before every migration because those migrations re-link old
     * records by searching it.
     */
    public final ArrayList <PdfFile3> allFiles;
    /**
     * Raw list of author strings built from allFiles, with no empty or duplicate entries.
     */
    public final ArrayList authors;
    /**
     * Files stored under PREF_PDF_BOOKMARKS_V3, kept apart from the per-page records in bookmarks.
     */
    public final ArrayList <PdfFile3> bookmarkFiles;
    /**
     * Bookmark records, each linked to a file by filepath and sha1.
     */
    public final ArrayList <Bookmark2> bookmarks;
    /**
     * Raw list of directory filter strings taken from a semicolon-separated preference.
     */
    public final ArrayList dirFilterList;
    /**
     * Raw list of exclude strings taken from PREF_FILE_SCAN_EXCLUDE_LIST.
     */
    public final ArrayList excludeList;
    /**
     * Reading-info records such as the saved page, linked to files by path and sha1 and matched by
     * id in setInfoPage.
     */
    public final ArrayList <PdfInfo2> infoFiles;
    /**
     * Read only once in the constructor, so a later preference change does not show up in this
     * instance.
     */
    public boolean debugLogger;
    public boolean debugPro;
    /**
     * Files stored under PREF_PDF_RECENT_V3, in the order they were added.
     */
    public final ArrayList <PdfFile3> recentFiles;
    /**
     * Search-history records linked to files by path and sha1.
     */
    public final ArrayList <PdfSearchHistory2> searchHistory;
    /**
     * Quote records linked to files by path and sha1.
     */
    public final ArrayList <Quote2> quotes;

    public PdfLibrary() {
        dirFilterList = new ArrayList();
        authors = new ArrayList();
        allFiles = new ArrayList();
        infoFiles = new ArrayList();
        recentFiles = new ArrayList();
        bookmarkFiles = new ArrayList();
        bookmarks = new ArrayList();
        quotes = new ArrayList();
        searchHistory = new ArrayList();

        // Every read casts AppHelper's wrapped object to SharedPreferences, so that object must be
        // a SharedPreferences before the first getInstance call.
        debugPro = ((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_DEBUG_PRO", false);
        debugLogger = ((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_DEBUG_LOGGER", false);

        // Splitting "a;b" gives [a, b]; the empty check matters because "".split(";") returns one
        // empty string, which would otherwise become a single blank entry.
        String fileScanFilterExcludeList = ((SharedPreferences) AppHelper.getInstance().wrapped).getString("PREF_FILE_SCAN_EXCLUDE_LIST", "");
        String[] filterExcludeStringList = fileScanFilterExcludeList.split(";");
        excludeList = new ArrayList(TextUtils.isEmpty(fileScanFilterExcludeList) ? new ArrayList() : Arrays.asList(filterExcludeStringList));

        // get file list from preference
        recentFiles.addAll(AppHelper.getInstance().getList("PREF_PDF_RECENT_V3"));

        // Loads the three file lists from their V3 keys before the migrations below, which look
        // records up in allFiles.
        bookmarkFiles.addAll(AppHelper.getInstance().getList("PREF_PDF_BOOKMARKS_V3"));

        allFiles.addAll(AppHelper.getInstance().getList("PREF_PDF_ALL_V3"));

        // A legacy key takes precedence: when it is present, its records are converted to V2 form
        // and the stored V2 value is overwritten rather than read.
        if (((SharedPreferences) AppHelper.getInstance().wrapped).contains("PREF_SEARCH_HISTORY_LIST")) {
            String jsonPdfInfoList = ((SharedPreferences) AppHelper.getInstance().wrapped).getString("PREF_SEARCH_HISTORY_LIST", null);
            ArrayList<PdfSearchHistory> temp;
            if (!TextUtils.isEmpty(jsonPdfInfoList)) {
                temp = (ArrayList<PdfSearchHistory>) PdfJson.fromJson(jsonPdfInfoList);
            } else {
                temp = new ArrayList<>();
            }
            // Each old entry is linked to the first file in allFiles with the same non-null sha1;
            // an entry with no such file is dropped and is not written back.
            for (PdfSearchHistory i : temp) {
                for (PdfFile3 j : allFiles) {
                    if (j.getSha1() != null && j.getSha1().equals(i.getBookSha1())) {
                        searchHistory.add(new PdfSearchHistory2(j.getPath(), j.getSha1(), i));
                        break;
                    }
                }
            }
            // When serialization returns null, nothing is written to the V2 key, yet the legacy
            // key below is still removed.
            String jsonstr = new PdfJson().toJson(searchHistory);

            if (jsonstr != null) {
                AppHelper.getInstance().putString("PREF_PDF_SEARCH_HISTORY_LIST_V2", jsonstr);
            }
            AppHelper.getInstance().removePreference("PREF_SEARCH_HISTORY_LIST");
        } else {
            String jsonPdfInfoList = ((SharedPreferences) AppHelper.getInstance().wrapped).getString("PREF_PDF_SEARCH_HISTORY_LIST_V2", null);
            ArrayList<PdfSearchHistory2> temp;
            if (!TextUtils.isEmpty(jsonPdfInfoList)) {
                temp = (ArrayList<PdfSearchHistory2>) PdfJson.fromJson(jsonPdfInfoList);
            } else {
                temp = new ArrayList<>();
            }
            // No legacy key exists, so the V2 list is loaded as stored; an empty or missing value
            // gives an empty list.
            searchHistory.addAll(temp);
        }

        // The three reading-info sources are checked in order: SAVED_FILE_LIST first, then
        // PREF_INFO_PDF, then the V2 key. One start handles only one legacy source, so if both
        // legacy keys exist, the second is converted on the next start.
        if (((SharedPreferences) AppHelper.getInstance().wrapped).contains("SAVED_FILE_LIST")) {
            ArrayList<SavedPage> al = new ArrayList<>();
            // each entry is "page###filename", optionally followed by "###" and a third number
            for (String entry : ((SharedPreferences) AppHelper.getInstance().wrapped).getStringSet("SAVED_FILE_LIST", new HashSet<String>())) {
                // For example, "12###book.pdf###3" splits into page 12, filename book.pdf and
                // third value 3, while "12###book.pdf" gives the third value 0.
                String[] parts = entry.split("###");
                try {
                    // SavedPage takes its arguments as filename, page, third value. An entry with
                    // no "###" makes parts[1] throw, and a non-numeric page makes parseInt throw.
                    al.add(new SavedPage(parts[1], Integer.parseInt(parts[0]),
                            parts.length >= 3 ? Integer.parseInt(parts[2]) : 0));
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    e.printStackTrace();
                    // A single malformed entry throws away every entry parsed so far, so the
                    // migration writes an empty info list and still deletes the legacy set.
                    al = new ArrayList<>();
                    break;
                }
            }
            for (SavedPage i : al) {
                for (PdfFile3 j : allFiles) {
                    // This source is matched by filename and not by sha1, so if two folders hold
                    // the same filename, the first file in allFiles gets the page.
                    if (i.getFilename().equals(j.getFilename())) {
                        // Only the page is copied into the new record; the third value of the
                        // saved entry is not carried over.
                        PdfInfo2 temp = new PdfInfo2(j.getPath(), j.getSha1());
                        temp.setPage(i.getPage());
                        infoFiles.add(temp);
                        break;
                    }
                }
            }
            String jsonstr = new PdfJson().toJson(infoFiles);
            if (jsonstr != null) {
                AppHelper.getInstance().putString("PREF_INFO_PDF_V2", jsonstr);
            }
            AppHelper.getInstance().removePreference("SAVED_FILE_LIST");
        } else if (((SharedPreferences) AppHelper.getInstance().wrapped).contains("PREF_INFO_PDF")) {
            // An empty stored string is treated like an empty list and does not reach the JSON
            // parser.
            String jsonPdfInfoList = ((SharedPreferences) AppHelper.getInstance().wrapped).getString("PREF_INFO_PDF", "");
            ArrayList<PdfInfo> temp;
            if (!TextUtils.isEmpty(jsonPdfInfoList)) {
                temp = (ArrayList<PdfInfo>) PdfJson.fromJson(jsonPdfInfoList);
            } else {
                temp = new ArrayList<>();
            }
            // Records an earlier start already migrated (from SAVED_FILE_LIST) are kept.
            String migrated = ((SharedPreferences) AppHelper.getInstance().wrapped).getString("PREF_INFO_PDF_V2", null);
            if (!TextUtils.isEmpty(migrated)) {
                infoFiles.addAll(PdfJson.parseList(migrated));
            }
            // The converted old records are added after any V2 records already kept, and the
            // merged list replaces the V2 value.
            for (PdfInfo i : temp) {
                for (PdfFile3 j : allFiles) {
                    if (j.getSha1() != null && j.getSha1().equals(i.getSha1())) {
                        infoFiles.add(new PdfInfo2(j.getPath(), j.getSha1(), i));
                        break;
                    }
                }
            }
            String jsonstr = new PdfJson().toJson(infoFiles);
            if (jsonstr != null) {
                AppHelper.getInstance().putString("PREF_INFO_PDF_V2", jsonstr);
            }
            AppHelper.getInstance().removePreference("PREF_INFO_PDF");
        } else {
            // Neither legacy key is present, so reading info comes only from the V2 key.
            String jsonPdfInfoList = ((SharedPreferences) AppHelper.getInstance().wrapped).getString("PREF_INFO_PDF_V2", null);
            ArrayList<PdfInfo2> temp;
            if (!TextUtils.isEmpty(jsonPdfInfoList)) {
                temp = (ArrayList<PdfInfo2>) PdfJson.fromJson(jsonPdfInfoList);
            } else {
                temp = new ArrayList<>();
            }
            infoFiles.addAll(temp);
        }

        // Converts bookmarks the same way as search history: each bookmark joins the first file
        // with a matching sha1, and a bookmark with no match is dropped.
        if (((SharedPreferences) AppHelper.getInstance().wrapped).contains("PREF_BOOKMARKS_LIST")) {
            String jsonBookmarksList = ((SharedPreferences) AppHelper.getInstance().wrapped).getString("PREF_BOOKMARKS_LIST", "");
            ArrayList<Bookmark> temp;
            if (!TextUtils.isEmpty(jsonBookmarksList)) {
                temp = (ArrayList<Bookmark>) PdfJson.fromJson(jsonBookmarksList);
            } else {
                temp = new ArrayList<>();
            }
            // A bookmark whose stored book sha1 is null never matches, because the comparison is
            // made from the file's non-null sha1.
            for (Bookmark i : temp) {
                for (PdfFile3 j : allFiles) {
                    if (j.getSha1() != null && j.getSha1().equals(i.getBookSha1())) {
                        bookmarks.add(new Bookmark2(j.getPath(), j.getSha1(), i));
                        break;
                    }
                }
            }
            String jsonstr = new PdfJson().toJson(bookmarks);
            if (jsonstr != null) {
                AppHelper.getInstance().putString("PREF_BOOKMARKS_LIST_V2", jsonstr);
            }
            AppHelper.getInstance().removePreference("PREF_BOOKMARKS_LIST");
        } else {
            String jsonBookmarksList = ((SharedPreferences) AppHelper.getInstance().wrapped).getString("PREF_BOOKMARKS_LIST_V2", null);
            ArrayList<Bookmark2> temp;
            if (!TextUtils.isEmpty(jsonBookmarksList)) {
                temp = (ArrayList<Bookmark2>) PdfJson.fromJson(jsonBookmarksList);
            } else {
                temp = new ArrayList<>();
            }
            bookmarks.addAll(temp);
        }

        // Quotes follow the same convert-once pattern, moving from PREF_QUOTES_LIST to
        // PREF_QUOTES_LIST_V2.
        if (((SharedPreferences) AppHelper.getInstance().wrapped).contains("PREF_QUOTES_LIST")) {
            String jsonQuotesList = ((SharedPreferences) AppHelper.getInstance().wrapped).getString("PREF_QUOTES_LIST", "");
            ArrayList<Quote> temp;
            if (!TextUtils.isEmpty(jsonQuotesList)) {
                temp = (ArrayList<Quote>) PdfJson.fromJson(jsonQuotesList);
            } else {
                temp = new ArrayList<>();
            }
            // Each old quote takes the path and sha1 of the first file whose sha1 matches its book
            // sha1.
            for (Quote i : temp) {
                for (PdfFile3 j : allFiles) {
                    if (j.getSha1() != null && j.getSha1().equals(i.getBookSha1())) {
                        quotes.add(new Quote2(j.getPath(), j.getSha1(), i));
                        break;
                    }
                }
            }
            String jsonstr = new PdfJson().toJson(quotes);
            if (jsonstr != null) {
                AppHelper.getInstance().putString("PREF_QUOTES_LIST_V2", jsonstr);
            }
            AppHelper.getInstance().removePreference("PREF_QUOTES_LIST");
        } else {
            String jsonQuotesList = ((SharedPreferences) AppHelper.getInstance().wrapped).getString("PREF_QUOTES_LIST_V2", null);
            ArrayList<Quote2> temp;
            if (!TextUtils.isEmpty(jsonQuotesList)) {
                temp = (ArrayList<Quote2>) PdfJson.fromJson(jsonQuotesList);
            } else {
                temp = new ArrayList<>();
            }
            quotes.addAll(temp);
        }

        // DIR_FILTER_LIST is a legacy filter key; its entries are re-saved through
        // AppHelper.saveFileScanFilterList and the key is then removed.
        if (((SharedPreferences) AppHelper.getInstance().wrapped).contains("DIR_FILTER_LIST")) {
            String fileScanFilterList = ((SharedPreferences) AppHelper.getInstance().wrapped).getString("DIR_FILTER_LIST", "");
            String[] filterStringList = fileScanFilterList.split(";");
            dirFilterList.addAll(new ArrayList(TextUtils.isEmpty(fileScanFilterList) ? new ArrayList() : Arrays.asList(filterStringList)));
            AppHelper.getInstance().saveFileScanFilterList(dirFilterList);
            AppHelper.getInstance().removePreference("DIR_FILTER_LIST");
        } else {
            // A normal start reads the filter from PREF_FILE_SCAN_FILTER_LIST and splits it on ";"
            // as the exclude list is split.
            String fileScanFilterList = ((SharedPreferences) AppHelper.getInstance().wrapped).getString("PREF_FILE_SCAN_FILTER_LIST", "");
            String[] filterStringList = fileScanFilterList.split(";");
            dirFilterList.addAll(new ArrayList(TextUtils.isEmpty(fileScanFilterList) ? new ArrayList() : Arrays.asList(filterStringList)));
        }
        // Authors are derived, not stored: a distinct, non-empty list in allFiles order.
        // removeFiles and removeFile drop an author whose last file leaves allFiles.
        for (PdfFile3 f : allFiles) {
            String author = f.getAuthor();
            if (!TextUtils.isEmpty(author) && !authors.contains(author)) {
                authors.add(author);
            }
        }
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static PdfLibrary getInstance() {
        // The outer check avoids taking the lock after creation, and the inner check stops two
        // threads that both saw null from each building an instance. The field is volatile, so a
        // thread that reads it non-null sees a fully constructed object.
        if (instance == null) { // if instance == null enter the synchronized block
            synchronized (PdfLibrary.class) {
                if (instance == null) { // Repeat the same condition also inside the synchronized block
                    instance = new PdfLibrary(); // The instance pdf library is null, so create a new pdf library
                }
            }
        }
        return instance; // return singleton pattern
    }

    /**
     * Add file.
     *
     * @param file the file
     * @param key  the key
     */
    public final void addFile(PdfFile3 file, String key) {
        // The key names the target list. Any other key does nothing here, and nothing in this
        // method writes preferences.
        switch (key) {
            case "PREF_PDF_ALL_V3":
                // Duplicates are detected with contains, which uses the file class's equals.
                if (!allFiles.contains(file)) {
                    allFiles.add(file);
                    // Only the all-files list feeds authors, so adding a file to recent or
                    // bookmarks never adds an author.
                    String author = file.getAuthor();
                    if (!TextUtils.isEmpty(author) && !authors.contains(author)) {
                        authors.add(author);
                    }
                }
                break;
            case "PREF_PDF_RECENT_V3":
                if (!recentFiles.contains(file)) {
                    recentFiles.add(file);
                }
                break;
            case "PREF_PDF_BOOKMARKS_V3":
                if (!bookmarkFiles.contains(file)) {
                    bookmarkFiles.add(file);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Add info pdf info.
     *
     * @param file the file
     * @return the pdf info
     */
    public final PdfInfo2 addInfo(PdfFile3 file) {
        // A new record is added each time, with no check for an existing record for the same file.
        // The record is returned so the caller can set its page through setInfoPage.
        PdfInfo2 info = new PdfInfo2(file.getPath(), file.getSha1());
        infoFiles.add(info);
        return info;
    }

    /**
     * Gets all count.
     *
     * @return the all count
     */
    public final String getAllCount() {
        // Returns the size as text, for example "3" for three files.
        return String.valueOf(allFiles.size());
    }

    /**
     * Gets author count.
     *
     * @return the author count
     */
    public final String getAuthorCount() {
        return String.valueOf(authors.size());
    }

    /**
     * Remove bookmark.
     *
     * @param file the file
     */
    public final void removeBookmark(PdfFile3 file) {
        // Removes at most one bookmark, the first that matches, even when the file has several.
        Iterator iterator = bookmarks.iterator();
        while (iterator.hasNext()) {
            Bookmark2 item = (Bookmark2) iterator.next();
            // A match on either path or sha1 is enough. The path is compared first, and a null
            // sha1 on the file turns off the sha1 test.
            if (file.getPath().equals(item.getFilepath()) || (file.getSha1() != null && file.getSha1().equals(item.getSha1()))) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Remove quote.
     *
     * @param file the file
     */
    public final void removeQuote(PdfFile3 file) {
        // Like removeBookmark, this removes only the first quote that matches by path or sha1.
        Iterator iterator = quotes.iterator();
        while (iterator.hasNext()) {
            Quote2 quote = (Quote2) iterator.next();
            if (file.getPath().equals(quote.getFilepath()) || (file.getSha1() != null && file.getSha1().equals(quote.getSha1()))) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Remove files.
     *
     * @param key  the key
     * @param list the list
     */
    public final void removeFiles(String key, final ArrayList list) {
        // The raw list is cast to PdfFile3 items, so it must hold only files. Any key other than
        // the three listed does nothing.
        switch (key) {
            case "PREF_PDF_ALL_V3":
                for (PdfFile3 i : (ArrayList<PdfFile3>) list) {
                    allFiles.remove(i);
                    // Each file's author is checked right after that file leaves allFiles, so an
                    // author shared by two removed files goes away only once both are gone.
                    removeAuthorOf(i);
                }
                break;
            case "PREF_PDF_RECENT_V3":
                for (PdfFile3 i : (ArrayList<PdfFile3>) list) {
                    recentFiles.remove(i);
                }
                break;
            case "PREF_PDF_BOOKMARKS_V3":
                for (PdfFile3 i : (ArrayList<PdfFile3>) list) {
                    bookmarkFiles.remove(i);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops the removed file's author once no file in allFiles has it.
     */
    private void removeAuthorOf(PdfFile3 removed) {
        // This must run after the file has left allFiles; otherwise the removed file would match
        // itself and no author would ever be dropped. For example, with A and B both by X,
        // removing A keeps X, and then removing B drops X.
        for (PdfFile3 f : allFiles) {
            if (TextUtils.equals(f.getAuthor(), removed.getAuthor())) {
                return;
            }
        }
        // A null or empty author is never in authors, so removing it has no effect.
        authors.remove(removed.getAuthor());
    }

    /**
     * Remove file.
     *
     * @param file the file
     * @param key  the key
     */
    public final void removeFile(PdfFile3 file, String key) {
        // Same key dispatch as removeFiles, but for a single file. List remove uses equals and
        // removes the first equal entry only.
        switch (key) {
            case "PREF_PDF_ALL_V3":
                allFiles.remove(file);
                removeAuthorOf(file);
                break;
            case "PREF_PDF_RECENT_V3":
                recentFiles.remove(file);
                break;
            case "PREF_PDF_BOOKMARKS_V3":
                bookmarkFiles.remove(file);
                break;
            default:
                break;
        }
    }

    /**
     * Finds entries by the old sha1 passed in. In the three file lists, the first match is
     * replaced by the new file object. In info, bookmarks and quotes, only the sha1 of the first
     * match changes; their stored path is left as it was. Search history is not touched.
     */
    public final void replaceFile(PdfFile3 file, String sha1) {
        for (int i = 0; i < allFiles.size(); i++) {
            PdfFile3 item =  (PdfFile3) allFiles.get(i);
            // Null entries and entries with a null sha1 are skipped, so a file whose sha1 has not
            // yet been computed cannot be replaced here.
            if (item != null && item.getSha1() != null && item.getSha1().equals(sha1)) {
                allFiles.set(i, file);
                break;
            }
        }
        for (int i = 0; i < bookmarkFiles.size(); i++) {
            PdfFile3 item =  (PdfFile3) bookmarkFiles.get(i);
            if (item != null && item.getSha1() != null && item.getSha1().equals(sha1)) {
                bookmarkFiles.set(i, file);
                break;
            }
        }
        for (int i = 0; i < recentFiles.size(); i++) {
            PdfFile3 item =  (PdfFile3) recentFiles.get(i);
            if (item != null && item.getSha1() != null && item.getSha1().equals(sha1)) {
                recentFiles.set(i, file);
                break;
            }
        }
        for (int i = 0; i < infoFiles.size(); i++) {
            PdfInfo2 item = (PdfInfo2) infoFiles.get(i);
            if (item.getSha1() != null && item.getSha1().equals(sha1)) {
                // The record takes the new file's sha1, which lets the records follow a file whose
                // content, and therefore sha1, has changed.
                item.setSha1(file.getSha1());
                break;
            }
        }
        for (int i = 0; i < bookmarks.size(); i++) {
            Bookmark2 item = (Bookmark2) bookmarks.get(i);
            if (item.getSha1() != null && item.getSha1().equals(sha1)) {
                item.setSha1(file.getSha1());
                break;
            }
        }
        for (int i = 0; i < quotes.size(); i++) {
            Quote2 item = (Quote2) quotes.get(i);
            if (item.getSha1() != null && item.getSha1().equals(sha1)) {
                item.setSha1(file.getSha1());
                break;
            }
        }
    }

    /**
     * Rename file.
     *
     * @param key      the key
     * @param newName  the new name
     * @param oldPath  the old path
     * @param filepath the filepath
     * @return the boolean
     */
    public final boolean renameFile(String filepath, String newName, String oldPath, String key) {
        // Only the list named by the key is searched. The first file whose path equals oldPath is
        // changed in place and true is returned; no match, or an unknown key, returns false.
        switch (key) {
            case "PREF_PDF_ALL_V3":
                for (PdfFile3 file : allFiles) {
                    if (file != null && file.getPath().equals(oldPath)) {
                        // The filename and path are set separately, so the caller has to pass a
                        // filepath that agrees with newName.
                        file.setFilename(newName);
                        file.setPath(filepath);
                        return true;
                    }
                }
                break;
            case "PREF_PDF_RECENT_V3":
                for (PdfFile3 file : recentFiles) {
                    if (file != null && file.getPath().equals(oldPath)) {
                        file.setFilename(newName);
                        file.setPath(filepath);
                        return true;
                    }
                }
                break;
            case "PREF_PDF_BOOKMARKS_V3":
                for (final PdfFile3 file : bookmarkFiles) {
                    if (file != null && file.getPath().equals(oldPath)) {
                        file.setFilename(newName);
                        file.setPath(filepath);
                        return true;
                    }
                }
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Sets info page.
     *
     * @param info the info
     * @param page the page
     */
    public final void setInfoPage(PdfInfo2 info, int page) {
        // The record is found by id, not by reference, so a copy carrying the same id also works;
        // if no id matches, nothing happens.
        for (PdfInfo2 i : infoFiles) {
            if (i.getId() == info.getId()) {
                i.setPage(page);
                break;
            }
        }
    }

    /**
     * Sets the metadata on the first file with the given path in each of the three file lists,
     * skipping null entries.
     */
    public final void setMetaData(String path, ArrayList metaData) {
        for (PdfFile3 file : allFiles) {
            if (file != null && file.getPath().equals(path)) {
                file.setMetaData(metaData);
                break;
            }
        }
        for (PdfFile3 file : recentFiles) {
            if (file != null && file.getPath().equals(path)) {
                file.setMetaData(metaData);
                break;
            }
        }
        for (PdfFile3 file : bookmarkFiles) {
            if (file != null && file.getPath().equals(path)) {
                file.setMetaData(metaData);
                break;
            }
        }
    }

    /**
     * Sets the sha1 on the first item with the given path in each of five collections. Any later
     * records for the same path, such as a second bookmark, keep their old sha1.
     */
    public final void setSha1ForPath(String path, String sha1) {
        for (PdfFile3 file : allFiles) {
            if (file.getPath().equals(path)) {
                file.setSha1(sha1);
                break;
            }
        }
        for (Quote2 q : quotes) {
            if (q.getFilepath().equals(path)) {
                q.setSha1(sha1);
                break;
            }
        }
        for (Bookmark2 b : bookmarks) {
            if (b.getFilepath().equals(path)) {
                b.setSha1(sha1);
                break;
            }
        }
        for (PdfInfo2 i : infoFiles) {
            if (i.getFilepath().equals(path)) {
                i.setSha1(sha1);
                break;
            }
        }
        // Search history is included here, unlike in replaceFile, so a hash computed for a path
        // reaches every record type.
        for (PdfSearchHistory2 s : searchHistory) {
            if (s.getFilepath().equals(path)) {
                s.setSha1(sha1);
                break;
            }
        }
    }
}
