/*
 * A stand-in for the native PDF engine "atpdf" (libatpdf.so) behind the native methods of
 * PdfiumCore, done with Apache PDFBox as a Robolectric shadow (registered in
 * src/test/resources/robolectric.properties). Every handle it returns (document, page, letters,
 * search, link, outline entry, form) is a key into one map of PDFBox objects. Page rectangles are
 * in PDF user space (points, y up), which mapPageCoordsToDevice turns into view pixels.
 */
package ru.quavilio.pdfium;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quavilio.pdfium.util.Size;

@Implements(PdfiumCore.class)
public class ShadowPdfiumCore {
    /**
     * Form touch results, as PdfiumCore.result() reads them; 0 is "nothing there".
     */
    private static final int TOUCH = 1;
    private static final int KEYBOARD = 2;
    private static final int COMBOBOX = 3;

    private static final Map<Long, Object> handles = new HashMap<>();
    private static final Map<Integer, FileDescriptor> descriptors = new HashMap<>();
    private static long lastHandle;

    /**
     * Like the engine, one form field at a time has the focus: the one last touched.
     */
    private static Form focusForm;
    private static PDTerminalField focusField;
    private static PDAnnotationWidget focusWidget;
    private static int cursor;

    static class Doc {
        PDDocument pdf;
        String password;
        PDFRenderer renderer;
        /** Handles to drop when the document is closed. */
        final List<Long> owned = new ArrayList<>();
    }

    static class Page {
        Doc doc;
        PDPage page;
    }

    /**
     * The letters of a page in reading order, with word and line breaks as letters of no width.
     * The group of a letter is its line.
     */
    static class PageText {
        final StringBuilder chars = new StringBuilder();
        final List<RectF> rects = new ArrayList<>();
        final List<Integer> groups = new ArrayList<>();
        boolean vertical;
    }

    static class Found {
        PageText text;
        final List<Integer> starts = new ArrayList<>();
        int length;
        int before;
        int after;
    }

    static class Form {
        Doc doc;
        PDPage page;
        /** Where the page lies in the form bitmap: left, top, width, height. */
        Rect region;
        boolean cursorShown;
        /** Between nativeBeforeClosePage and nativeAfterOpenPage: the form takes no touch. */
        boolean closed;
    }

