/*
 * Supplies rows for a collection widget that lists PDF files. onDataSetChanged snapshots the
 * library's files into files, and getCount and getViewAt read that snapshot. Each row carries a
 * fill-in intent with a click command and the file itself.
 */
package widget;

import app.core.PdfLibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.model.PdfFile3;

public final class PdfWidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Expected to hold PdfFile3 objects, and a refresh replaces the list rather than editing it in
     * place.
     */
    public ArrayList files = new ArrayList();

    public final Context context;

    public PdfWidgetViewsFactory(Context context, Intent intent) {
        this.context = context;
        intent.getIntExtra("appWidgetId", 0);
    }

    @Override
    public final int getCount() {
        return this.files.size();
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public final RemoteViews getViewAt(int position) {
        RemoteViews remoteViews = new RemoteViews(
                this.context.getPackageName(),
                R.layout.widget_list_item);
        try {
            // An empty list skips binding and returns the bare layout. A position past the end of
            // a non-empty list throws IndexOutOfBoundsException, which the catch below turns into
            // the same unbound layout.
            if (!this.files.isEmpty()) {
                PdfFile3 pdfFile3 = (PdfFile3) this.files.get(position);
                remoteViews.setTextViewText(R.id.widget_file_name, pdfFile3.getFilename());
                remoteViews.setTextViewText(R.id.widget_file_path, pdfFile3.getPath());
                Intent intent = new Intent();
                intent.setAction("ACTION_PDF_CLICK");
                Bundle bundle = new Bundle();
                bundle.putString("COMMAND", "CLICK");
                bundle.putSerializable("ITEM", pdfFile3);
                intent.putExtras(bundle);
                // The host merges this fill-in intent into the collection's pending-intent
                // template, so a tap sends ACTION_PDF_CLICK with the file.
                remoteViews.setOnClickFillInIntent(R.id.widget_item, intent);
            }
            return remoteViews;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return remoteViews;
        }
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final void onCreate() {
        this.files = new ArrayList();
    }

    @Override
    public final void onDataSetChanged() {
        this.files.clear();
        PdfLibrary pdfLibrary = PdfLibrary.getInstance();
        // Copying the library list means later changes to allFiles show only after the next
        // refresh.
        this.files = new ArrayList(pdfLibrary.allFiles);
    }

    @Override
    public final void onDestroy() {
        this.files.clear();
    }
}
