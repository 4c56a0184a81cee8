package widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;

/**
 * The home-screen widget: a list of the library's PDFs filled by {@link PdfWidgetService}; a tapped
 * row opens MainActivity with the row's fill-in (ACTION_PDF_CLICK, COMMAND, ITEM).
 */
public class PdfWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id gets its own RemoteViews. An empty array updates nothing.
        for (int appWidgetId : appWidgetIds) {
            Intent serviceIntent = new Intent(context, PdfWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data keeps the intents of different widgets apart.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_pdf_list);
            // The list rows come from PdfWidgetService, which receives the per-widget extra and
            // data set above.
            views.setRemoteAdapter(R.id.widget_list, serviceIntent);
            // widget_empty is shown in place of the list while the adapter has no rows.
            views.setEmptyView(R.id.widget_list, R.id.widget_empty);
            Intent clickIntent = new Intent(context, MainActivity.class);
            // This is only a template: a tapped row's fill-in intent is merged into it, which
            // supplies the action and extras.
            views.setPendingIntentTemplate(R.id.widget_list, PendingIntent.getActivity(context, 0, clickIntent, 0));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
