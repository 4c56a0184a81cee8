/*
 * Holds a selection's letters on one page and its reversed flag. From them it places the selection
 * handles in device coordinates and tests whether a rectangle's centre lies before or past a
 * point.
 */
package ru.quavilio.pdfviewer;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import ru.quavilio.pdfium.common.DocLetter;

public final class TextSelectionRange {
    public final int page;
    public final List<DocLetter> letters;
    public final boolean reversed;

    public TextSelectionRange(int page, List letters, boolean reversed) {
        this.page = page;
        this.letters = letters;
        this.reversed = reversed;
    }

    /**
     * Needs at least one letter, because get(0) throws on an empty list. Bounds (10, 20, 18, 30)
     * give (9, 19), or (19, 19) when reversed.
     */
    public final PointF startHandlePosition(PdfView pdfView) {
        RectF m = pdfView.toDeviceRect(this.page, ((DocLetter) this.letters.get(0)).getBounds());
        if (this.reversed) {
            return new PointF(m.right + 1.0f, m.top - 1.0f);
        }
        return new PointF(m.left - 1.0f, m.top - 1.0f);
    }

    public final PointF endHandlePosition(PdfView pdfView) {
        List list = this.letters;
        RectF m = pdfView.toDeviceRect(this.page, ((DocLetter) list.get(list.size() - 1)).getBounds());
        if (this.reversed) {
            return new PointF(m.left - 1.0f, m.bottom + 1.0f);
        }
        return new PointF(m.right + 1.0f, m.bottom + 1.0f);
    }

    /**
     * Reversed ranges compare x and others compare y. isBeyondEnd uses the opposite comparison, so
     * for non-NaN values exactly one of the two is true.
     */
    public final boolean isBeyondStart(RectF rectF, PointF pointF) {
        if (this.reversed) {
            return rectF.centerX() > pointF.x;
        }
        return rectF.centerY() < pointF.y;
    }

    public final boolean isBeyondEnd(RectF rectF, PointF pointF) {
        if (this.reversed) {
            return rectF.centerX() <= pointF.x;
        }
        return rectF.centerY() >= pointF.y;
    }
}
