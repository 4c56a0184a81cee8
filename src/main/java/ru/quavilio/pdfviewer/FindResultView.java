package ru.quavilio.pdfviewer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quavilio.pdfium.common.DocFindWord;

/**
 * Overlay over a PdfView that marks the words found by a search, page by page; the word of the
 * current result is marked stronger.
 */
public final class FindResultView extends View {
    public final PdfView pdfView;
    public final Map<Integer, List<DocFindWord>> words = new HashMap<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FindResultView(PdfView pdfView) {
        super(pdfView.getContext());
        this.pdfView = pdfView;
        paint.setARGB(70, 255, 200, 0);
        selectedPaint.setARGB(120, 255, 120, 0);
    }

    public void addWords(int page, List<DocFindWord> found) {
        // A page's hits replace any earlier list for that page.
        words.put(page, found);
        invalidate();
    }

    /**
     * Marks the word with this index on the current page as the current result.
     */
    public void setIndex(int index) {
        int current = pdfView.getCurrentPage();
        for (Map.Entry<Integer, List<DocFindWord>> entry : words.entrySet()) {
            for (DocFindWord word : entry.getValue()) {
                // Words on every other page are unselected, so no mark stays on a page that is not
                // current.
                word.setSelected(entry.getKey() == current && word.getPageIndex() == index);
            }
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // In the layout editor nothing is drawn, since no search has run there.
        if (isInEditMode()) {
            return;
        }
        for (Map.Entry<Integer, List<DocFindWord>> entry : words.entrySet()) {
            for (DocFindWord word : entry.getValue()) {
                // Rects are worked out through the view on every draw, so the marks move with the
                // pages.
                canvas.drawRect(pdfView.toDeviceRect(entry.getKey(), word.getBounds()),
                        word.isSelected() ? selectedPaint : paint);
            }
        }
    }
}
