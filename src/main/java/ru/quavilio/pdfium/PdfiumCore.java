/*
 * Wraps a native PDF library behind the ICore interface. Documents are opened from a file
 * descriptor, and each PdfDocument keeps maps of open native page handles and form handles.
 * Rendering, text search, letter extraction, links, bookmarks, metadata, stamps, page deletion,
 * saving and form input all go through JNI calls that use those maps. One static lock serializes
 * every native call across all instances, and private helpers called from inside locked methods
 * rely on that lock being reentrant. Many page calls need the page opened first through openPage,
 * which stores its handle in nativePagesPtr. closeDocument releases forms, then pages, then the
 * document.
 */
package ru.quavilio.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.quavilio.pdfium.common.DocBookmark;
import ru.quavilio.pdfium.common.DocFindWord;
import ru.quavilio.pdfium.common.DocLetter;
import ru.quavilio.pdfium.common.DocLink;
import ru.quavilio.pdfium.common.DocMeta;
import ru.quavilio.pdfium.common.DocMetaPdf;
import ru.quavilio.pdfium.common.ICore;
import ru.quavilio.pdfium.common.IDocument;
import ru.quavilio.pdfium.util.Size;

public class PdfiumCore implements ICore {
    /**
     * Reflection target: the int held in this private field of java.io.FileDescriptor is the
     * descriptor number that nativeOpenDocument receives.
     */
    private static final Class FD_CLASS = FileDescriptor.class;
    private static final String FD_FIELD_NAME = "descriptor";
    /**
     * Static, so one lock covers every instance and every document; Java monitors are reentrant,
     * which lets locked methods call other locked methods, as deletePage does with getPageCount.
     */
    private final static Object lock = new Object();
    /**
     * Cached reflected field, looked up on the first getNumFd call and reused afterwards.
     */
    private static Field mFdField = null;
    /**
     * Codes returned by the native form touch calls; result() maps touch, keyboard and combobox to
     * TouchFormResult values and anything else, including normal, to UNKNOWN.
     */
    private final int normal = 0;
    private final int touch = 1;
    private final int keyboard = 2;
    private final int combobox = 3;
    /**
     * Screen density read once in the constructor; pixel sizes, page sizes and rendering pass it
     * to the native side, while the point getters do not use it.
     */
    private final int mCurrentDpi;
    private Object letter;

    /**
     * Log tag.
     */
    private static final String TAG = "ru.quavilio.pdfium.PdfiumCore";

    static {
        // If loading fails the error is only logged, so the class still initializes and the first
        // native method call then throws UnsatisfiedLinkError instead.
        try {
            System.loadLibrary("atpdf");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Native libraries failed to load - " + e);
        }
    }