    private static long put(Doc doc, Object object) {
        handles.put(++lastHandle, object);
        doc.owned.add(lastHandle);
        return lastHandle;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(long handle) {
        return (T) handles.get(handle);
    }

    /**
     * Robolectric calls this after each test: nothing is kept from one test to the next.
     */
    @Resetter
    public static void reset() {
        handles.clear();
        descriptors.clear();
        focusForm = null;
        focusField = null;
    }

    // ---- document and pages

    /**
     * The JVM's FileDescriptor has no int field "descriptor" (Android's has), so the number handed
     * to nativeOpenDocument here stands for the descriptor itself.
     */
    @Implementation
    protected static int getNumFd(ParcelFileDescriptor fdObj) {
        int fd = descriptors.size() + 1;
        descriptors.put(fd, fdObj.getFileDescriptor());
        return fd;
    }

    @Implementation
    protected long nativeOpenDocument(int fd, String password) throws IOException {
        FileDescriptor descriptor = descriptors.remove(fd);
        if (descriptor == null) {
            throw new IOException("cannot create document: bad file descriptor " + fd);
        }
        // The file is read whole from its start, so the document can be saved over it. The
        // stream is not closed: the descriptor stays with its ParcelFileDescriptor.
        FileInputStream in = new FileInputStream(descriptor);
        in.getChannel().position(0);
        Doc doc = new Doc();
        doc.password = password == null ? "" : password;
        try {
            doc.pdf = Loader.loadPDF(in.readAllBytes(), doc.password);
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException("Password required or incorrect password.");
        }
        doc.renderer = new PDFRenderer(doc.pdf);
        return put(doc, doc);
    }

    @Implementation
    protected void nativeCloseDocument(long docPtr) throws IOException {
        Doc doc = get(docPtr);
        if (focusForm != null && focusForm.doc == doc) {
            focusForm = null;
            focusField = null;
        }
        handles.keySet().removeAll(doc.owned);
        doc.pdf.close();
    }

    @Implementation
    protected int nativeGetPageCount(long docPtr) {
        return ((Doc) get(docPtr)).pdf.getNumberOfPages();
    }

    @Implementation
    protected long nativeLoadPage(long docPtr, int index) {
        Doc doc = get(docPtr);
        if (index < 0 || index >= doc.pdf.getNumberOfPages()) {
            throw new IllegalStateException("cannot load page " + index);
        }
        Page page = new Page();
        page.doc = doc;
        page.page = doc.pdf.getPage(index);
        return put(doc, page);
    }

    @Implementation
    protected void nativeClosePage(long pagePtr) {
        handles.remove(pagePtr);
    }

    @Implementation
    protected Size nativeGetPageSizeByIndex(long docPtr, int index, int dpi) {
        PDPage page = ((Doc) get(docPtr)).pdf.getPage(index);
        return new Size((int) (width(page) * dpi / 72), (int) (height(page) * dpi / 72));
    }

    /**
     * A page is vertical when most of its text runs up or down the page as shown.
     */
    @Implementation
    protected boolean nativePageIsVertical(long pagePtr) throws IOException {
        return pageText(get(pagePtr)).vertical;
    }

    @Implementation
    protected void nativeRenderPageBitmap(long pagePtr, Bitmap bitmap, int dpi, int startX, int startY,
                                          int drawSizeHor, int drawSizeVer, boolean renderAnnot,
                                          byte[] bitmapBuffer) throws IOException {
        Page page = get(pagePtr);
        page.doc.renderer.setAnnotationsFilter(annotation -> renderAnnot);
        copy(draw(page.doc.renderer, page.doc.pdf.getPages().indexOf(page.page), page.page, bitmap,
                Color.WHITE, startX, startY, drawSizeHor, drawSizeVer), bitmap);
    }

    @Implementation
    protected Point nativePageCoordsToDevice(long pagePtr, int startX, int startY, int sizeX, int sizeY,
                                             int rotate, double pageX, double pageY) {
        return toDevice(((Page) get(pagePtr)).page, startX, startY, sizeX, sizeY, rotate, pageX, pageY);
    }

    @Implementation
    protected int nativeDeletePage(long docPtr, int index) {
        ((Doc) get(docPtr)).pdf.removePage(index);
        return 1;
    }

    @Implementation
    protected int nativeIsFileExist(String path) {
        try {
            return new File(path).exists() ? 1 : 0;
        } catch (SecurityException e) {
            return -1;
        }
    }

    /**
     * An encrypted document is saved encrypted again: the file opens with the password this one
     * was opened with, giving the same rights.
     */
    @Implementation
    protected int nativeSaveFile(long docPtr, String filename) {
        Doc doc = get(docPtr);
        try {
            if (doc.pdf.isEncrypted()) {
                AccessPermission rights = doc.pdf.getCurrentAccessPermission();
                String owner = rights.isOwnerPermission() ? doc.password : UUID.randomUUID().toString();
                StandardProtectionPolicy policy = new StandardProtectionPolicy(owner, doc.password, rights);
                policy.setEncryptionKeyLength(doc.pdf.getEncryption().getLength());
                doc.pdf.protect(policy);
            }
            // through a stream: PDFBox warns on saving over an existing file, but the document
            // was read into memory, so that is safe here
            try (FileOutputStream out = new FileOutputStream(filename)) {
                doc.pdf.save(out);
            }
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    // ---- letters and search

    @Implementation
    protected long nativeOpenLetters(long pagePtr) throws IOException {
        Page page = get(pagePtr);
        return put(page.doc, pageText(page));
    }

    @Implementation
    protected int nativeCountLetters(long lettersPtr) {
        return ((PageText) get(lettersPtr)).rects.size();
    }

    @Implementation
    protected long nativeTextSymbol(long lettersPtr, int index) {
        return ((PageText) get(lettersPtr)).chars.charAt(index);
    }

    @Implementation
    protected RectF nativeTextRect(long lettersPtr, int index) {
        return new RectF(((PageText) get(lettersPtr)).rects.get(index));
    }

    @Implementation
    protected int nativeTextGroup(long lettersPtr, int index) {
        return ((PageText) get(lettersPtr)).groups.get(index);
    }

    @Implementation
    protected void nativeCloseLetters(long lettersPtr) {
        handles.remove(lettersPtr);
    }

    /**
     * Finds the phrase on the page, ignoring case. direction and index are the numbers of letters
     * kept before and after each hit (the viewer asks for 20 and 20).
     */
    @Implementation
    protected long nativeOpenFindWord(long pagePtr, byte[] phrase, int direction, int index) throws IOException {
        Page page = get(pagePtr);
        Found found = new Found();
        found.text = pageText(page);
        String word = new String(phrase, StandardCharsets.UTF_16LE);
        String text = found.text.chars.toString();
        found.length = word.length();
        found.before = direction;
        found.after = index;
        for (int i = 0; !word.isEmpty() && i + word.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, word, 0, word.length())) {
                found.starts.add(i);
                i += word.length() - 1;
            }
        }
        return put(page.doc, found);
    }

    @Implementation
    protected int nativeCountFindWord(long findPtr) {
        return ((Found) get(findPtr)).starts.size();
    }

    /**
     * The hit's position: the index of its first letter on the page.
     */
    @Implementation
    protected int nativeIndexFindWord(long findPtr, int index) {
        return ((Found) get(findPtr)).starts.get(index);
    }

    @Implementation
    protected RectF nativeRectFindWord(long findPtr, int index) {
        Found found = get(findPtr);
        int start = found.starts.get(index);
        RectF rect = new RectF(found.text.rects.get(start));
        for (int i = start + 1; i < start + found.length; i++) {
            RectF r = found.text.rects.get(i);
            rect.set(Math.min(rect.left, r.left), Math.max(rect.top, r.top),
                    Math.max(rect.right, r.right), Math.min(rect.bottom, r.bottom));
        }
        return rect;
    }

    @Implementation
    protected String nativeBeforeFindWord(long findPtr, int index) {
        Found found = get(findPtr);
        int start = found.starts.get(index);
        return found.text.chars.substring(Math.max(0, start - found.before), start).replace('\n', ' ');
    }

    @Implementation
    protected String nativeAfterFindWord(long findPtr, int index) {
        Found found = get(findPtr);
        int end = found.starts.get(index) + found.length;
        return found.text.chars.substring(end, Math.min(found.text.chars.length(), end + found.after))
                .replace('\n', ' ');
    }

    @Implementation
    protected void nativeCloseFindWord(long findPtr) {
        handles.remove(findPtr);
    }

    // ---- links and outline

    @Implementation
    protected long[] nativeGetPageLinks(long pagePtr) throws IOException {
        Page page = get(pagePtr);
        List<PDAnnotation> links = page.page.getAnnotations(annotation -> annotation instanceof PDAnnotationLink);
        long[] result = new long[links.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = put(page.doc, links.get(i));
        }
        return result;
    }

    @Implementation
    protected Integer nativeGetDestPageIndex(long docPtr, long linkPtr) throws IOException {
        PDAnnotationLink link = get(linkPtr);
        PDDestination dest = link.getDestination();
        if (dest == null && link.getAction() instanceof PDActionGoTo) {
            dest = ((PDActionGoTo) link.getAction()).getDestination();
        }
        if (dest instanceof PDNamedDestination) {
            dest = ((Doc) get(docPtr)).pdf.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
        }
        if (dest instanceof PDPageDestination) {
            int index = ((PDPageDestination) dest).retrievePageNumber();
            return index < 0 ? null : index;
        }
        return null;
    }

    @Implementation
    protected String nativeGetLinkURI(long docPtr, long linkPtr) {
        PDAnnotationLink link = get(linkPtr);
        return link.getAction() instanceof PDActionURI ? ((PDActionURI) link.getAction()).getURI() : null;
    }

    @Implementation
    protected RectF nativeGetLinkRect(long linkPtr) {
        PDRectangle r = ((PDAnnotationLink) get(linkPtr)).getRectangle();
        return r == null ? null : new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY());
    }

