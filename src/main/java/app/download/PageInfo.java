package app.download;

import ru.quavilio.pdfium.util.Size;

/**
 * widthRatio and heightRatio are static, so every instance shares them.
 */
public final class PageInfo {
    public static float widthRatio;
    public static float heightRatio;
    public Size size;
    public int pageIndex;
    public int offset;
}