    /**
     * @param ctx the context to use
     */
    public PdfiumCore(Context ctx) {
        // densityDpi comes from the context's display metrics, so every document handled by this
        // instance is measured and rendered at that screen's density.
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Accepts tags that start with a letter or underscore followed by letters, digits or
     * underscores, matched against the whole string: "Title" and "My_Key1" pass, "1Key" and
     * "Key-1" fail. getMetaText and setMetaText reject failing tags before any native call, and a
     * null tag throws NullPointerException.
     */
    private boolean checkTag(String tag) {
        return tag.matches("[A-Za-z_]+\\w*");
    }

    /**
     * Reads the raw descriptor number from the ParcelFileDescriptor's FileDescriptor by
     * reflection, making the private field accessible on first use. If the field is missing or
     * inaccessible the stack trace is printed and -1 is returned, which newDocument passes to the
     * native open as it is.
     */
    private static int getNumFd(ParcelFileDescriptor fdObj) {
        try {
            if (mFdField == null) {
                mFdField = FD_CLASS.getDeclaredField(FD_FIELD_NAME);
                mFdField.setAccessible(true);
            }
            return mFdField.getInt(fdObj.getFileDescriptor());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Native methods bound to the atpdf library loaded above; documents, pages, links, bookmarks,
     * searches, letter lists and forms all travel as long handles created on the native side.
     */
    private native int nativeIsFileExist(String path);
    private native void nativeAfterOpenPage(long formPtr, Bitmap bitmap);

    private native String nativeAfterFindWord(long findPtr, int index);

    private native void nativeBeforeClosePage(long formPtr);

    private native String nativeBeforeFindWord(long findPtr, int index);

    private native long nativeBeginFormBitmap(
            long docPtr,
            long pagePtr,
            int width,
            int height);

    private native int nativeClearStamps(long docPtr, int index);

    private native void nativeCloseDocument(long docPtr);

    private native void nativeCloseFindWord(long findPtr);

    private native void nativeCloseLetters(long lettersPtr);

    private native void nativeClosePage(long pagePtr);

    private native void nativeClosePages(long[] pagePtr);

    private native int nativeComboBoxSetIndex(long formPtr, int index, Bitmap bitmap);

    private native int nativeComboBoxWordsCount();

    private native String nativeComboBoxWordsWord(int index);

    private native int nativeCountFindWord(long findPtr);

    private native int nativeCountLetters(long lettersPtr);

    private native int nativeCurrentCursorPosition();

    private native int nativeCurrentLimitChar();

    private native String nativeCurrentWord();

    private native int nativeDeletePage(long docPtr, int index);

    private native void nativeEndFormBitmap(long formPtr);

    private native long nativeGetBookmarkDestIndex(long docPtr, long bookmarkPtr);

    private native String nativeGetBookmarkTitle(long bookmarkPtr);

    /**
     * Boxed return type, so a link without an internal page target can come back as null;
     * getPageLinks relies on that.
     */
    private native Integer nativeGetDestPageIndex(long docPtr, long linkPtr);

    private native String nativeGetDocumentMetaText(long docPtr, String tag);

    /**
     * The parent is a boxed Long so that null can ask for the first top-level entry, as
     * getTableOfContents does.
     */
    private native Long nativeGetFirstChildBookmark(long docPtr, Long bookmarkPtr);

    private native RectF nativeGetLinkRect(long linkPtr);

    private native String nativeGetLinkURI(long docPtr, long linkPtr);

    private native int nativeGetPageCount(long docPtr);

    private native int nativeGetPageHeightPixel(long pagePtr, int dpi);

    private native int nativeGetPageHeightPoint(long pagePtr);

    private native long[] nativeGetPageLinks(long pagePtr);

    private native Size nativeGetPageSizeByIndex(long docPtr, int index, int dpi);

    private native int nativeGetPageWidthPixel(long pagePtr, int dpi);

    private native int nativeGetPageWidthPoint(long pagePtr);

    private native Long nativeGetSiblingBookmark(long docPtr, long bookmarkPtr);

    private native int nativeIndexFindWord(long findPtr, int index);

    private native int nativeIsMetaKeyExist(long docPtr, String key);

    private native long nativeLoadPage(long docPtr, int index);

    private native long[] nativeLoadPages(long docPtr, int fromIndex, int toIndex);

    private native String nativeMetaGetKey(long docPtr, int key);

    private native int nativeMetaGetKeysCount(long docPtr);

    private native int nativeMetaRemoveKey(long docPtr, String key);

    private native int nativeMetaSetText(long docPtr, String key, byte[] text);

    private native int nativeOnDoubleTouch(long formPtr, float pageX, float pageY, Bitmap bitmap);

    private native int nativeOnEnterChar(long formPtr, int ch, Bitmap bitmap);

    private native int nativeOnTouch(long formPtr, int index, float pageX, float pageY, Bitmap bitmap);

    private native long nativeOpenDocument(int fd, String password);

    private native long nativeOpenFindWord(long docPtr, byte[] phrase, int direction, int index);

    private native long nativeOpenLetters(long pagePtr);

    private native Point nativePageCoordsToDevice(long pagePtr, int startX, int startY, int sizeX, int sizeY, int rotate, double pageX, double pageY);

    private native boolean nativePageIsVertical(long pagePtr);

    private native int nativePutStamp(long docPtr, int pageIndex, Bitmap bitmap, float left, float top, float right, float bottom);

    private native RectF nativeRectFindWord(long findPtr, int listIndex);

    private native long nativeReloadPage(long docPtr, long pagePtr, int index);

    private native void nativeRenderPage(long pagePtr, Surface surface, int dpi, int startX, int startY, int drawSizeHor, int drawSizeVer, boolean renderAnnot);

    private native void nativeRenderPageBitmap(long pagePtr, Bitmap bitmap, int dpi, int startX, int startY, int drawSizeHor, int drawSizeVer, boolean renderAnnot, byte[] bitmapBuffer);

    private native int nativeSaveFile(long docPtr, String filename);

    private native void nativeShowCursor(long formPtr, int show, Bitmap bitmap);

    private native int nativeTextGroup(long lettersPtr, int index);

    private native RectF nativeTextRect(long lettersPtr, int index);

    private native long nativeTextSymbol(long lettersPtr, int index);

    private native int nativeUpdateFormBitmap(long formPtr, Bitmap bitmap, int left, int top, int right, int bottom);

    /*
     * @param pageIndex
     * @return true if page is vertical and false if it is horizontal/landscape
     */
    private boolean pageIsVertical(PdfDocument doc, int pageIndex) {
        // Only pages already opened into nativePagesPtr are asked; an unopened page reports false
        // instead of being loaded.
        synchronized (lock) {
            Long pageObj = doc.nativePagesPtr.get(pageIndex);
            if (pageObj != null)
                return nativePageIsVertical(pageObj);
            return false;
        }
    }

    /**
     * Size in PDF points from the open page handle, or 0 when the page is not open; no dpi is
     * involved, unlike getPageWidth.
     */
    private int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            Long pagePtr = doc.nativePagesPtr.get(pageIndex);
            if (pagePtr == null)
                return 0;
            return nativeGetPageWidthPoint(pagePtr);
        }
    }

    /**
     * Same rule as the width in points: 0 for a page without an open handle.
     */
    private int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            Long pagePtr = doc.nativePagesPtr.get(pageIndex);
            if (pagePtr == null)
                return 0;
            return nativeGetPageHeightPoint(pagePtr);
        }
    }

    /**
     * Pixel width of an open page at mCurrentDpi, with 0 for an unopened page, so a caller cannot
     * tell an unopened page from a zero-width one.
     */
    private int getPageWidth(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            Long pagePtr = doc.nativePagesPtr.get(pageIndex);
            if (pagePtr == null)
                return 0;
            return nativeGetPageWidthPixel(pagePtr, mCurrentDpi);
        }
    }

    /**
     * Pixel height at mCurrentDpi, following the same 0-when-unopened rule as getPageWidth.
     */
    private int getPageHeight(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            Long pagePtr = doc.nativePagesPtr.get(pageIndex);
            if (pagePtr == null)
                return 0;
            return nativeGetPageHeightPixel(pagePtr, mCurrentDpi);
        }
    }

    /**
     * Call this once you're done with the instance
     */
    @Override
    public void closeDocument(IDocument doc) {
        // Form handles are ended first, then every open page handle, then the document itself, so
        // no handle is released after the document it came from; PdfDocument.close() runs last.
        synchronized (lock) {
            PdfDocument pdfDocument = (PdfDocument) doc;
            for (Map.Entry<Integer, PdfForm> entry : pdfDocument.forms.entrySet()) {
                nativeEndFormBitmap(entry.getValue().getFormHandle());
            }
            for (Integer index : pdfDocument.nativePagesPtr.keySet()) {
                nativeClosePage(pdfDocument.nativePagesPtr.get(index));
            }
            nativeCloseDocument(pdfDocument.nativeDocPtr);
            pdfDocument.close();
        }
    }

    /**
     * Asks the native document directly, so it counts all pages, open or not.
     */
    private int getPageCount(PdfDocument doc) {
        synchronized (lock) {
            return nativeGetPageCount(doc.nativeDocPtr);
        }
    }

    /**
     * Works from the document handle and an index, so the page does not have to be opened first;
     * mCurrentDpi goes along to the native side.
     */
    private Size getPageSize(PdfDocument doc, int index) {
        synchronized (lock) {
            return nativeGetPageSizeByIndex(doc.nativeDocPtr, index, mCurrentDpi);
        }
    }

    /**
     * Loads a range of pages in one native call and records each handle in nativePagesPtr under
     * consecutive indices starting at fromIndex. Handles past toIndex are not recorded: from 3 to
     * 5 with four handles returned stores pages 3, 4 and 5 and skips the fourth, though all four
     * are returned. An index already in the map gets its entry replaced.
     */
    private long[] openPage(PdfDocument doc, int fromIndex, int toIndex) {
        synchronized (lock) {
            long[] pages = nativeLoadPages(doc.nativeDocPtr, fromIndex, toIndex);
            int pageIndex = fromIndex;
            for (long page : pages) {
                if (pageIndex > toIndex)
                    break;
                doc.nativePagesPtr.put(pageIndex, page);
                pageIndex++;
            }
            return pages;
        }
    }

    /**
     * Opens one page and stores its handle; openPage and createFormBitmap use it. When native
     * loading throws IllegalStateException the trace is printed, null is returned and no map entry
     * is made.
     */
    private Long openPageInternal(IDocument doc, int pageIndex) {
        synchronized (lock) {
            PdfDocument pdfDocument = (PdfDocument) doc;
            // A page that is open already keeps its native page.
            Long open = pdfDocument.nativePagesPtr.get(pageIndex);
            if (open != null) return open;
            long page;
            try {
                page = nativeLoadPage(pdfDocument.nativeDocPtr, pageIndex);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return null;
            }
            pdfDocument.nativePagesPtr.put(pageIndex, page);
            return page;
        }
    }

    @Override
    public void clearStamps(IDocument doc, int pageIndex) {
        // The stamps are removed in the document, then the open page handle for that index is
        // reloaded so later rendering and text calls see the change; an unopened page is left
        // alone.
        PdfDocument pdfDocument = (PdfDocument) doc;
        synchronized (lock) {
            nativeClearStamps(pdfDocument.nativeDocPtr, pageIndex);
            reloadPage(pdfDocument, pageIndex);
        }
    }

    @Override
    public List<DocBookmark> getTableOfContents(IDocument doc) {
        synchronized (lock) {
            PdfDocument pdfDocument = (PdfDocument) doc;
            List<DocBookmark> topLevel = new ArrayList<DocBookmark>();
            // A null parent asks for the document's first top-level bookmark; a document without
            // bookmarks returns an empty list.
            Long bookmarkPtr = nativeGetFirstChildBookmark(pdfDocument.nativeDocPtr, null);
            if (bookmarkPtr != null) {
                recursiveGetBookmark(topLevel, pdfDocument, bookmarkPtr);
            }
            return topLevel;
        }
    }

    /**
     * Adds the bookmark to the tree, then its children, then its following siblings in turn;
     * only the children's levels recurse
     */
    private void recursiveGetBookmark(List<DocBookmark> tree, PdfDocument pdfDocument, long bookmarkPtr) {
        synchronized (lock) {
            try {
                // Siblings are walked in a loop, so only nesting depth adds stack frames; a
                // StackOverflowError from very deep nesting is caught, and the entries added so
                // far stay in the tree.
                for (Long ptr = bookmarkPtr; ptr != null; ptr = nativeGetSiblingBookmark(pdfDocument.nativeDocPtr, ptr)) {
                    String title = nativeGetBookmarkTitle(ptr);
                    long pageIdx = nativeGetBookmarkDestIndex(pdfDocument.nativeDocPtr, ptr);
                    // The native bookmark pointer is kept on the bookmark together with its title
                    // and destination page index.
                    DocBookmark bookmark = new DocBookmarkPdf(title, pageIdx, ptr);
                    tree.add(bookmark);
                    Long child = nativeGetFirstChildBookmark(pdfDocument.nativeDocPtr, ptr);
                    if (child != null) {
                        // Children are appended to this bookmark's own child list, so the returned
                        // list mirrors the outline's nesting.
                        recursiveGetBookmark(bookmark.getChildren(), pdfDocument, child);
                    }
                }
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public DocMeta getDocumentMeta(IDocument doc) {
        synchronized (lock) {
            PdfDocument pdfDocument = (PdfDocument) doc;
            // Each standard Info key is read separately; title and author go to the constructor,
            // the rest through setters, and whatever the native side returns for a key is stored
            // as it is.
            String title = nativeGetDocumentMetaText(pdfDocument.nativeDocPtr, "Title");
            String author = nativeGetDocumentMetaText(pdfDocument.nativeDocPtr, "Author");
            DocMetaPdf meta = new DocMetaPdf(title, author);
            meta.setSubject(nativeGetDocumentMetaText(pdfDocument.nativeDocPtr, "Subject"));
            meta.setKeywords(nativeGetDocumentMetaText(pdfDocument.nativeDocPtr, "Keywords"));
            meta.setCreator(nativeGetDocumentMetaText(pdfDocument.nativeDocPtr, "Creator"));
            meta.setProducer(nativeGetDocumentMetaText(pdfDocument.nativeDocPtr, "Producer"));
            meta.setCreationDate(nativeGetDocumentMetaText(pdfDocument.nativeDocPtr, "CreationDate"));
            meta.setModDate(nativeGetDocumentMetaText(pdfDocument.nativeDocPtr, "ModDate"));
            return meta;
        }
    }

    @Override
    public void openPage(IDocument doc, int pageIndex) {
        // The handle is discarded here; a page that fails to load stays absent from
        // nativePagesPtr, and later page calls treat it as unopened.
        openPageInternal(doc, pageIndex);
    }

    @Override
    public boolean isPageVertical(IDocument doc, int pageIndex) {
        // Reads only an already open page; see pageIsVertical for the unopened case.
        return pageIsVertical((PdfDocument) doc, pageIndex);
    }

    @Override
    public int getPageCount(IDocument doc) {
        return getPageCount((PdfDocument) doc);
    }

    @Override
    public Size getPageSize(IDocument doc, int pageIndex) {
        // Delegates to the index-based size lookup, which does not need the page to be open.
        return getPageSize((PdfDocument) doc, pageIndex);
    }

    @Override
    public List<DocLink> getPageLinks(IDocument doc, int pageIndex) {
        synchronized (lock) {
            PdfDocument pdfDocument = (PdfDocument) doc;
            List<DocLink> links = new ArrayList<>();
            // Only open pages are asked for links; for an unopened page the empty list is
            // returned.
            Long pagePtr = pdfDocument.nativePagesPtr.get(pageIndex);
            if (pagePtr == null)
                return links;
            long[] linkPtrs = nativeGetPageLinks(pagePtr);
            for (long linkPtr : linkPtrs) {
                // A link may carry an internal page target, an external URI or both; links without
                // a rectangle, or without either target, are skipped.
                Integer index = nativeGetDestPageIndex(pdfDocument.nativeDocPtr, linkPtr);
                String uri = nativeGetLinkURI(pdfDocument.nativeDocPtr, linkPtr);
                RectF rect = nativeGetLinkRect(linkPtr);
                if (rect == null || (index == null && uri == null))
                    continue;
                links.add(new DocLink(rect, index, uri));
            }
            return links;
        }
    }

    @Override
    public int removeMetaText(IDocument doc, String tag) {
        synchronized (lock) {
            // The tag goes straight to the native side without the checkTag filter that
            // getMetaText and setMetaText apply; the native status code is returned as it is.
            return nativeMetaRemoveKey(((PdfDocument) doc).nativeDocPtr, tag);
        }
    }

    @Override
    public boolean isMetaKeyExist(IDocument doc, String key) {
        synchronized (lock) {
            // Only a native result of 1 counts as present; every other value means absent.
            return nativeIsMetaKeyExist(((PdfDocument) doc).nativeDocPtr, key) == 1;
        }
    }

    @Override
    public String getMetaText(IDocument doc, String tag) {
        // An invalid tag returns null without reaching the native side.
        if (!checkTag(tag))
            return null;
        synchronized (lock) {
            String docMeta = nativeGetDocumentMetaText(((PdfDocument) doc).nativeDocPtr, tag);
            return docMeta;
        }
    }

    @Override
    public int setMetaText(IDocument doc, String tag, String text) {
        // A tag failing checkTag gives -1 before any native work.
        if (!checkTag(tag))
            return -1;
        synchronized (lock) {
            PdfDocument pdfDocument = (PdfDocument) doc;
            // The value is sent as UTF-16LE bytes without a byte order mark, so "Ab" becomes the
            // four bytes 41 00 62 00; a null text throws NullPointerException here.
            byte[] textbyte = text.getBytes(StandardCharsets.UTF_16LE);
            return nativeMetaSetText(pdfDocument.nativeDocPtr, tag, textbyte);
        }
    }

    @Override
    public List<String> getMetaAllKeys(IDocument pdfDocument) {
        List<String> list = new ArrayList<>();
        synchronized (lock) {
            PdfDocument doc = (PdfDocument) pdfDocument;
            // Keys are fetched by position from 0 to count-1; a count of 0 or less yields an empty
            // list.
            int count = nativeMetaGetKeysCount(doc.nativeDocPtr);
            for (int i = 0; i < count; i++) {
                list.add(nativeMetaGetKey(doc.nativeDocPtr, i));
            }
            return list;
        }
    }

    @Override
    public List<DocFindWord> findWord(String word, IDocument pdfDocument, int pageIndex, int direction, int index) {
        synchronized (lock) {
            PdfDocument doc = (PdfDocument) pdfDocument;
            List<DocFindWord> wordList = new ArrayList<>();
            // A null document returns an empty list before any handle is read.
            if (doc == null)
                return wordList;
            boolean close;
            // A page that is not open is loaded only for this search and closed at the end without
            // being stored in nativePagesPtr; an open page is used and left open.
            Long pagePtr = doc.nativePagesPtr.get(pageIndex);
            if (pagePtr == null) {
                pagePtr = nativeLoadPage(doc.nativeDocPtr, pageIndex);
                close = true;
            } else {
                close = false;
            }
            // The phrase goes to the native search as UTF-16LE bytes, with direction and index
            // passed through unchanged.
            byte[] wordByte = word.getBytes(StandardCharsets.UTF_16LE);
            // The search is opened on the page handle, even though the native parameter is named
            // for a document.
            long wordPtr = nativeOpenFindWord(pagePtr, wordByte, direction, index);
            int wordIndex, wordCount = nativeCountFindWord(wordPtr);
            // For each hit the native search supplies its character index, its rectangle and the
            // text before and after it; the search handle is closed before any temporary page.
            for (int i = 0; i < wordCount; i++) {
                wordIndex = nativeIndexFindWord(wordPtr, i);
                RectF rect = nativeRectFindWord(wordPtr, i);
                String before = nativeBeforeFindWord(wordPtr, i);
                String after = nativeAfterFindWord(wordPtr, i);
                wordList.add(new DocFindWord(wordIndex, rect, before, after));
            }
            nativeCloseFindWord(wordPtr);
            if (close) nativeClosePage(pagePtr);
            return wordList;
        }
    }

    @Override
    public List<DocLetter> getPageLetters(IDocument pdfDocument, int pageIndex) {
        synchronized (lock) {
            PdfDocument doc = (PdfDocument) pdfDocument;
            List<DocLetter> letters = new ArrayList<>();
            // Letters come only from open pages; an unopened page gives an empty list.
            Long pagePtr = doc.nativePagesPtr.get(pageIndex);
            if (pagePtr == null) {
                return letters;
            }
            long lettersPtr = nativeOpenLetters(pagePtr);
            int letterCount = nativeCountLetters(lettersPtr);

            for (int i = 0; i < letterCount; i++) {
                // The native symbol is a long narrowed to a char, so only its low 16 bits are
                // kept: 0x1F600 becomes 0xF600.
                char letter = (char) nativeTextSymbol(lettersPtr, i);
                RectF rect = nativeTextRect(lettersPtr, i);
                int groupIndex = nativeTextGroup(lettersPtr, i);
                letters.add(new DocLetter(letter, rect, groupIndex));
            }
            // The letters handle is released only after every entry has been copied into Java
            // objects.
            nativeCloseLetters(lettersPtr);
            return letters;
        }
    }

    @Override
    public void putStamp(IDocument doc, Bitmap bitmap, int pageIndex, RectF rect) {
        PdfDocument pdfDocument = (PdfDocument) doc;
        synchronized (lock) {
            // The stamp rectangle is passed as left, top, right, bottom; the open page handle is
            // then reloaded so it shows the new content.
            nativePutStamp(pdfDocument.nativeDocPtr, pageIndex, bitmap, rect.left, rect.top, rect.right, rect.bottom);
            reloadPage(pdfDocument, pageIndex);
        }
    }

    @Override
    public ICore.SaveResult save(IDocument pdfDocument, String filename) {
        synchronized (lock) {
            PdfDocument doc = (PdfDocument) pdfDocument;
            String fileFullPath;
            if (filename != null) {
                // The suffix check ignores case, so "b.PDF" is kept as it is while "b" becomes
                // "b.pdf".
                if (!filename.toLowerCase().endsWith(".pdf")) {
                    filename += ".pdf";
                }
                // A new name replaces only the last path segment of the document's own filename.
                // For example "/sdcard/docs/a.pdf" and "b" give "/sdcard/docs/b.pdf"; a full path
                // is taken as it is.
                String[] arrPath = pdfDocument.getFilename().split("/");
                arrPath[arrPath.length - 1] = filename;
                fileFullPath = filename.startsWith("/") ? filename : TextUtils.join("/", arrPath);
                // A native result of 1 returns FILE_EXIST and -1 returns FILE_UNKNOWN before
                // anything is written; any other value lets the save go on.
                int fileExist = nativeIsFileExist(fileFullPath);
                if (fileExist == 1)
                    return ICore.SaveResult.FILE_EXIST;
                if (fileExist == -1)
                    return ICore.SaveResult.FILE_UNKNOWN;
            } else fileFullPath = pdfDocument.getFilename();
            // Every form is told its page is closing before the write; the forms are restored
            // afterwards whatever the write returned.
            for (Map.Entry<Integer, PdfForm> entry : doc.forms.entrySet()) {
                nativeBeforeClosePage(entry.getValue().getFormHandle());
            }
            int result = nativeSaveFile(doc.nativeDocPtr, fileFullPath);
            // The document stays open, so its forms take input again after the write.
            for (Map.Entry<Integer, PdfForm> entry : doc.forms.entrySet()) {
                PdfForm form = entry.getValue();
                nativeAfterOpenPage(form.getFormHandle(), form.getBitmap());
            }
            // Only a native result of 1 counts as success; any other value maps to FILE_ERROR.
            return result == 1 ? ICore.SaveResult.OK : ICore.SaveResult.FILE_ERROR;
        }
    }

    @Override
    public void deletePage(IDocument doc, int pageIndex) throws DocumentOutOfPages {
        synchronized (lock) {
            // Checked against the live page count: in a five-page document, index 5 throws with
            // "Out of pages 5 all 5".
            int pageCount = getPageCount((PdfDocument) doc);
            if (pageIndex < 0 || pageIndex >= pageCount) {
                throw new DocumentOutOfPages(String.format("Out of pages %d all %d", pageIndex, pageCount));
            }
            PdfDocument pdfDocument = (PdfDocument) doc;
            // The open indices are copied out first so that their handles can be closed and the
            // map cleared before the page is removed.
            ArrayList<Integer> array = new ArrayList<>();
            for (Map.Entry<Integer, Long> entry : pdfDocument.nativePagesPtr.entrySet()) {
                array.add(entry.getKey());
            }
            for (Integer i : array) {
                nativeClosePage(pdfDocument.nativePagesPtr.get(i));
            }
            pdfDocument.nativePagesPtr.clear();
            nativeDeletePage(pdfDocument.nativeDocPtr, pageIndex);
            pageCount = getPageCount((PdfDocument) doc);
            // Previously open indices are reopened by number, not shifted: with pages 2 and 5 open
            // in a six-page document, deleting page 3 gives a count of 5, so only index 2 is
            // reopened and the page now at index 4 stays closed. Entries in doc.forms are not
            // touched here.
            for (Integer i : array) {
                if (i < pageCount) {
                    long ptr = nativeLoadPage(pdfDocument.nativeDocPtr, i);
                    pdfDocument.nativePagesPtr.put(i, ptr);
                }
            }
        }
    }

    @Override
    public void copy(IDocument pdfDocument, int fromPage, String fname, List<Integer> pages) throws DocumentOutOfPages {
        throw new DocumentOutOfPages("not realized copy method");
    }

    /**
     * These cursor, word and limit queries take no document or form and return whatever the native
     * side currently holds.
     */
    @Override
    public int currentCursorPosition() {
        synchronized (lock) {
            return nativeCurrentCursorPosition();
        }
    }

    @Override
    public String currentWord() {
        synchronized (lock) {
            return nativeCurrentWord();
        }
    }

    @Override
    public int currentLimitChar() {
        synchronized (lock) {
            return nativeCurrentLimitChar();
        }
    }

    @Override
    public List<String> comboBoxWords() {
        // One count call, then the words are fetched by position from 0 to count-1.
        synchronized (lock) {
            List<String> words = new ArrayList<>();
            int count = nativeComboBoxWordsCount();
            for (int i = 0; i < count; i++) {
                words.add(nativeComboBoxWordsWord(i));
            }
            return words;
        }
    }

    @Override
    public ru.quavilio.pdfium.common.ICore.TouchFormResult comboBoxSetIndex(PdfFormData data) {
        synchronized (lock) {
            // Uses the form registered for the data's page, with data.getData() sent as the
            // selected index; the native code is mapped through result().
            PdfForm form = ((PdfDocument) data.getDocument()).forms.get(data.getPage());
            int result = nativeComboBoxSetIndex(form.getFormHandle(), data.getData(), form.getBitmap());
            return result(result);
        }
    }

    /**
     * Converts to a Point in device coordinates
     *
     * @param pdfDocument document reference
     * @param pageIndex  page to convert point from
     * @param startX     x start
     * @param startY     y start
     * @param sizeX      size x
     * @param sizeY      size y
     * @param rotate     rotation
     * @param pageX      to x device space from this x
     * @param pageY      to y device space from this y
     */
    @Override
    public Point mapPageCoordsToDevice(IDocument pdfDocument, int pageIndex, int startX,
                                       int startY, int sizeX, int sizeY, int rotate, double pageX,
                                       double pageY) {
        synchronized (lock) {
            try {
                // For an unopened page the map gives null, unboxing it into the native long
                // parameter throws NullPointerException, and that becomes a Point at (0, 0).
                return nativePageCoordsToDevice(((PdfDocument) pdfDocument).nativePagesPtr.get(pageIndex),
                        startX, startY, sizeX, sizeY, rotate, pageX, pageY);
            } catch (NullPointerException e) {
                return new Point();
            }
        }
    }

    @Override
    public RectF mapRectToDevice(IDocument pdfDocument, int pageIndex, int startX, int startY, int sizeX, int sizeY, int rotate, RectF coords) {
        synchronized (lock) {
            // The two corners are mapped separately with the same viewport and rotation, and the
            // rectangle is built from the mapped points exactly as they come back.
            Point leftTop = mapPageCoordsToDevice(pdfDocument, pageIndex, startX, startY, sizeX, sizeY,
                    rotate, coords.left, coords.top);
            Point rightBottom = mapPageCoordsToDevice(pdfDocument, pageIndex, startX, startY, sizeX, sizeY,
                    rotate, coords.right, coords.bottom);
            return new RectF(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
        }
    }

    /**
     * Get document instance
     */
    @Override
    public IDocument newDocument(String filename, Uri uri, ParcelFileDescriptor descriptor, String password) {
        PdfDocument doc = new PdfDocument(uri);
        doc.setFilename(filename);
        doc.parcelFileDescriptor = descriptor;
        synchronized (lock) {
            // The descriptor is stored on the document and opened through its raw int. The fields
            // are set outside the lock because no native call is involved. A document that fails
            // to open gives its descriptor back closed.
            try {
                doc.nativeDocPtr = nativeOpenDocument(getNumFd(descriptor), password);
            } catch (Throwable t) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The original throwable is rethrown after the descriptor is closed, so the caller
                // sees the native failure and no document is returned.
                throw t;
            }
            return doc;
        }
    }

    /**
     * Overload that renders without annotations.
     */
    private void renderPage(PdfDocument doc, Surface surface, int pageIndex,
                            int startX, int startY, int drawSizeX, int drawSizeY) {
        renderPage(doc, surface, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    private void renderPage(PdfDocument doc, Surface surface, int pageIndex,
                            int startX, int startY, int drawSizeX, int drawSizeY, boolean renderAnnot) {
        synchronized (lock) {
            try {
                // The page must already be open: a missing entry unboxes null, ends in the
                // NullPointerException handler, draws nothing and leaves only a log entry.
                nativeRenderPage(doc.nativePagesPtr.get(pageIndex), surface, mCurrentDpi,
                        startX, startY, drawSizeX, drawSizeY, renderAnnot);
            } catch (NullPointerException e) {
                Log.e(TAG, "mContext may be null");
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, "Exception throw from native");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void renderPageBitmap(IDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY, byte[] bitmapBuffer) {
        // Delegates with annotation rendering turned off.
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, false, bitmapBuffer);
    }

    @Override
    public void renderPageBitmap(IDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY, boolean renderAnnot, byte[] bitmapBuffer) {
        synchronized (lock) {
            PdfDocument pdfDocument = (PdfDocument) doc;
            try {
                // RGB_565 bitmaps get a 3-bytes-per-pixel buffer when none is given
                if (bitmapBuffer == null && bitmap.getConfig() == Bitmap.Config.RGB_565) {
                    bitmapBuffer = new byte[bitmap.getWidth() * bitmap.getHeight() * 3];
                }
                Long pagePtr = pdfDocument.nativePagesPtr.get(pageIndex);
                // An unopened page makes pagePtr null and the call ends in the
                // NullPointerException handler; an OutOfMemoryError, for example while allocating
                // the buffer, is logged instead of thrown.
                nativeRenderPageBitmap(pagePtr,
                        bitmap, mCurrentDpi, startX, startY, drawSizeX, drawSizeY,
                        renderAnnot, bitmapBuffer);
            } catch (NullPointerException e) {
                Log.e(TAG, "mContext may be null");
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, "Exception throw from native");
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Out of memory");
            }
        }
    }

    @Override
    public boolean onEnterChar(PdfFormData data) {
        synchronized (lock) {
            // A page without a form reports false; otherwise data.getData() is sent as the
            // character and any nonzero native result counts as true.
            PdfForm form = ((PdfDocument) data.getDocument()).forms.get(data.getPage());
            if (form == null) return false;
            return nativeOnEnterChar(form.getFormHandle(), data.getData(), form.getBitmap()) != 0;
        }
    }

    /**
     * Maps native form results: 2 to KEYBOARD, 1 to TOUCH, 3 to COMBOBOX, and every other value,
     * including 0, to UNKNOWN.
     */
    private TouchFormResult result(int result) {
        if (result == keyboard) {
            return TouchFormResult.KEYBOARD;
        } else if (result == touch) {
            return TouchFormResult.TOUCH;
        } else if (result == combobox) {
            return TouchFormResult.COMBOBOX;
        }
        return TouchFormResult.UNKNOWN;
    }

    @Override
    public TouchFormResult onTouch(PdfFormDataPointF data) {
        synchronized (lock) {
            PdfForm form = ((PdfDocument) data.getDocument()).forms.get(data.getPage());
            if (form == null) return TouchFormResult.UNKNOWN;
            // Without a form on that page UNKNOWN is returned and nothing reaches the native side;
            // data.getData() travels along with the touch point.
            int result = nativeOnTouch(form.getFormHandle(), data.getData(), data.getX(), data.getY(), form.getBitmap());
            return result(result);
        }
    }

    @Override
    public TouchFormResult onDoubleTouch(PdfFormDataPointF data) {
        synchronized (lock) {
            PdfForm form = ((PdfDocument) data.getDocument()).forms.get(data.getPage());
            if (form == null) return TouchFormResult.UNKNOWN;
            // A double touch sends only the point and the form bitmap, with no extra data value.
            int result = nativeOnDoubleTouch(form.getFormHandle(), data.getX(), data.getY(), form.getBitmap());
            return result(result);
        }
    }

    @Override
    public void showCursor(PdfFormData data) {
        synchronized (lock) {
            PdfForm form = ((PdfDocument) data.getDocument()).forms.get(data.getPage());
            // data.getData() is passed as the show value together with the form's bitmap.
            nativeShowCursor(form.getFormHandle(), data.getData(), form.getBitmap());
        }
    }

    @Override
    public boolean isCanHaveMeta() {
        return true;
    }

    /**
     * Takes no lock itself; its callers, clearStamps and putStamp, call it while holding the lock.
     * The native reload receives the old handle, and the handle it returns replaces the stored
     * one; unopened pages are skipped.
     */
    private void reloadPage(PdfDocument doc, int pageIndex) {
        Long pagePtr = doc.nativePagesPtr.get(pageIndex);
        if (pagePtr == null)
            return;
        long ptr = nativeReloadPage(doc.nativeDocPtr, pagePtr, pageIndex);
        doc.nativePagesPtr.put(pageIndex, ptr);
    }

    @Override
    public Bitmap createFormBitmap(IDocument pdfDocument, int pageIndex, Size size) {
        synchronized (lock) {
            PdfDocument doc = (PdfDocument) pdfDocument;
            Long pagePtr;
            boolean open = false;
            // A page that is not open is opened and stored, and open records this so a failed form
            // setup closes it again while an already open page stays as it was.
            if ((pagePtr = doc.nativePagesPtr.get(pageIndex)) == null) {
                pagePtr = openPageInternal(pdfDocument, pageIndex);
                if (pagePtr == null)
                    return null;
                open = true;
            }
            long result;
            // A native result of -1 means no form handle was created, and null is returned.
            if ((result = nativeBeginFormBitmap(doc.nativeDocPtr, pagePtr, size.getWidth(), size.getHeight())) == -1) {
                if (open) {
                    nativeClosePage(pagePtr);
                    doc.nativePagesPtr.remove(pageIndex);
                }
                return null;
            }
            try {
                // The Java bitmap has the requested size in ARGB_8888 and is stored with the form
                // handle under the page index, replacing any earlier entry for that page; if
                // allocation fails, null is returned and no form is registered.
                Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(),
                        Bitmap.Config.ARGB_8888);
                doc.forms.put(pageIndex, new PdfForm(result, bitmap));
                return bitmap;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
    }

    @Override
    public Bitmap updateFormBitmap(IDocument pdfDocument, int pageIndex, Size size, Rect rt) {
        synchronized (lock) {
            // Needs a form made by createFormBitmap for this page; without one, or without its
            // bitmap, null is returned.
            PdfForm pdfForm = ((PdfDocument) pdfDocument).forms.get(pageIndex);
            if (pdfForm == null) return null;
            if (pdfForm.getBitmap() == null) return null;
            if (size != null) {
                // A size differing in width or height swaps in a new bitmap of that size; an equal
                // or null size keeps the current one.
                if (pdfForm.getBitmap().getWidth() != size.getWidth() ||
                        pdfForm.getBitmap().getHeight() != size.getHeight()) {
                    Bitmap bitmap;
                    try {
                        bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        pdfForm.setBitmap(bitmap);
                    } catch (OutOfMemoryError e) {
                        // keep drawing into the current bitmap
                    }
                }
            }
            // The edges of rt are passed as left, top, right, bottom; only a native result of 0
            // returns the form's bitmap, and any other value gives null.
            if (nativeUpdateFormBitmap(pdfForm.getFormHandle(), pdfForm.getBitmap(),
                    rt.left, rt.top, rt.right, rt.bottom) != 0) {
                return null;
            }
            return pdfForm.getBitmap();
        }
    }

}
