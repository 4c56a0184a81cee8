/*
 * Sends the main screen's list events and navigation drawer selections to MainActivity. The list
 * callbacks cast target to PdfSectionAdapter and reach the activity through the adapter's listener
 * field. The drawer callback casts target to NavigationView and unwraps its context until it finds
 * MainActivity. A target of the wrong type for the callback being invoked fails with
 * ClassCastException. Once the activity is found, any drawer selection, recognized or not, closes
 * the drawers and reports the item as handled.
 */
package app.listeners;

import app.core.AppHelper;
import app.filepicker.FilePickerLauncher;
import app.billing.BillingManager;
import app.pdf.list.PdfItemListener;
import app.pdf.list.PdfSectionAdapter;
import app.common.PrefKeys;
import app.util.FileUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.PdfFile3;

/**
 * One object serves two callbacks of the main screen: the file lists' PdfItemListener (target is
 * the PdfSectionAdapter) and the drawer's item listener (target is the NavigationView). Each method
 * casts target to the type it needs.
 */
public class FileListListener implements PdfItemListener,
        NavigationView.OnNavigationItemSelectedListener
{
    /**
     * A PdfSectionAdapter for the list callbacks, or the NavigationView for the drawer items.
     */
    public Object target;

    /**
     * The caller must pass the object that the registered callbacks expect: the section adapter
     * for list events, or the NavigationView for the drawer.
     */
    public FileListListener(Object target) {
        this.target = target;
    }

    @Override
    public void loadPreview(PdfFile3 pdfFile, ImageView ivCover) {
        PdfSectionAdapter adapter = (PdfSectionAdapter) this.target;
        // When the adapter has no listener there is no activity to reach, so the preview request
        // is silently dropped.
        if (adapter.listener != null) {
            MainActivity activity = adapter.listener.activity;
            // Focus is taken off the search field before the preview opens.
            activity.searchEdit.clearFocus();
            MainActivity.openPreview(activity, ivCover, pdfFile);
        }
    }

    /**
     * The payload string lets the adapter tell this partial update apart from a full rebind of row
     * i.
     */
    @Override
    public void onSectionChanged(int i) {
        ((PdfSectionAdapter) target).notifyItemChanged(i, "SEARCH_STARTED");
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Context ref = ((NavigationView) target).getContext();
        // The view's context may be a theme wrapper around the activity.
        while (ref instanceof ContextWrapper && !(ref instanceof MainActivity)) {
            ref = ((ContextWrapper) ref).getBaseContext();
        }
        // Without the activity the item is reported unhandled and the drawer is left alone.
        if (!(ref instanceof MainActivity)) {
            return false;
        }
        MainActivity activity = (MainActivity) ref;
        // Ids that match none of the branches fall through to closing the drawers and still return
        // true.
        if (item.getItemId() == R.id.nav_search) {
            activity.openSearch();
        } else if (item.getItemId() == R.id.nav_settings) {
            // The settings screen
            activity.handleMenu();
        } else if (item.getItemId() == R.id.nav_share) {
            // Share app
            Intent intent = new Intent()
                    .setAction(Intent.ACTION_SEND);
            // The calling package goes under both the androidx key and the legacy support-library
            // key, so either kind of reader can find it.
            intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
            intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            ComponentName componentName = null;
            Context context = activity;
            // Walks the wrapper chain to the first Activity. Because activity is already an
            // Activity, the loop stops on its first pass with activity's own component name.
            while (true) {
                if (!(context instanceof ContextWrapper)) {
                    break;
                }
                if (context instanceof Activity) {
                    componentName = ((Activity) context).getComponentName();
                    break;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (componentName != null) {
                intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
                intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
            }
            intent.putExtra(Intent.EXTRA_TEXT, (CharSequence) (activity.getString(R.string.caption3) + " " + activity.getString(R.string.caption4)));
            intent.setType("text/plain");
            CharSequence charSequence = activity.getText(R.string.app_name);
            // Resetting the action, removing any stream extra and clip data, and masking off the
            // lowest flag bit (FLAG_GRANT_READ_URI_PERMISSION) makes sure the chooser sends plain
            // text only and grants no URI access.
            try {
                intent.setAction("android.intent.action.SEND");
                intent.removeExtra("android.intent.extra.STREAM");
                intent.setClipData(null);
                intent.setFlags(intent.getFlags() & -2);
                // When no app can handle the chooser, the exception is swallowed: the user gets no
                // message and the drawer still closes.
                activity.startActivity(Intent.createChooser(intent, charSequence));
            } catch (ActivityNotFoundException e) {
            }
        } else if (item.getItemId() == R.id.nav_about) {
            // The about screen is view code 2. updateViews must run after currentView changes for
            // the switch to show.
            activity.currentView = 2;
            activity.updateViews();
            activity.setToolbarTitle(null);
        } else if (item.getItemId() == R.id.nav_more_apps) {
            Uri s = Uri.parse(activity.getString(R.string.catalog_url));
            Intent intent1 = new Intent(Intent.ACTION_VIEW, s);
            // Resolving the intent first avoids ActivityNotFoundException when nothing can open
            // the catalog link; in that case a long toast is shown instead.
            if (intent1.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent1);
            } else {
                Toast.makeText(activity, activity.getString(R.string.back), Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == R.id.nav_privacy_policy) {
            FileUtils.openExternalLink(activity);
        } else if (item.getItemId() == R.id.nav_exit) {
            activity.requestExit(2);
        } else if (item.getItemId() == R.id.nav_add) {
            // Both file-adding items require storage permission. Without it, message3 is shown and
            // no picker opens.
            if (!activity.hasStoragePermission) {
                PrefKeys.showMessage(activity, R.string.message3, 1);
            } else {
                // The custom picker starts at the external storage root with request code 101, and
                // is set closeable with its filter hidden before launch.
                FilePickerLauncher dp = new FilePickerLauncher();
                dp.activity = activity;
                dp.requestCode = 101;
                dp.currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                dp.closeable = dp.hideFilter = Boolean.TRUE;
                dp.registered = true;
                dp.launchFilePicker();
            }
        } else if (item.getItemId() == R.id.nav_file) {
            if (!activity.hasStoragePermission) {
                PrefKeys.showMessage(activity, R.string.message3, 1);
            } else {
                // The system picker is limited to the PDF MIME type.
                String[] mimeTypes = new String[]{"application/pdf"};
                activity.filePicker.launch(mimeTypes);
            }
        } else if (item.getItemId() == R.id.nav_profile) {
            activity.closeSearch();
            // The current view is recorded in profileFrom before switching to view 11.
            activity.profileFrom = activity.currentView;
            activity.currentView = 11;
            activity.updateViews();
            activity.setToolbarTitle(null);
            BillingManager billingManager = activity.statsController;
            // The SKU prices only reach the screen when the billing manager has a host. Without
            // one, the profile opens with no prices applied.
            HashMap prices = billingManager.getSkuPrices();
            ActivityActions callback = billingManager.host;
            if (callback != null) {
                MainActivity mainActivity = callback.activity;
                mainActivity.applySkuPrices(prices);
            }
        }
        activity.drawerLayout.closeDrawers();
        return true;
    }

    @Override
    public void onItemClick(PdfFile3 docFile, int position) {
        PdfSectionAdapter adapter = (PdfSectionAdapter) target;
        LibraryEventListener libraryEventListener = adapter.listener;
        if (libraryEventListener != null) {
            MainActivity activity = libraryEventListener.activity;
            // A true result means the viewer took the file. Otherwise the in-app path runs:
            // collapse a visible search bar, store a copy as currentFile, open it only when
            // currentView is 0, show the interstitial, and persist the selected tab.
            if (!MainActivity.tryOpenInViewer(activity, docFile)) {
                if (activity.searchBarView.getVisibility() == View.VISIBLE) {
                    activity.searchEdit.setText("");
                    activity.searchBarView.setVisibility(View.GONE);
                    activity.searchToolbar.setVisibility(View.VISIBLE);
                }
                activity.searchEdit.clearFocus();
                activity.currentFile = PdfFile3.copy(docFile);
                if (activity.currentView == 0) {
                    activity.openPdf(docFile);
                }
                activity.adsManager.showInterstitial(0, true);
                AppHelper.getInstance().saveInt(activity.tabLayout.getSelectedTabPosition(), "PREF_CURRENT_LIST");
            }
        }
        // This runs even when the adapter has no listener. Clicking position 0 bumps the stored
        // read count, for example from 3 to 4, before the rating row is checked.
        if (position == 0) {
            // The count is read straight from the wrapped SharedPreferences with a default of 0,
            // so the first click stores 1.
            AppHelper.getInstance().saveInt(((SharedPreferences) AppHelper.getInstance().wrapped).getInt("RATING_READ_COUNT", 0) + 1, "RATING_READ_COUNT");
            adapter.documentAdapter.addRatingIfNeeded();
        }
    }

    @Override
    public void onRefresh() {
        // The flag is stored as false before the row is removed, so the rating prompt stays off
        // across later loads that consult SHOW_RATING_APP.
        AppHelper.getInstance().saveBoolean("SHOW_RATING_APP", Boolean.FALSE);
        ((PdfSectionAdapter) target).documentAdapter.removeRating();
    }

    /**
     * No removal is notified. Only a "SEARCH_COMPLETED" payload change is sent for that position.
     */
    @Override
    public void onItemRemoved(int position) {
        ((PdfSectionAdapter) target).notifyItemChanged(position, "SEARCH_COMPLETED");
    }
}
