/*
 * Builds small PDF files on disk with PDFBox for the UI tests: a multi-page book with an outline
 * and metadata, short strip pages with a nested outline entry, a password-protected page, an
 * AcroForm page with a text field and a combo box, and a text file named like a PDF. Each public
 * builder creates the directory if needed, writes the file under the given name and returns it.
 * Page text goes through the shared text helper, and book and strips both build their pages and
 * outline through chapters.
 */
package ru.quavilio.simplepdfreader;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** Test helper: PDFs made at run time with PDFBox (no binary test data). */
public final class TestPdfs {
    /**
     * A private constructor, so the class only offers static builders.
     */
    private TestPdfs() {}

    /**
     * One Standard 14 Helvetica font, which PDF readers supply without an embedded font file; it
     * is shared by page text and by the form's default resources.
     */
    static final PDType1Font HELVETICA = new PDType1Font(Standard14Fonts.FontName.HELVETICA);

    private static void text(PDDocument doc, PDPage page, float y, float size, String text) throws IOException {
        // APPEND mode adds a new text block after anything already on the page instead of
        // replacing the page content; try-with-resources closes the stream, which finishes it
        // before the document is saved.
        try (PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true)) {
            cs.beginText();
            cs.setFont(HELVETICA, size);
            // The line starts 72 points (one inch) from the left edge at height y, counted from
            // the page bottom because PDF coordinates grow upward.
            cs.newLineAtOffset(72, y);
            cs.showText(text);
            cs.endText();
        }
    }

    /** Adds a page of the size per text, its line ("Page i" plus the text) at y, and the outline "Chapter i" for each. */
    private static PDDocumentOutline chapters(PDDocument doc, PDRectangle size, float y, String... pageTexts) throws IOException {
        PDDocumentOutline outline = new PDDocumentOutline();
        for (int i = 0; i < pageTexts.length; i++) {
            PDPage page = new PDPage(size);
            doc.addPage(page);
            // Numbering is one-based: pageTexts[0] = "alpha" gives the line "Page 1 alpha" and the
            // outline item "Chapter 1".
            text(doc, page, y, 24, "Page " + (i + 1) + " " + pageTexts[i]);
            PDOutlineItem item = new PDOutlineItem();
            item.setTitle("Chapter " + (i + 1));
            // The destination is the page object itself, so choosing the entry jumps to that page.
            item.setDestination(page);
            outline.addLast(item);
        }
        // The outline is attached to the catalog so readers find it, and it is returned so callers
        // can nest more items, as strips does.
        doc.getDocumentCatalog().setDocumentOutline(outline);
        return outline;
    }

    /** One line of text per page ("Page i" plus the given words), an outline entry per page, title and author. */
    public static File book(File dir, String name, String title, String author, String... pageTexts) throws IOException {
        // The mkdirs result is not checked: an existing directory is fine, and a directory that
        // cannot be made surfaces as an IOException from save.
        dir.mkdirs();
        File file = new File(dir, name);
        try (PDDocument doc = new PDDocument()) {
            // Letter pages (612 x 792 points) with the line at y 700, near the top.
            chapters(doc, PDRectangle.LETTER, 700, pageTexts);
            doc.getDocumentInformation().setTitle(title);
            doc.getDocumentInformation().setAuthor(author);
            doc.save(file);
        }
        return file;
    }

    /** Short pages ("Page i tail"), several to a screen, an outline entry per page; Chapter 1 holds "Section 1.1". */
    public static File strips(File dir, String name, int pages) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (PDDocument doc = new PDDocument()) {
            // Every page gets the same word, so strips(dir, name, 3) gives "Page 1 tail" to "Page
            // 3 tail".
            String[] texts = new String[pages];
            Arrays.fill(texts, "tail");
            // Pages as wide as Letter but only 144 points high; the line at y 60 stays inside that
            // height.
            PDDocumentOutline outline = chapters(doc, new PDRectangle(612, 144), 60, texts);
            PDOutlineItem section = new PDOutlineItem();
            section.setTitle("Section 1.1");
            // Needs pages >= 1, because the section points at page 0 and hangs under the first
            // chapter.
            section.setDestination(doc.getPage(0));
            // Added as a child of Chapter 1, giving the outline a second level.
            outline.getFirstChild().addLast(section);
            doc.save(file);
        }
        return file;
    }

    /**
     * Writes one A4 page with the line "Secret text" that opens only with the given user password;
     * the owner password is the same text prefixed with "owner-", so the two passwords always
     * differ.
     */
    public static File encrypted(File dir, String name, String password) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            text(doc, page, 700, 20, "Secret text");
            // A fresh AccessPermission grants every permission, so only opening is gated by the
            // password.
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner-" + password, password, new AccessPermission());
            policy.setEncryptionKeyLength(128);
            // protect comes before save, so encryption is applied when the file is written.
            doc.protect(policy);
            doc.save(file);
        }
        return file;
    }

    /** A page with an AcroForm text field "name" (value "Jo", max 20) and a combo box "color" (Red/Green/Blue). */
    public static File form(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.LETTER);
            doc.addPage(page);
            text(doc, page, 720, 14, "Name:");
            PDAcroForm form = new PDAcroForm(doc);
            // The form is registered on the catalog before any field exists, so the saved file
            // carries it.
            doc.getDocumentCatalog().setAcroForm(form);
            PDResources resources = new PDResources();
            // Registers Helvetica under the resource name Helv, which every default appearance
            // string below refers to.
            resources.put(COSName.getPDFName("Helv"), HELVETICA);
            form.setDefaultResources(resources);
            // PDF default appearance: font Helv at 12 points, gray fill 0 (black); the text field
            // overrides the size with 14.
            form.setDefaultAppearance("/Helv 12 Tf 0 g");
            PDTextField field = new PDTextField(form);
            field.setPartialName("name");
            field.setDefaultAppearance("/Helv 14 Tf 0 g");
            // Caps the value at 20 characters; the form test checks that the viewer truncates
            // typed text to this limit.
            field.setMaxLen(20);
            form.getFields().add(field);
            // A new field has one widget. The rectangle x 150, y 700, 200 wide, 30 high spans y
            // 700..730, so the test's tap at (200, 715) lands in it.
            PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(150, 700, 200, 30));
            widget.setPage(page);
            // The widget must be in the page's annotation list, or a viewer has nothing to show or
            // tap on that page.
            page.getAnnotations().add(widget);
            PDComboBox combo = new PDComboBox(form);
            combo.setPartialName("color");
            combo.setDefaultAppearance("/Helv 12 Tf 0 g");
            combo.setOptions(Arrays.asList("Red", "Green", "Blue"));
            form.getFields().add(combo);
            PDAnnotationWidget comboWidget = combo.getWidgets().get(0);
            // Spans x 150..300 and y 600..625, which covers the test's tap at (200, 612).
            comboWidget.setRectangle(new PDRectangle(150, 600, 150, 25));
            comboWidget.setPage(page);
            page.getAnnotations().add(comboWidget);
            // Values are set last, once widgets have rectangles and default resources exist,
            // because PDFBox builds the appearance streams from them when a value is set.
            field.setValue("Jo");
            combo.setValue("Red");
            doc.save(file);
        }
        return file;
    }

    /** A file named .pdf that holds no PDF. */
    public static File notPdf(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The text is ASCII, so the bytes are the same in any platform charset; with no PDF
            // header, opening this file as a PDF fails.
            out.write("this is not a PDF".getBytes());
        }
        return file;
    }
}
