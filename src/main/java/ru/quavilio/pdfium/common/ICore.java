/*
 * Declares the operations a PDF engine offers over IDocument handles: creating and closing
 * documents, opening and rendering pages, drawing form bitmaps, reading text, links, bookmarks,
 * page sizes and metadata, changing pages, stamps and metadata, handling form touches and typed
 * input, and saving. Most calls take a document and a page index. Form calls take PdfFormData or
 * its point subclass, which carries the touch and view state.
 */
package ru.quavilio.pdfium.common;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.util.List;

import ru.quavilio.pdfium.DocumentOutOfPages;
import ru.quavilio.pdfium.PdfFormData;
import ru.quavilio.pdfium.PdfFormDataPointF;
import ru.quavilio.pdfium.util.Size;

public interface ICore {
    void clearStamps(IDocument document, int pageIndex);

    void closeDocument(IDocument document);

    TouchFormResult comboBoxSetIndex(PdfFormData formData);

    List<String> comboBoxWords();

    /**
     * Declared to throw DocumentOutOfPages, as is deletePage.
     */
    void copy(IDocument document, int pageIndex, String filePath, List<Integer> pages) throws DocumentOutOfPages;

    Bitmap createFormBitmap(IDocument document, int pageIndex, Size size);

    int currentCursorPosition();

    int currentLimitChar();

    String currentWord();

    void deletePage(IDocument document, int pageIndex) throws DocumentOutOfPages;

    List<DocFindWord> findWord(String word, IDocument document, int pageIndex, int width, int height);

    DocMeta getDocumentMeta(IDocument document);

    List<String> getMetaAllKeys(IDocument document);

    String getMetaText(IDocument document, String key);

    int getPageCount(IDocument document);

    List<DocLetter> getPageLetters(IDocument document, int pageIndex);

    List<DocLink> getPageLinks(IDocument document, int pageIndex);

    Size getPageSize(IDocument document, int pageIndex);

    List<DocBookmark> getTableOfContents(IDocument document);

    boolean isCanHaveMeta();

    boolean isMetaKeyExist(IDocument document, String key);

    boolean isPageVertical(IDocument document, int pageIndex);

    /**
     * Takes the page's on-screen origin, size and rotation along with a point in page space, and
     * returns a device Point.
     */
    Point mapPageCoordsToDevice(IDocument document, int pageIndex, int startX, int startY, int width, int height, int rotation, double pageX, double pageY);

    /**
     * Does the same mapping as mapPageCoordsToDevice, but for a whole rectangle, returning a
     * RectF.
     */
    RectF mapRectToDevice(IDocument document, int pageIndex, int startX, int startY, int width, int height, int rotation, RectF rect);

    IDocument newDocument(String fileName, Uri uri, ParcelFileDescriptor pfd, String password);

    TouchFormResult onDoubleTouch(PdfFormDataPointF formData);

    boolean onEnterChar(PdfFormData formData);

    /**
     * Takes the point subclass, so the touch coordinates stored by setCoords arrive as fractions
     * of the page.
     */
    TouchFormResult onTouch(PdfFormDataPointF formData);

    void openPage(IDocument document, int pageIndex);

    void putStamp(IDocument document, Bitmap bitmap, int pageIndex, RectF bounds);

    int removeMetaText(IDocument document, String key);

    /**
     * This overload adds a renderAnnotations flag; the next one takes the same arguments without
     * it.
     */
    void renderPageBitmap(IDocument document, Bitmap bitmap, int pageIndex, int startX, int startY, int width, int height, boolean renderAnnotations, byte[] buffer);

    void renderPageBitmap(IDocument document, Bitmap bitmap, int pageIndex, int startX, int startY, int width, int height, byte[] buffer);

    SaveResult save(IDocument document, String path);

    int setMetaText(IDocument document, String key, String value);

    void showCursor(PdfFormData formData);

    /**
     * Unlike createFormBitmap, it also takes a Rect that bounds the area to update.
     */
    Bitmap updateFormBitmap(IDocument document, int pageIndex, Size size, Rect rect);

    /**
     * Returned by onTouch, onDoubleTouch and comboBoxSetIndex.
     */
    enum TouchFormResult {
        UNKNOWN,
        TOUCH,
        KEYBOARD,
        COMBOBOX
    }

    /**
     * Returned by save.
     */
    enum SaveResult {
        OK,
        FILE_ERROR,
        FILE_EXIST,
        FILE_UNKNOWN
    }
}
