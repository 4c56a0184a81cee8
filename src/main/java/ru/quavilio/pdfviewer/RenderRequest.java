/*
 * Carries one page render job from requestRender to renderPage through a handler message.
 */
package ru.quavilio.pdfviewer;

import android.graphics.RectF;

public final class RenderRequest {
    public float width;
    public float height;
    public RectF bounds;
    public int page;
    public boolean thumbnail;
    public int cacheOrder;
    public boolean annotated;
}