    /**
     * A null parent asks for the first top-level entry.
     */
    @Implementation
    protected Long nativeGetFirstChildBookmark(long docPtr, Long bookmarkPtr) {
        Doc doc = get(docPtr);
        PDOutlineNode parent = bookmarkPtr == null ? doc.pdf.getDocumentCatalog().getDocumentOutline() : get(bookmarkPtr);
        PDOutlineItem child = parent == null ? null : parent.getFirstChild();
        return child == null ? null : put(doc, child);
    }

    @Implementation
    protected Long nativeGetSiblingBookmark(long docPtr, long bookmarkPtr) {
        PDOutlineItem sibling = ((PDOutlineItem) get(bookmarkPtr)).getNextSibling();
        return sibling == null ? null : put(get(docPtr), sibling);
    }

    @Implementation
    protected String nativeGetBookmarkTitle(long bookmarkPtr) {
        return ((PDOutlineItem) get(bookmarkPtr)).getTitle();
    }

    @Implementation
    protected long nativeGetBookmarkDestIndex(long docPtr, long bookmarkPtr) throws IOException {
        PDDocument pdf = ((Doc) get(docPtr)).pdf;
        PDPage page = ((PDOutlineItem) get(bookmarkPtr)).findDestinationPage(pdf);
        return page == null ? -1 : pdf.getPages().indexOf(page);
    }

