/*
 * Handles the items of one popup menu. Each instance dismisses the popup and then, depending on
 * its mode, either opens a two-button dialog or switches the activity to page 0, 1 or 2.
 */
package app.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.core.DialogManager;
import app.core.MenuActionListener;
import app.views.ViewBinder;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;

public final class PopupMenuClickListener implements View.OnClickListener {
    /**
     * Mode 0 opens the dialog, and modes 1 and 2 show pages 0 and 1; every other value shows page
     * 2.
     */
    public final int mode;
    public final MainActivity activity;
    public final PopupWindow popup;

    public PopupMenuClickListener(MainActivity activity, PopupWindow popup, int i3) {
        this.mode = i3;
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        int i3 = this.mode;
        PopupWindow popupWindow = this.popup;
        MainActivity mainActivity = this.activity;
        switch (i3) {
            case 0:
                mainActivity.getClass();
                popupWindow.dismiss();
                DialogManager instance = DialogManager.getInstance();
                // The manager's current dialog is dismissed before the layout is inflated.
                instance.dismiss();
                View inflate = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_menu3_layout, null, false);
                // i8 holds the id being looked up, so the exception below names the view that was
                // missing. If btn_alphabetical_mode is found but btn_date_mode is absent, the
                // message names btn_date_mode.
                int i8 = R.id.btn_alphabetical_mode;
                AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBinder.findChildViewById(inflate, R.id.btn_alphabetical_mode);
                if (appCompatTextView != null) {
                    i8 = R.id.btn_date_mode;
                    AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBinder.findChildViewById(inflate, R.id.btn_date_mode);
                    if (appCompatTextView2 != null) {
                        // The inflated root must be a LinearLayout; it becomes the dialog's view.
                        LinearLayout linearLayout = (LinearLayout) inflate;
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mainActivity);
                        builder.setView(linearLayout);
                        // The first button gets MenuActionListener code 9 and the second gets code
                        // 10, both bound to the shared manager that then shows the builder.
                        appCompatTextView.setOnClickListener(new MenuActionListener(instance, 9));
                        appCompatTextView2.setOnClickListener(new MenuActionListener(instance, 10));
                        instance.show(builder);
                        return;
                    }
                }
                // This is reached only when a lookup returned null; getResourceName turns the id
                // into its resource name for the message.
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i8)));
            case 1:
                mainActivity.getClass();
                popupWindow.dismiss();
                mainActivity.showPage(0);
                return;
            case 2:
                mainActivity.getClass();
                popupWindow.dismiss();
                mainActivity.showPage(1);
                return;
            default:
                mainActivity.getClass();
                popupWindow.dismiss();
                mainActivity.showPage(2);
                return;
        }
    }
}
