/*
 * Handles clicks on the main screen's buttons and menu rows, one listener per view, with the kind
 * fixed at construction choosing the action in onClick. Most kinds forward to one MainActivity
 * method or show an info dialog. The longer branches build and wire the list-options popup, share
 * or export the checked page images, flip select-all over the image list, and open a debug dialog
 * after repeated taps. The branches read and change state on the activity passed in, such as its
 * current view, sort modes, selection flag and tap counter, and any kind outside 0 to 28 requests
 * permission 102.
 */
package app.listeners;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

import app.common.PrefKeys;
import app.core.AppHelper;
import app.core.PdfLibrary;
import app.core.MenuActionListener;
import app.core.DialogManager;
import app.tasks.ImageExportRunnable;
import app.tasks.ImageExporter;
import app.pdf.list.RowClickListener;
import app.pdf.list.PageImageAdapter;
import app.util.FileUtils;
import app.views.ViewBinder;
import ru.quavilio.simplepdfreader.databinding.ListOptionsBinding;

import ru.quavilio.simplepdfreader.App;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.PageImage;

public final class MainMenuClickListener
implements View.OnClickListener {
    /**
     * Picks the branch of onClick. Several values lead to the same action: 0 and 28 both open the
     * file chooser, and 2 and 26 both call goBack(false).
     */
    public final int kind;
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity mainActivity, int n) {
        this.kind = n;
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        int n;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0: {
                n = MainActivity.DEFAULT_CONST;
                mainActivity.openFileChooser();
                return;
            }
            case 1: {
                // A START drawer that is open is closed, and a closed one is opened.
                if (mainActivity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mainActivity.drawerLayout.closeDrawers();
                } else {
                    // Opening needs a START drawer in the layout, so a missing one throws
                    // (IllegalArgumentException) instead of doing nothing.
                    mainActivity.drawerLayout.openDrawer(GravityCompat.START);
                }
                return;
            }
            case 2: {
                n = MainActivity.DEFAULT_CONST;
                mainActivity.goBack(false);
                return;
            }
            case 3: {
                // The popup is not shown while the file list's scroll state is 1 or the activity
                // is finishing.
                if (mainActivity.fileList.getScrollState() == 1 || mainActivity.isFinishing()) {
                    return;
                }
                // Inflated with no parent, so the layout is shown only through the popup window
                // built below.
                View root = LayoutInflater.from(mainActivity).inflate(R.layout.list_options, null, false);
                // id always holds the view being looked up, so a failed lookup leaves the
                // exception at the end naming that view. For example, with list_options_favorites
                // absent, the clear and sort rows are found, the chain stops there, and the
                // message ends with that view's resource name.
                int id = R.id.list_options_clear;
                LinearLayout firstItem = (LinearLayout) ViewBinder.findChildViewById(root, R.id.list_options_clear);
                if (firstItem != null) {
                    id = R.id.list_options_sort;
                    LinearLayout sortItem = (LinearLayout) ViewBinder.findChildViewById(root, R.id.list_options_sort);
                    if (sortItem != null) {
                        id = R.id.list_options_favorites;
                        LinearLayout fourthItem = (LinearLayout) ViewBinder.findChildViewById(root, R.id.list_options_favorites);
                        if (fourthItem != null) {
                            id = R.id.list_options_all;
                            LinearLayout secondItem = (LinearLayout) ViewBinder.findChildViewById(root, R.id.list_options_all);
                            if (secondItem != null) {
                                id = R.id.list_options_recent;
                                LinearLayout thirdItem = (LinearLayout) ViewBinder.findChildViewById(root, R.id.list_options_recent);
                                if (thirdItem != null) {
                                    id = R.id.list_options_header_icon;
                                    AppCompatImageView headerIcon = (AppCompatImageView) ViewBinder.findChildViewById(root, R.id.list_options_header_icon);
                                    if (headerIcon != null) {
                                        id = R.id.sort_mode_date;
                                        AppCompatImageView thirdModeIcon = (AppCompatImageView) ViewBinder.findChildViewById(root, R.id.sort_mode_date);
                                        if (thirdModeIcon != null) {
                                            id = R.id.sort_mode_name;
                                            AppCompatImageView firstModeIcon = (AppCompatImageView) ViewBinder.findChildViewById(root, R.id.sort_mode_name);
                                            if (firstModeIcon != null) {
                                                id = R.id.sort_mode_size;
                                                AppCompatImageView secondModeIcon = (AppCompatImageView) ViewBinder.findChildViewById(root, R.id.sort_mode_size);
                                                if (secondModeIcon != null) {
                                                    id = R.id.sort_modes;
                                                    LinearLayout modesLayout = (LinearLayout) ViewBinder.findChildViewById(root, R.id.sort_modes);
                                                    if (modesLayout != null) {
                                                        // The layout root must itself be a ScrollView, since
                                                        // it is cast and handed to both the binding and the
                                                        // popup.
                                                        ScrollView scrollView = (ScrollView) root;
                                                        ListOptionsBinding binding = new ListOptionsBinding(scrollView, firstItem,
                                                                sortItem, fourthItem, secondItem, thirdItem, headerIcon,
                                                                thirdModeIcon, firstModeIcon, secondModeIcon, modesLayout);
                                                        // The clear row shows only on tabs 1 and 2, and the
                                                        // sort row is hidden only on tab 1. So tab 2 shows
                                                        // both rows, tab 1 only clearing, and tab 0 only
                                                        // sorting.
                                                        int position = mainActivity.tabLayout.getSelectedTabPosition();
                                                        firstItem.setVisibility(position != 1 && position != 2 ? 8 : 0);
                                                        sortItem.setVisibility(position != 1 ? 0 : 8);
                                                        // Tab 1 has no sort row, so its mode icons are left
                                                        // as inflated.
                                                        if (position != 1) {
                                                            // Each tab keeps its own sort mode
                                                            int tabPosition = mainActivity.tabLayout.getSelectedTabPosition();
                                                            int mode;
                                                            // Tab 2 uses the favourites sort mode, tab 3 the
                                                            // folders mode, and every other tab the all-files
                                                            // mode.
                                                            if (tabPosition != 2) {
                                                                if (tabPosition != 3) {
                                                                    mode = mainActivity.allFilesSortMode;
                                                                } else {
                                                                    mode = mainActivity.foldersSortMode;
                                                                }
                                                            } else {
                                                                mode = mainActivity.favoritesSortMode;
                                                            }
                                                            // Mode 0 selects the name icon, 1 the size icon and
                                                            // 2 the date icon, each clearing the other two. Any
                                                            // other mode leaves all three icons untouched.
                                                            if (mode != 0) {
                                                                if (mode != 1) {
                                                                    if (mode == 2) {
                                                                        firstModeIcon.setSelected(false);
                                                                        secondModeIcon.setSelected(false);
                                                                        thirdModeIcon.setSelected(true);
                                                                    }
                                                                } else {
                                                                    firstModeIcon.setSelected(false);
                                                                    secondModeIcon.setSelected(true);
                                                                    thirdModeIcon.setSelected(false);
                                                                }
                                                            } else {
                                                                firstModeIcon.setSelected(true);
                                                                secondModeIcon.setSelected(false);
                                                                thirdModeIcon.setSelected(false);
                                                            }
                                                        }
                                                        // Without a window the method returns before any row
                                                        // gets a listener, since each listener is built with
                                                        // that window.
                                                        PopupWindow window = FileUtils.showPopupMenu(mainActivity, mainActivity.sortButton, scrollView);
                                                        if (window == null) {
                                                            return;
                                                        }
                                                        // The sort row's listener gets the whole binding
                                                        // plus the window. The clear, all, recent and
                                                        // favourites rows get kinds 0, 1, 2 and 3 of the
                                                        // popup listener.
                                                        sortItem.setOnClickListener(new OptionsPopupClickListener(mainActivity, binding, window, 0));
                                                        firstItem.setOnClickListener(new PopupMenuClickListener(mainActivity, window, 0));
                                                        secondItem.setOnClickListener(new PopupMenuClickListener(mainActivity, window, 1));
                                                        thirdItem.setOnClickListener(new PopupMenuClickListener(mainActivity, window, 2));
                                                        fourthItem.setOnClickListener(new PopupMenuClickListener(mainActivity, window, 3));
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when one of the lookups above returns null; getResourceName turns
                // the id held in id into that view's resource name for the message.
                String resourceName = root.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            case 4: {
                // With text in the field a tap only empties it, and a tap on an empty field closes
                // the search.
                if (!TextUtils.isEmpty(mainActivity.searchEdit.getText())) {
                    mainActivity.searchEdit.setText("");
                } else {
                    mainActivity.closeSearch();
                }
                return;
            }
            case 5: {
                n = MainActivity.DEFAULT_CONST;
                // Share the checked page images
                ArrayList list = new ArrayList<>();
                // Length -2 keeps the progress snackbar up until one of the dismiss calls below.
                Snackbar message = Snackbar.make(mainActivity.snackbarParent, R.string.share_images_progress, -2);
                message.show();
                // Pages are gathered only while view 6 is shown and the image list has an adapter.
                // Otherwise the list stays empty, and the snackbar is dismissed with nothing
                // shared and no toast.
                if (mainActivity.currentView == 6 && mainActivity.imagesList.getAdapter() != null) {
                    ArrayList checked = ((PageImageAdapter) mainActivity.imagesList.getAdapter()).getCheckedPages();
                    if (checked.isEmpty()) {
                        message.dismiss();
                        Toast.makeText(mainActivity.getApplicationContext(), R.string.share_images_none, 1).show();
                        return;
                    }
                    for (PageImage image : (ArrayList<PageImage>) checked) {
                        // Each path is the adapter's folderPath, the platform separator and the
                        // page's filename. FileProvider turns it into a content URI under the
                        // app's provider authority, and throws for a file outside that provider's
                        // configured paths.
                        String path = ((PageImageAdapter) mainActivity.imagesList.getAdapter()).folderPath + File.separator + image.getFilename();
                        File file = new File(path);
                        list.add(FileProvider.getUriForFile(mainActivity.getApplicationContext(),
                                "ru.quavilio.simplepdfreader.provider", file));
                    }
                }
                message.dismiss();
                if (!list.isEmpty()) {
                    Intent intent = new Intent();
                    // One image goes out as a single SEND stream, and two or more as a
                    // SEND_MULTIPLE list; for example, three checked pages give one SEND_MULTIPLE
                    // carrying three URIs.
                    if (list.size() == 1) {
                        intent.setAction("android.intent.action.SEND");
                        intent.putExtra("android.intent.extra.STREAM", (Parcelable) list.get(0));
                    } else {
                        intent.setAction("android.intent.action.SEND_MULTIPLE");
                        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", new ArrayList<>(list));
                    }
                    intent.setType("image/*");
                    // Flag 1 grants the receiving app read access to the content URIs.
                    intent.addFlags(1);
                    mainActivity.startActivity(intent);
                }
                return;
            }
            case 6: {
                if (mainActivity.imagesList.getAdapter() != null) {
                    // The checked pages are copied here and copied again into exporter.images, so
                    // later changes to the adapter's list don't change this batch.
                    ArrayList list = new ArrayList<>(((PageImageAdapter) mainActivity.imagesList.getAdapter()).getCheckedPages());
                    if (list.isEmpty()) {
                        PrefKeys.showToast(mainActivity, R.string.save_images_none, 1);
                    } else {
                        ImageExporter oldExporter = mainActivity.imageExporter;
                        // A previous exporter loses its listener, so it can no longer report into
                        // the new run.
                        if (oldExporter != null) {
                            oldExporter.listener = null;
                        }
                        (mainActivity.imageExporter = new ImageExporter(mainActivity, App.workerPool, App.fileStore)).attach(mainActivity.uiActions);
                        ImageExporter exporter = mainActivity.imageExporter;
                        // The source folder and image list are set on the exporter before the
                        // kind-0 runnable is built and handed to host.
                        exporter.sourceDir = ((PageImageAdapter) mainActivity.imagesList.getAdapter()).folderPath;
                        exporter.images = new ArrayList<>(list);
                        ImageExportRunnable runnable = new ImageExportRunnable(exporter, 0);
                        // The export runs on the background executor; results come back through
                        // uiActions.
                        exporter.host.execute(runnable);
                    }
                }
                return;
            }
            case 7: {
                if (mainActivity.imagesList.getAdapter() != null) {
                    // allSelected, not the pages' actual states, decides the direction: when it is
                    // set, every checked page is unchecked; otherwise every unchecked page is
                    // checked.
                    if (mainActivity.allSelected) {
                        mainActivity.allSelected = false;
                        PageImageAdapter adapter = (PageImageAdapter) mainActivity.imagesList.getAdapter();
                        ArrayList items = adapter.pages;
                        for (PageImage image : (ArrayList<PageImage>) items) {
                            if (image.isChecked()) {
                                image.setChecked(false);
                                // Only rows whose state changed are notified, each with the
                                // UPDATE_ITEM payload and its position found by indexOf in pages.
                                adapter.notifyItemChanged(items.indexOf(image), "UPDATE_ITEM");
                            }
                        }
                        mainActivity.selectAllButton.setImageDrawable(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.ic_select_all_unchecked, mainActivity.getTheme()));
                        // After clearing, the title count is fixed at 0 rather than read back from
                        // the adapter.
                        mainActivity.setToolbarTitle(mainActivity.getString(R.string.images_selected, Integer.valueOf(0)));
                    } else {
                        mainActivity.allSelected = true;
                        PageImageAdapter adapter = (PageImageAdapter) mainActivity.imagesList.getAdapter();
                        ArrayList items = adapter.pages;
                        for (PageImage image : (ArrayList<PageImage>) items) {
                            if (!image.isChecked()) {
                                image.setChecked(true);
                                adapter.notifyItemChanged(items.indexOf(image), "UPDATE_ITEM");
                            }
                        }
                        mainActivity.selectAllButton.setImageDrawable(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.ic_select_all_checked, mainActivity.getTheme()));
                        // After selecting, the count is read back from getCheckedPages, so for 12
                        // pages the title shows 12.
                        mainActivity.setToolbarTitle(mainActivity.getString(R.string.images_selected,
                                Integer.valueOf(((PageImageAdapter) mainActivity.imagesList.getAdapter()).getCheckedPages().size())));
                    }
                }
                return;
            }
            case 8: {
                n = MainActivity.DEFAULT_CONST;
                mainActivity.scanFiles();
                return;
            }
            case 9: {
                n = MainActivity.DEFAULT_CONST;
                // Page 0 is shown here, and cases 12 and 13 show pages 1 and 3.
                mainActivity.showPage(0);
                return;
            }
            case 10: {
                n = MainActivity.DEFAULT_CONST;
                FileUtils.openExternalLink(mainActivity);
                return;
            }
            case 11: {
                n = MainActivity.DEFAULT_CONST;
                FileUtils.shareApplication(mainActivity);
                return;
            }
            case 12: {
                n = MainActivity.DEFAULT_CONST;
                // The onboarding flag is stored as false before page 1 is shown.
                AppHelper.getInstance().saveBoolean("PREF_SHOW_ONBOARDING", Boolean.FALSE);
                mainActivity.showPage(1);
                return;
            }
            case 13: {
                n = MainActivity.DEFAULT_CONST;
                mainActivity.showPage(3);
                return;
            }
            case 14: {
                n = MainActivity.DEFAULT_CONST;
                FileUtils.sendFeedbackEmail(mainActivity);
                return;
            }
            case 15: {
                n = MainActivity.DEFAULT_CONST;
                // The help and terms links come from string resources and both open through
                // FileUtils.openUrl.
                FileUtils.openUrl(mainActivity, mainActivity.getString(R.string.link_help_url));
                return;
            }
            case 16: {
                n = MainActivity.DEFAULT_CONST;
                FileUtils.openUrl(mainActivity, mainActivity.getString(R.string.link_terms_url));
                return;
            }
            case 17: {
                // Hidden dialog, opened after five taps
                if (++mainActivity.debugTapCount >= 5) {
                    // Any dialog the manager is already showing is dismissed first, so only this
                    // one stays up.
                    DialogManager dialogManager = DialogManager.getInstance();
                    dialogManager.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    View dialogView = LayoutInflater.from(mainActivity).inflate(2131492922, null, false);
                    builder.setView(dialogView);
                    TextView textView = dialogView.findViewById(2131297133);
                    SwitchCompat firstSwitch = dialogView.findViewById(2131296999);
                    SwitchCompat secondSwitch = dialogView.findViewById(2131296998);
                    // Both switches start from the debug flags held by PdfLibrary. Their clicks go
                    // to dialog-manager listeners of kinds 20 and 9, and the text view's click
                    // goes to kind 21.
                    firstSwitch.setChecked(PdfLibrary.getInstance().debugPro);
                    secondSwitch.setChecked(PdfLibrary.getInstance().debugLogger);
                    secondSwitch.setOnClickListener(new MenuActionListener(dialogManager, 20));
                    firstSwitch.setOnClickListener(new RowClickListener(dialogManager, 9, firstSwitch));
                    textView.setOnClickListener(new MenuActionListener(dialogManager, 21));
                    dialogManager.show(builder);
                    // Resetting the counter means another five taps are needed for the next
                    // dialog; taps one to four only raise the count.
                    mainActivity.debugTapCount = 0;
                }
                return;
            }
            case 18: {
                n = MainActivity.DEFAULT_CONST;
                // currentView is set before updateViews so the refresh uses view 9; case 27 does
                // the same with view 10.
                mainActivity.currentView = 9;
                mainActivity.updateViews();
                mainActivity.openDocument(null);
                return;
            }
            case 19: {
                n = MainActivity.DEFAULT_CONST;
                // Case 19 and the default ask with different request codes, 103 and 102.
                mainActivity.requestPermission(103);
                return;
            }
            case 20: {
                n = MainActivity.DEFAULT_CONST;
                // Cases 20 to 25 each show the same info dialog with their own icon, text and
                // title.
                DialogManager.getInstance().showInfoDialog(mainActivity, R.drawable.ic_info_last_open, R.string.info_last_open_text, R.string.info_last_open_title);
                return;
            }
            case 21: {
                n = MainActivity.DEFAULT_CONST;
                DialogManager.getInstance().showInfoDialog(mainActivity, R.drawable.ic_info_scan_autorun, R.string.info_scan_autorun_text, R.string.info_scan_autorun_title);
                return;
            }
            case 22: {
                n = MainActivity.DEFAULT_CONST;
                DialogManager.getInstance().showInfoDialog(mainActivity, R.drawable.ic_info_scroll_volume, R.string.info_scroll_volume_text, R.string.info_scroll_volume_title);
                return;
            }
            case 23: {
                n = MainActivity.DEFAULT_CONST;
                DialogManager.getInstance().showInfoDialog(mainActivity, R.drawable.ic_info_preview, R.string.info_preview_text, R.string.info_preview_title);
                return;
            }
            case 24: {
                n = MainActivity.DEFAULT_CONST;
                DialogManager.getInstance().showInfoDialog(mainActivity, R.drawable.ic_info_night_mode, R.string.info_night_mode_text, R.string.info_night_mode_title);
                return;
            }
            case 25: {
                n = MainActivity.DEFAULT_CONST;
                DialogManager.getInstance().showInfoDialog(mainActivity, R.drawable.ic_info_columns, R.string.info_columns_text, R.string.info_columns_title);
                return;
            }
            case 26: {
                n = MainActivity.DEFAULT_CONST;
                mainActivity.goBack(false);
                return;
            }
            case 27: {
                n = MainActivity.DEFAULT_CONST;
                mainActivity.currentView = 10;
                mainActivity.updateViews();
                mainActivity.openDocument(null);
                return;
            }
            case 28: {
                n = MainActivity.DEFAULT_CONST;
                mainActivity.openFileChooser();
                return;
            }
            default: {
                n = MainActivity.DEFAULT_CONST;
                mainActivity.requestPermission(102);
                return;
            }
        }
    }
}
