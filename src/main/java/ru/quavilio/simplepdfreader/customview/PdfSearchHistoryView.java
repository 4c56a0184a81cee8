/*
 * Shows the search history list or an empty placeholder, and keeps the viewer's close-search
 * button in step with it.
 */
package ru.quavilio.simplepdfreader.customview;

import ru.quavilio.simplepdfreader.customview.listeners.ViewerHolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PdfSearchHistoryView extends FrameLayout {

    public final View emptyView;
    public final RecyclerView historyList;

    /**
     * Optional; when null, updateVisibility toggles only the list and the placeholder and leaves
     * the close-search button alone.
     */
    public ViewerHolder viewerListener;

    public PdfSearchHistoryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        View.inflate(context, 2131493009, this);
        emptyView = findViewById(2131296549);
        historyList = findViewById(2131296919);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // The adapter itself is set when search opens for a file.
        historyList.setLayoutManager(layoutManager);
    }

    /** Показываем список истории или заглушку, а также кнопку закрытия поиска */
    public final void updateVisibility() {
        // A missing adapter counts as empty, the same as zero items. Then the list and close
        // button are hidden and the placeholder shown; any item reverses all three.
        if (historyList.getAdapter() == null || historyList.getAdapter().getItemCount() <= 0) {
            historyList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (viewerListener != null) ((PdfViewer) viewerListener.viewer).closeSearchButton.setVisibility(View.GONE);
        } else {
            historyList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (viewerListener != null) ((PdfViewer) viewerListener.viewer).closeSearchButton.setVisibility(View.VISIBLE);
        }
    }

}