    // ---- metadata (the document information dictionary)

    /**
     * A missing key, or one whose value is not text, reads as "".
     */
    @Implementation
    protected String nativeGetDocumentMetaText(long docPtr, String tag) {
        String text = info(docPtr).getString(tag);
        return text == null ? "" : text;
    }

    @Implementation
    protected int nativeMetaGetKeysCount(long docPtr) {
        return info(docPtr).keySet().size();
    }

    @Implementation
    protected String nativeMetaGetKey(long docPtr, int key) {
        return new ArrayList<>(info(docPtr).keySet()).get(key).getName();
    }

    @Implementation
    protected int nativeMetaSetText(long docPtr, String key, byte[] text) {
        info(docPtr).setString(key, new String(text, StandardCharsets.UTF_16LE));
        return 1;
    }

    @Implementation
    protected int nativeMetaRemoveKey(long docPtr, String key) {
        COSDictionary info = info(docPtr);
        if (!info.containsKey(key)) {
            return 0;
        }
        info.removeItem(COSName.getPDFName(key));
        return 1;
    }

    // ---- form fill (AcroForm fields), drawn into a transparent bitmap laid over the page

    /**
     * A document without form fields gets no form handle (-1).
     */
    @Implementation
    protected long nativeBeginFormBitmap(long docPtr, long pagePtr, int width, int height) {
        Doc doc = get(docPtr);
        PDAcroForm acroForm = doc.pdf.getDocumentCatalog().getAcroForm();
        if (acroForm == null || acroForm.getFields().isEmpty()) {
            return -1;
        }
        Form form = new Form();
        form.doc = doc;
        form.page = ((Page) get(pagePtr)).page;
        return put(doc, form);
    }

    @Implementation
    protected int nativeUpdateFormBitmap(long formPtr, Bitmap bitmap, int left, int top, int right, int bottom)
            throws IOException {
        Form form = get(formPtr);
        form.region = new Rect(left, top, right, bottom);
        drawForm(form, bitmap);
        return 0;
    }

    @Implementation
    protected void nativeEndFormBitmap(long formPtr) {
        if (handles.remove(formPtr) == focusForm) {
            focusForm = null;
            focusField = null;
        }
    }

    @Implementation
    protected void nativeBeforeClosePage(long formPtr) {
        ((Form) get(formPtr)).closed = true;
    }

    @Implementation
    protected void nativeAfterOpenPage(long formPtr, Bitmap bitmap) throws IOException {
        Form form = get(formPtr);
        form.closed = false;
        drawForm(form, bitmap);
    }

