package ru.quavilio.pdfviewer;

import ru.quavilio.pdfium.util.Size;

/**
 * A page's size and position in the document at the current zoom. scrollX and scrollY, the view's
 * scroll offsets, are static, so every instance shares them.
 */
public final class PageInfo {
    public static float scrollX;
    public static float scrollY;
    public Size size;
    public int offsetX;
    public int offsetY;
}
