package widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Gives the widget's list its rows through {@link PdfWidgetViewsFactory}.
 */
public class PdfWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The application context keeps the factory from holding on to this service instance.
        return new PdfWidgetViewsFactory(getApplicationContext(), intent);
    }
}