    /**
     * A touch at (pageX, pageY), as fractions of the shown page, focuses a text field (KEYBOARD)
     * or a choice field (COMBOBOX), or toggles a check box or radio button (TOUCH). Anywhere else
     * the focus is dropped (0).
     */
    @Implementation
    protected int nativeOnTouch(long formPtr, int index, float pageX, float pageY, Bitmap bitmap) throws IOException {
        Form form = get(formPtr);
        focusForm = null;
        focusField = null;
        if (form.closed) {
            return 0;
        }
        float[] point = toPage(form.page, pageX, pageY);
        for (PDField field : form.doc.pdf.getDocumentCatalog().getAcroForm().getFieldTree()) {
            if (!(field instanceof PDTerminalField) || field.isReadOnly()) {
                continue;
            }
            for (PDAnnotationWidget widget : ((PDTerminalField) field).getWidgets()) {
                if (form.page.getAnnotations().contains(widget)
                        && widget.getRectangle().contains(point[0], point[1])) {
                    return touchField(form, (PDTerminalField) field, widget, bitmap);
                }
            }
        }
        drawForm(form, bitmap);
        return 0;
    }

    private static int touchField(Form form, PDTerminalField field, PDAnnotationWidget widget, Bitmap bitmap)
            throws IOException {
        int result = TOUCH;
        if (field instanceof PDTextField) {
            focusForm = form;
            focusField = field;
            focusWidget = widget;
            cursor = ((PDTextField) field).getValue().length();
            result = KEYBOARD;
        } else if (field instanceof PDChoice) {
            focusForm = form;
            focusField = field;
            focusWidget = widget;
            result = COMBOBOX;
        } else if (field instanceof PDCheckBox) {
            if (((PDCheckBox) field).isChecked()) {
                ((PDCheckBox) field).unCheck();
            } else {
                ((PDCheckBox) field).check();
            }
        } else if (field instanceof PDRadioButton) {
            ((PDRadioButton) field).setValue(field.getWidgets().indexOf(widget));
        } else {
            result = 0;
        }
        drawForm(form, bitmap);
        return result;
    }

    /**
     * Types one char into the focused text field at the cursor; '\b' deletes the char before it.
     * Returns 1 when the field changed.
     */
    @Implementation
    protected int nativeOnEnterChar(long formPtr, int ch, Bitmap bitmap) throws IOException {
        if (!(focusField instanceof PDTextField) || focusForm != get(formPtr)) {
            return 0;
        }
        PDTextField field = (PDTextField) focusField;
        StringBuilder text = new StringBuilder(field.getValue());
        int newCursor = cursor;
        if (ch == '\b') {
            if (newCursor == 0) {
                return 0;
            }
            text.deleteCharAt(--newCursor);
        } else {
            if (field.getMaxLen() > 0 && text.length() >= field.getMaxLen()) {
                return 0;
            }
            text.insert(newCursor++, (char) ch);
        }
        try {
            field.setValue(text.toString());
        } catch (IllegalArgumentException e) {
            // the field's font cannot show the char
            return 0;
        }
        cursor = newCursor;
        drawForm(focusForm, bitmap);
        return 1;
    }

    /**
     * The focused field's text; for a choice field, the shown text of its chosen entry.
     */
    @Implementation
    protected String nativeCurrentWord() {
        if (focusField instanceof PDTextField) {
            return ((PDTextField) focusField).getValue();
        }
        if (focusField instanceof PDChoice) {
            PDChoice choice = (PDChoice) focusField;
            if (choice.getValue().isEmpty()) {
                return null;
            }
            int i = choice.getOptionsExportValues().indexOf(choice.getValue().get(0));
            return i < 0 ? choice.getValue().get(0) : choice.getOptionsDisplayValues().get(i);
        }
        return null;
    }

    @Implementation
    protected int nativeCurrentCursorPosition() {
        return focusField instanceof PDTextField ? cursor : -1;
    }

    /**
     * The focused text field's maximum length; 0 or less means none.
     */
    @Implementation
    protected int nativeCurrentLimitChar() {
        return focusField instanceof PDTextField ? ((PDTextField) focusField).getMaxLen() : 0;
    }

    @Implementation
    protected int nativeComboBoxWordsCount() {
        return focusField instanceof PDChoice ? ((PDChoice) focusField).getOptionsDisplayValues().size() : 0;
    }

    @Implementation
    protected String nativeComboBoxWordsWord(int index) {
        return ((PDChoice) focusField).getOptionsDisplayValues().get(index);
    }

