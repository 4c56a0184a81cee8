/*
 * Builds the viewer's two-page more menu and shows it as a popup at the given points. It inflates
 * the layout, measures it unconstrained and stores the new PopupWindow on the viewer. It wires the
 * page toggle buttons, and the open, share, delete, rename and pro items to PdfViewerClickListener
 * modes 16 to 20. A dismiss listener returns the menu to its main page, and the viewer is asked to
 * place and show the popup. Nothing happens while the activity is finishing.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.core.AppHelper;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.customview.PdfViewer;

public final class PopupMenuRunnable implements Runnable {
    public final PdfViewer viewer;
    /**
     * The two points and the two offsets are not used here; they are passed unchanged to the
     * viewer's showPopup.
     */
    public final PointF startPoint;
    public final PointF endPoint;
    public final float offsetX;
    public final float offsetY;

    public PopupMenuRunnable(PdfViewer viewer, PointF startPoint, PointF endPoint, float offsetX, float offsetY) {
        this.viewer = viewer;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final void run() {
        PdfViewer pdfViewer = viewer;
        Context context = pdfViewer.getContext();
        Activity activity = (Activity) pdfViewer.getContext();
        // A finishing activity gets no menu.
        if (activity.isFinishing()) {
            return;
        }
        View inflate = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.more_menu, null);
        // Size 0 with mode 0 (UNSPECIFIED) lets the layout take its natural size, so the view is
        // measured before showPopup is called.
        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        inflate.measure(makeMeasureSpec, makeMeasureSpec);
        // -2 is WRAP_CONTENT for both width and height. true makes the popup focusable, though on
        // older API levels focus is turned off below.
        pdfViewer.popupWindow = new PopupWindow(inflate, -2, -2, true);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.menu_1);
        LinearLayout linearLayout2 = (LinearLayout) inflate.findViewById(R.id.menu_2);
        // Close hides menu_1 and shows menu_2; open swaps the arguments and so does the reverse.
        // The toggle's mode argument does not change its behavior.
        inflate.findViewById(R.id.viewer_button_close).setOnClickListener(new VisibilityToggleListener(linearLayout, linearLayout2, 0));
        inflate.findViewById(R.id.viewer_button_open).setOnClickListener(new VisibilityToggleListener(linearLayout2, linearLayout, 1));
        TextView textView = (TextView) inflate.findViewById(R.id.viewer_open_menu);
        TextView textView2 = (TextView) inflate.findViewById(R.id.viewer_open_menu_pro);
        TextView textView3 = (TextView) inflate.findViewById(R.id.viewer_share_menu);
        TextView textView4 = (TextView) inflate.findViewById(R.id.viewer_delete_menu);
        TextView textView5 = (TextView) inflate.findViewById(R.id.viewer_rename_menu);
        // Modes 16 to 20 go to open, share, delete, rename and pro open, in that order.
        textView.setOnClickListener(new PdfViewerClickListener(pdfViewer, 16));
        textView3.setOnClickListener(new PdfViewerClickListener(pdfViewer, 17));
        textView4.setOnClickListener(new PdfViewerClickListener(pdfViewer, 18));
        textView5.setOnClickListener(new PdfViewerClickListener(pdfViewer, 19));
        textView2.setOnClickListener(new PdfViewerClickListener(pdfViewer, 20));
        // The stored pro flag is read, but the item is always shown.
        ((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_PRO_ACTIVATED", false);
        textView2.setVisibility(0);
        // The layouts are passed as menu_2 then menu_1, so on dismissal menu_2 is hidden and
        // menu_1 shown, and the menu reopens on its first page.
        pdfViewer.popupWindow.setOnDismissListener(new DismissRestoreListener(pdfViewer, linearLayout2, linearLayout, 0));
        // From API 29 the popup keeps focus but lets touches outside it reach the views behind.
        // Older versions instead turn off both outside touch and focus.
        if (Build.VERSION.SDK_INT >= 29) {
            pdfViewer.popupWindow.setTouchModal(false);
        } else {
            pdfViewer.popupWindow.setOutsideTouchable(false);
            pdfViewer.popupWindow.setFocusable(false);
        }
        float offsetX = this.offsetX;
        float offsetY = this.offsetY;
        pdfViewer.showPopup(inflate, this.startPoint, this.endPoint, offsetX, offsetY);
    }
}
