/*
 * Draws the two text selection handles of a TextSelectView. Each handle is a square joined to a
 * circle of radius handleSize, placed at startPoint or endPoint. The flipped flags mirror each
 * shape to the other side of its point. A single pressed flag switches both handles to
 * pressedPaint at once, and nothing is drawn while visible is false.
 */
package ru.quavilio.pdfviewer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

public final class SelectionHandles {
    public boolean startFlipped;
    public boolean endFlipped;
    public int state = 1;
    public int handleSize;
    public final PointF downPoint;
    public final PointF lastPoint;
    public final Point touchPosition;
    public final PointF startOffset;
    public final PointF endOffset;
    public final PointF dragPoint;
    public float dragX;
    public float dragY;
    public boolean visible;
    public final TextSelectView view;
    public final PointF startAnchor;
    public final PointF endAnchor;
    public final PointF startPoint;
    public final PointF endPoint;
    public final Paint startPaint;
    public final Paint endPaint;
    public final Paint pressedPaint;
    public boolean pressed;

    public SelectionHandles(TextSelectView textSelectView) {
        // This value is overwritten below by the density-scaled size once the view is known.
        this.handleSize = 33;
        this.downPoint = new PointF();
        this.lastPoint = new PointF();
        this.touchPosition = new Point();
        this.startOffset = new PointF();
        this.endOffset = new PointF();
        this.dragPoint = new PointF();
        this.dragX = 0.0f;
        this.dragY = 0.0f;
        this.visible = false;
        new PointF();
        new PointF();
        this.view = textSelectView;
        // scale the 33px handle size from a 440 dpi reference density
        this.handleSize = (int) ((textSelectView.getContext().getResources().getDisplayMetrics().densityDpi * 33.0f) / 440.0f);
        this.startAnchor = new PointF();
        this.endAnchor = new PointF();
        this.startPoint = new PointF();
        this.endPoint = new PointF();
        // Paint flag 1 is ANTI_ALIAS_FLAG, which smooths the circle edges.
        this.startPaint = new Paint(1);
        this.startPaint.setARGB(255, 11, 87, 207);
        this.endPaint = new Paint(1);
        this.endPaint.setColor(-16711936);
        this.pressedPaint = new Paint(1);
        this.pressedPaint.setColor(-16711681);
        this.pressed = false;
    }

    /**
     * Each handle has a square with one corner on its point and a circle centred on the opposite
     * corner. That corner of the square lies size times root two from the centre, so it sticks out
     * past the circle as a sharp tip.
     */
    public final void draw(Canvas canvas) {
        if (!this.visible) {
            return;
        }
        boolean startFlipped = this.startFlipped;
        Paint startPaint = this.startPaint;
        PointF startPoint = this.startPoint;
        Paint pressedPaint = this.pressedPaint;
        int handleSize = this.handleSize;
        if (startFlipped) {
            float x = startPoint.x;
            float size = handleSize;
            float y = startPoint.y;
            // The corners are passed as (x+size, y, x, y-size), which mirrors the default to above
            // and right of the point.
            canvas.drawRect(x + size, y, x, y - size, this.pressed ? pressedPaint : startPaint);
            canvas.drawCircle(startPoint.x + size, startPoint.y - size, size, this.pressed ? pressedPaint : startPaint);
        } else {
            float x = startPoint.x;
            float size = handleSize;
            float y = startPoint.y;
            // For example, a startPoint of (100, 50) and a size of 33 give a square from (67, 50)
            // to (100, 83) and a circle at (67, 83).
            canvas.drawRect(x - size, y, x, y + size, this.pressed ? pressedPaint : startPaint);
            canvas.drawCircle(startPoint.x - size, startPoint.y + size, size, this.pressed ? pressedPaint : startPaint);
        }
        boolean endFlipped = this.endFlipped;
        Paint endPaint = this.endPaint;
        PointF endPoint = this.endPoint;
        if (endFlipped) {
            float x = endPoint.x;
            float y = endPoint.y;
            float size = handleSize;
            // The corners (x, y, x-size, y+size) put the square below and left of the point,
            // mirroring the default end handle.
            canvas.drawRect(x, y, x - size, y + size, this.pressed ? pressedPaint : endPaint);
            canvas.drawCircle(endPoint.x - size, endPoint.y + size, size, !this.pressed ? endPaint : pressedPaint);
        } else {
            float x = endPoint.x;
            float y = endPoint.y;
            float size = handleSize;
            // The square sits below and right of the point, with the circle centred at (x+size,
            // y+size).
            canvas.drawRect(x, y, x + size, y + size, this.pressed ? pressedPaint : endPaint);
            canvas.drawCircle(endPoint.x + size, endPoint.y + size, size, !this.pressed ? endPaint : pressedPaint);
        }
    }
}