    @Implementation
    protected int nativeComboBoxSetIndex(long formPtr, int index, Bitmap bitmap) throws IOException {
        if (!(focusField instanceof PDChoice)) {
            return 0;
        }
        PDChoice choice = (PDChoice) focusField;
        choice.setValue(choice.getOptionsExportValues().get(index));
        drawForm(get(formPtr), bitmap);
        return TOUCH;
    }

    /**
     * Draws the form with the text cursor shown (show != 0) or hidden.
     */
    @Implementation
    protected void nativeShowCursor(long formPtr, int show, Bitmap bitmap) throws IOException {
        Form form = get(formPtr);
        form.cursorShown = show != 0;
        drawForm(form, bitmap);
    }

    // ---- helpers

    private static COSDictionary info(long docPtr) {
        return ((Doc) get(docPtr)).pdf.getDocumentInformation().getCOSObject();
    }

    private static boolean turned(PDPage page) {
        return page.getRotation() == 90 || page.getRotation() == 270;
    }

    /**
     * The shown page width in points (the crop box, turned by the page rotation).
     */
    private static float width(PDPage page) {
        return turned(page) ? page.getCropBox().getHeight() : page.getCropBox().getWidth();
    }

    private static float height(PDPage page) {
        return turned(page) ? page.getCropBox().getWidth() : page.getCropBox().getHeight();
    }

    /**
     * Maps a point in PDF user space to the device, where the shown page (turned by its own
     * rotation plus rotate quarter turns) takes sizeX by sizeY pixels at (startX, startY).
     */
    private static Point toDevice(PDPage page, int startX, int startY, int sizeX, int sizeY, int rotate,
                                  double x, double y) {
        PDRectangle box = page.getCropBox();
        double u = (x - box.getLowerLeftX()) / box.getWidth();
        double v = (box.getUpperRightY() - y) / box.getHeight();
        double du = u;
        double dv = v;
        switch ((page.getRotation() / 90 + rotate) % 4) {
            case 1:
                du = 1 - v;
                dv = u;
                break;
            case 2:
                du = 1 - u;
                dv = 1 - v;
                break;
            case 3:
                du = v;
                dv = 1 - u;
                break;
        }
        return new Point(startX + (int) Math.round(du * sizeX), startY + (int) Math.round(dv * sizeY));
    }

    /**
     * The other way: a point given as fractions of the shown page, in PDF user space.
     */
    private static float[] toPage(PDPage page, float fx, float fy) {
        float u = fx;
        float v = fy;
        switch (page.getRotation() / 90) {
            case 1:
                u = fy;
                v = 1 - fx;
                break;
            case 2:
                u = 1 - fx;
                v = 1 - fy;
                break;
            case 3:
                u = 1 - fy;
                v = fx;
                break;
        }
        PDRectangle box = page.getCropBox();
        return new float[]{box.getLowerLeftX() + u * box.getWidth(), box.getUpperRightY() - v * box.getHeight()};
    }

    private static PageText pageText(Page page) throws IOException {
        PageText text = new PageText();
        PDRectangle box = page.page.getCropBox();
        int[] upright = new int[2];
        PDFTextStripper stripper = new PDFTextStripper() {
            int line;

            @Override
            protected void writeString(String string, List<TextPosition> positions) {
                for (TextPosition p : positions) {
                    // The glyph box runs from its origin along the text direction (ax, ay) by its
                    // width, and across it by its height; a ligature's chars share it.
                    String unicode = p.getUnicode();
                    float x = box.getLowerLeftX() + p.getTextMatrix().getTranslateX();
                    float y = box.getLowerLeftY() + p.getTextMatrix().getTranslateY();
                    float ax = (float) Math.cos(Math.toRadians(p.getDir()));
                    float ay = (float) Math.sin(Math.toRadians(p.getDir()));
                    float w = p.getWidthDirAdj() / unicode.length();
                    float h = p.getHeightDir();
                    for (int i = 0; i < unicode.length(); i++) {
                        float x0 = x + ax * w * i;
                        float y0 = y + ay * w * i;
                        float x1 = x0 + ax * w - ay * h;
                        float y1 = y0 + ay * w + ax * h;
                        add(unicode.charAt(i), new RectF(Math.min(x0, x1), Math.max(y0, y1), Math.max(x0, x1), Math.min(y0, y1)));
                    }
                    // text is vertical on screen when it runs up or down the turned page
                    upright[(p.getDir() + page.page.getRotation()) % 180 == 0 ? 0 : 1]++;
                }
            }

            @Override
            protected void writeWordSeparator() {
                addBreak(' ');
            }

            @Override
            protected void writeLineSeparator() {
                addBreak('\n');
                line++;
            }

            private void addBreak(char c) {
                if (!text.rects.isEmpty()) {
                    RectF last = text.rects.get(text.rects.size() - 1);
                    add(c, new RectF(last.right, last.top, last.right, last.bottom));
                }
            }

            private void add(char c, RectF rect) {
                text.chars.append(c);
                text.rects.add(rect);
                text.groups.add(line);
            }
        };
        int number = page.doc.pdf.getPages().indexOf(page.page) + 1;
        stripper.setStartPage(number);
        stripper.setEndPage(number);
        stripper.writeText(page.doc.pdf, new StringWriter());
        text.vertical = upright[1] > upright[0];
        return text;
    }

