/*
 * Handles the buttons of many small DialogManager dialogs, one case per action code. Most codes
 * only close the dialog, either through the owner's dismiss() or by dismissing currentDialog
 * directly when it is set. The rest first act on the presenter's MainActivity: they show a toast,
 * clear the recent or bookmark list, start or simulate the pro purchase, forward a yes or no to
 * onConfirm, toggle the viewer's edit mode, or flip the debug logger. Work that needs the activity
 * is skipped when presenter is null. In every case except 20 the dialog is still closed.
 */
package app.core;

import androidx.appcompat.app.AlertDialog;

import ru.quavilio.simplepdfreader.Injector;

import app.pdf.list.PdfSectionAdapter;

import app.common.PrefKeys;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import ru.quavilio.pdfviewer.PdfView;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.customview.PdfViewer;

public final class MenuActionListener implements View.OnClickListener {
   public final int action;
   public final DialogManager owner;
   public MenuActionListener(DialogManager owner, int action) {
      this.action = action;
      this.owner = owner;
   }

   @Override public final void onClick(View v) {
      DialogManager b = this.owner;
      switch (this.action) {
         case 0 -> {
            // Cases 0, 2, 9 and 10 close only currentDialog and skip the call when none is set,
            // rather than going through dismiss().
            AlertDialog dialog = b.currentDialog;
            if (dialog != null) {
               dialog.dismiss();
            }
            return;
         }
         case 1 -> {
            b.dismiss();
            return;
         }
         case 2 -> {
            AlertDialog dialog2 = b.currentDialog;
            if (dialog2 != null) {
               dialog2.dismiss();
            }
            return;
         }
         case 3, 4, 6, 7 -> {
            b.dismiss();
            return;
         }
         case 5 -> {
            b.dismiss();
            if (b.presenter != null) {
               PrefKeys.showToast(b.presenter.activity, R.string.isNotPdf, 0);
            }
            return;
         }
         case 8 -> {
            b.dismiss();
            if (b.presenter != null) {
               MainActivity activity = b.presenter.activity;
               PrefKeys.showToast(activity, R.string.passwordCancelled, 1);
               activity.adsManager.showInterstitial(1, false);
            }
            return;
         }
         case 9 -> {
            AlertDialog dialog3 = b.currentDialog;
            if (dialog3 != null) {
               dialog3.dismiss();
            }
            return;
         }
         case 10 -> {
            if (b.presenter != null) {
               MainActivity activity = b.presenter.activity;
               // Only tab 1 (recent) and tab 2 (bookmarks) can be cleared; on any other tab
               // nothing is removed but the dialog still closes. Each clear empties the in-memory
               // list, removes its stored preference, then clears and refreshes the adapter
               // section, so memory, storage and screen agree.
               int position = activity.tabLayout.getSelectedTabPosition();
               if (position == 1) {
                  PdfLibrary.getInstance().recentFiles.clear();
                  AppHelper.getInstance().removePreference("PREF_PDF_RECENT_V3");
                  PdfSectionAdapter adapter1 = activity.pagerAdapter;
                  adapter1.recentAdapter.clearAll();
                  adapter1.refreshSection(1);
               } else if (position == 2) {
                  PdfLibrary.getInstance().bookmarkFiles.clear();
                  AppHelper.getInstance().removePreference("PREF_PDF_BOOKMARKS_V3");
                  PdfSectionAdapter adapter2 = activity.pagerAdapter;
                  adapter2.favoriteAdapter.clearAll();
                  adapter2.refreshSection(2);
               }
            }
            AlertDialog dialog4 = b.currentDialog;
            if (dialog4 != null) {
               dialog4.dismiss();
            }
            return;
         }
         case 11 -> {
            b.dismiss();
            return;
         }
         case 12 -> {
            if (b.presenter != null) {
               MainActivity activity2 = b.presenter.activity;
               // With debugPro set, the product id is appended to the stored bought list and the
               // pro state is refreshed at once with no purchase flow. Otherwise launchPurchase is
               // started for the same id.
               if (PdfLibrary.getInstance().debugPro) {
                  ArrayList<String> purchases = AppHelper.getInstance().getBoughtProducts();
                  purchases.add("tb_pro_one_time");
                  AppHelper.getInstance().saveBoughtProducts(purchases);
                  activity2.onProStatusChanged();
               } else {
                  activity2.statsController.launchPurchase(activity2, "tb_pro_one_time");
               }
            }
            b.dismiss();
            return;
         }
         case 13 -> {
            if (b.presenter != null) {
               // Cases 13 and 19 forward false and true to onConfirm, then close.
               b.presenter.onConfirm(false);
            }
            b.dismiss();
            return;
         }
         case 14, 15, 16 -> {
            b.dismiss();
            return;
         }
         case 17 -> {
            if (b.presenter != null) {
               PdfViewer viewer = b.presenter.activity.pdfViewer;
               PdfView pdfView = viewer.pdfView;
               // The edit toggle and save-button update run only when the viewer has a PdfView;
               // case 18 below does the same with true.
               if (pdfView != null) {
                  pdfView.setEditable(false);
                  viewer.updateSaveButton();
               }
            }
            b.dismiss();
            return;
         }
         case 18 -> {
            if (b.presenter != null) {
               PdfViewer viewer = b.presenter.activity.pdfViewer;
               PdfView pdfView = viewer.pdfView;
               if (pdfView != null) {
                  pdfView.setEditable(true);
                  viewer.updateSaveButton();
               }
            }
            b.dismiss();
            return;
         }
         case 19 -> {
            if (b.presenter != null) {
               b.presenter.onConfirm(true);
            }
            b.dismiss();
            return;
         }
         case 20 -> {
            b.getClass();
            // The flag is flipped and saved under PREF_DEBUG_LOGGER even when presenter is null.
            // The toast, the Injector's enabled flag and the debugLogger view follow only with a
            // presenter. This case leaves the dialog open.
            PdfLibrary.getInstance().debugLogger = !PdfLibrary.getInstance().debugLogger;
            AppHelper.getInstance().saveBoolean("PREF_DEBUG_LOGGER", PdfLibrary.getInstance().debugLogger);
            if (b.presenter != null) {
               if (PdfLibrary.getInstance().debugLogger) {
                  Toast.makeText(b.presenter.activity.getApplicationContext(), "Debug log: ON", Toast.LENGTH_LONG).show();
                  Injector.instance.get().enabled = true;
                  b.presenter.activity.debugLogger.setVisibility(View.VISIBLE);
               } else {
                  Toast.makeText(b.presenter.activity.getApplicationContext(), "Debug log: OFF", Toast.LENGTH_LONG).show();
                  Injector.instance.get().enabled = false;
                  b.presenter.activity.debugLogger.setVisibility(View.GONE);
               }
            }
            return;
         }
         // Unknown codes fall back to a plain dismiss.
         default -> {
            b.dismiss();
            return;
         }
      }
   }
}