    /**
     * Renders the page scaled to sizeX by sizeY pixels at (startX, startY) into an image the size
     * of the bitmap, over the background colour.
     */
    private static BufferedImage draw(PDFRenderer renderer, int index, PDPage page, Bitmap bitmap, Color background,
                                      int startX, int startY, int sizeX, int sizeY) throws IOException {
        BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setBackground(background);
        g.clearRect(0, 0, image.getWidth(), image.getHeight());
        g.translate(startX, startY);
        renderer.renderPageToGraphics(index, g, sizeX / width(page), sizeY / height(page));
        g.dispose();
        return image;
    }

    private static void copy(BufferedImage image, Bitmap bitmap) {
        int w = image.getWidth();
        int h = image.getHeight();
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }

    /**
     * Draws the page's form fields, and the cursor of the focused text field, over a transparent
     * background: a blank page of the same geometry carrying only the widgets is rendered.
     */
    private static void drawForm(Form form, Bitmap bitmap) throws IOException {
        if (form.region == null) {
            return;
        }
        try (PDDocument blank = new PDDocument()) {
            PDPage widgets = new PDPage(form.page.getMediaBox());
            widgets.setCropBox(form.page.getCropBox());
            widgets.setRotation(form.page.getRotation());
            widgets.setAnnotations(form.page.getAnnotations(annotation -> annotation instanceof PDAnnotationWidget));
            blank.addPage(widgets);
            Rect r = form.region;
            BufferedImage image = draw(new PDFRenderer(blank), 0, widgets, bitmap, new Color(0, 0, 0, 0),
                    r.left, r.top, r.right, r.bottom);
            if (form == focusForm && form.cursorShown && focusField instanceof PDTextField) {
                drawCursor(form, image);
            }
            copy(image, bitmap);
        }
    }

    /**
     * A vertical line after the cursor's char, measured with the field's font and size.
     */
    private static void drawCursor(Form form, BufferedImage image) throws IOException {
        PDTextField field = (PDTextField) focusField;
        PDRectangle rect = focusWidget.getRectangle();
        float x = rect.getLowerLeftX() + 2;
        Matcher da = Pattern.compile("/(\\S+)\\s+([\\d.]+)\\s+Tf").matcher(field.getDefaultAppearance());
        PDAcroForm acroForm = form.doc.pdf.getDocumentCatalog().getAcroForm();
        if (da.find() && acroForm.getDefaultResources() != null) {
            PDFont font = acroForm.getDefaultResources().getFont(COSName.getPDFName(da.group(1)));
            if (font != null) {
                x += font.getStringWidth(field.getValue().substring(0, cursor)) / 1000 * Float.parseFloat(da.group(2));
            }
        }
        Rect r = form.region;
        Point top = toDevice(form.page, r.left, r.top, r.right, r.bottom, 0, x, rect.getUpperRightY() - 2);
        Point bottom = toDevice(form.page, r.left, r.top, r.right, r.bottom, 0, x, rect.getLowerLeftY() + 2);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.drawLine(top.x, top.y, bottom.x, bottom.y);
        g.dispose();
    }
}
