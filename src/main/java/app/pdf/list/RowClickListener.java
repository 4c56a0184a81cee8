/*
 * Handles clicks for many kinds of rows. actionType picks the behavior, and owner and payload are
 * cast to the types that action needs, so a caller must pass matching types or the cast throws.
 * Actions 0, 1 and 6 move the viewer to a saved bookmark, an outline entry or a quote; 2 removes a
 * folder from a scan filter; 3 edits a metadata field; 4 opens a library folder; 5 reruns a past
 * search; 7 opens a file-picker entry; 8 applies a picked author color; any other value sets the
 * debug pro switch.
 */
package app.pdf.list;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import io.github.obriza.androidfilepicker.ui.FilePickerActivity;
import io.github.obriza.colorpickerview.ColorPickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import ru.quavilio.pdfium.common.DocBookmark;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.customview.PdfMetaEditor;
import ru.quavilio.simplepdfreader.customview.PdfSearchHistoryView;
import ru.quavilio.simplepdfreader.customview.PdfViewer;
import ru.quavilio.simplepdfreader.model.Bookmark2;
import ru.quavilio.simplepdfreader.model.PdfFolder;
import ru.quavilio.simplepdfreader.model.PdfMetaData;
import ru.quavilio.simplepdfreader.model.Quote2;

import app.core.AppHelper;
import app.core.DialogManager;
import app.core.MenuActionListener;
import app.core.PdfLibrary;
import app.dispatch.ActionListener;
import app.filepicker.ui.FileItemHolder;
import app.filepicker.ui.FileListAdapter;
import app.listeners.ActivityActions;
import app.listeners.DelayedAction;
import app.listeners.DialogClickListener;
import app.listeners.LibraryEventListener;
import app.listeners.PdfActionListener;
import ru.quavilio.simplepdfreader.customview.listeners.DateSetListener;
import ru.quavilio.simplepdfreader.customview.listeners.ViewerHolder;
import app.util.pair.StringPair;

public final class RowClickListener implements View.OnClickListener {

    /**
     * Fixed at construction, so an instance always runs the same branch.
     */
    public final int actionType;
    /**
     * Both payload and owner are held as Object and cast inside onClick according to the action.
     */
    public final Object payload;
    public final Object owner;

    public RowClickListener(Object owner, int actionType, Object payload) {
        this.actionType = actionType;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        switch (actionType) {
            case 0: {
                // The stored zero-based page number goes to goToPage unchanged; BookmarkAdapter
                // adds one only for display.
                OwnerRefHolder ownerRefHolder = (OwnerRefHolder) owner;
                PdfViewer viewer = ownerRefHolder.owner.viewerHolder.viewer;
                viewer.setScreen(0);
                viewer.setFullscreen(true);
                viewer.goToPage(((Bookmark2.BookmarkData) payload).getPageNum());
                break;
            }
            case 1: {
                // Owner is an ActionListener whose target is the ViewerHolder; payload is the
                // DocBookmark tapped in the outline.
                ViewerHolder viewerHolder = (ViewerHolder) ((ActionListener) owner).target;
                PdfViewer viewer = viewerHolder.viewer;
                viewer.setScreen(0);
                viewer.setFullscreen(true);
                // The flag and panel are set before selectDocBookmark runs, so the viewer is
                // already in bookmark navigation when the entry is selected.
                viewer.bookmarkNavigation = true;
                viewer.bookmarkNavPanel.setVisibility(View.VISIBLE);
                // Locate the clicked bookmark in the document's bookmark list by page and title
                int index = 0;
                for (int j = 0; j < viewer.docBookmarks.size(); j++) {
                    DocBookmark bookmark = (DocBookmark) viewer.docBookmarks.get(j);
                    DocBookmark clicked = (DocBookmark) payload;
                    // Page index and title must both match, so entries that share a title but sit
                    // on different pages stay distinct.
                    if (bookmark.getPageIdx() == clicked.getPageIdx() && bookmark.getTitle().equals(clicked.getTitle())) {
                        index = j;
                        break;
                    }
                }
                viewer.selectDocBookmark(index);
                break;
            }
            case 2: {
                PdfActionListener pdfActionListener = (PdfActionListener) owner;
                // Payload is the folder path. Inner action 6 removes it from the directory filter,
                // and any other value removes it from the exclude list.
                String path = (String) payload;

                switch (pdfActionListener.action) {
                    case 6:
                        MainActivity activity = pdfActionListener.activity;
                        MixedItemAdapter dirFilterAdapter = activity.dirFilterAdapter;

                        // The shown row is removed first with a targeted notice, then the stored
                        // list. Example: a path at position 2 removes row 2 only.
                        ArrayList dirFilterList = dirFilterAdapter.items;
                        // indexOf gives -1 when the path isn't shown, so nothing is removed or
                        // notified.
                        int dirPos = dirFilterList.indexOf(path);
                        if (dirPos != -1) {
                            dirFilterList.remove(dirPos);
                            dirFilterAdapter.notifyItemRemoved(dirPos);
                        }

                        PdfLibrary dirInstance = PdfLibrary.getInstance();
                        ArrayList scanList = dirInstance.dirFilterList;
                        // remove(Object) drops the first equal path, and the list is saved only
                        // when something was removed.
                        if (scanList.contains(path)) {
                            scanList.remove(path);
                            AppHelper.getInstance().saveFileScanFilterList(scanList);
                        }

                        // Called last, once both lists are updated.
                        activity.updateFilterState();
                        break;
                    default:
                        MainActivity activity2 = pdfActionListener.activity;
                        MixedItemAdapter excludeAdapter = activity2.excludeAdapter;

                        // Same steps as the directory filter, applied to the exclude adapter and
                        // PdfLibrary.excludeList with their own save call.
                        ArrayList excludeFilterList = excludeAdapter.items;
                        int excludePos = excludeFilterList.indexOf(path);
                        if (excludePos != -1) {
                            excludeFilterList.remove(excludePos);
                            excludeAdapter.notifyItemRemoved(excludePos);
                        }

                        PdfLibrary excludeInstance = PdfLibrary.getInstance();
                        ArrayList excludeList = excludeInstance.excludeList;
                        if (excludeList.contains(path)) {
                            excludeList.remove(path);
                            AppHelper.getInstance().saveFileScanExcludeList(excludeList);
                        }

                        activity2.updateFilterState();
                        break;
                }
                break;
            }
            case 3: {
                // The owner's target is the PdfMetaEditor and the payload is the tapped key and
                // value. The two date keys open a date picker, Trapped opens a spinner dialog and
                // every other key opens a text dialog.
                PdfMetaEditor editor = (PdfMetaEditor) ((ActionListener) owner).target;
                PdfMetaData data = (PdfMetaData) payload;
                if (!data.getKey().equals("ModDate") && !data.getKey().equals("CreationDate")) {
                    if (data.getKey().equals("Trapped")) {
                        DialogManager dialogs = DialogManager.getInstance();
                        Context context = editor.getContext();
                        // The shared DialogManager closes any dialog it holds before this one is
                        // built and shown.
                        dialogs.dismiss();
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_meta_trapped, null, false);
                        builder.setView(dialogView);
                        TextView keyText = dialogView.findViewById(R.id.meta_dialog_key);
                        TextView cancelButton = dialogView.findViewById(R.id.btnNegative);
                        TextView applyButton = dialogView.findViewById(R.id.btnPositive);
                        Spinner valueSpinner = dialogView.findViewById(R.id.meta_dialog_spinner);
                        keyText.setText(data.getKey());
                        cancelButton.setOnClickListener(new MenuActionListener(dialogs, 4));
                        // Apply receives the spinner itself, so the choice is read when the button
                        // is tapped, not now.
                        applyButton.setOnClickListener(new DialogClickListener(dialogs, valueSpinner, data, 5));
                        // Only the exact string True starts on item 0; any other value, False
                        // included, selects item 1.
                        valueSpinner.setSelection(!data.getValue().equals("True") ? 1 : 0);
                        dialogs.show(builder);
                    } else {
                        DialogManager dialogs = DialogManager.getInstance();
                        Context context = editor.getContext();
                        dialogs.dismiss();
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_meta_text, null, false);
                        builder.setView(dialogView);
                        EditText valueEdit = dialogView.findViewById(R.id.meta_dialog_value);
                        TextView keyText = dialogView.findViewById(R.id.meta_dialog_key);
                        TextView cancelButton = dialogView.findViewById(R.id.btnNegative);
                        TextView applyButton = dialogView.findViewById(R.id.btnPositive);
                        keyText.setText(data.getKey());
                        cancelButton.setOnClickListener(new MenuActionListener(dialogs, 7));
                        // Apply receives the EditText, so the edited text is read at tap time;
                        // cancel and apply each get their own action code.
                        applyButton.setOnClickListener(new DialogClickListener(dialogs, valueEdit, data, 7));
                        valueEdit.setText(data.getValue());
                        dialogs.show(builder);
                    }
                } else {
                    // The picker opens at today's local date. The current hour and minute go to
                    // DateSetListener, because DatePickerDialog picks only a date.
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    // Calendar.MONTH is zero-based, the form DatePickerDialog expects, so month
                    // passes through unchanged.
                    new DatePickerDialog(editor.getContext(), new DateSetListener(editor, data, hour, minute), year, month, day).show();
                }
                break;
            }
            case 4: {
                // Owner is an AppHelper wrapping a PdfSectionAdapter; if that adapter has no
                // library listener, the tap does nothing.
                LibraryEventListener libraryListener = ((PdfSectionAdapter) ((AppHelper) owner).wrapped).listener;
                if (libraryListener != null) {
                    PdfFolder folder = (PdfFolder) payload;
                    MainActivity activity = libraryListener.activity;
                    String dirName = folder.getDirName();

                    // currentFolder is set before the view switches, and the title reads it back.
                    activity.currentFolder = dirName;
                    // Search is closed and the view is switched before the folder's files are
                    // loaded.
                    activity.closeSearch();
                    activity.currentView = 5;
                    activity.updateViews();
                    activity.setToolbarTitle(activity.currentFolder);

                    PdfListAdapter folderAdapter = activity.getFolderAdapter();
                    // The shared folder adapter receives this folder's children and then replaces
                    // whatever adapter the file list had.
                    folderAdapter.setItems(folder.getChildren());

                    activity.fileList.setAdapter(folderAdapter);
                }
                break;
            }
            case 5: {
                ActionListener actionListener = (ActionListener) owner;
                // The owner's target is the history view and the payload is the stored query; the
                // tap is ignored when the view has no viewer listener.
                PdfSearchHistoryView searchHistory = (PdfSearchHistoryView) actionListener.target;
                String query = (String) payload;

                ViewerHolder searchListener = searchHistory.viewerListener;
                if (searchListener != null) {
                    PdfViewer viewerV2 = searchListener.viewer;
                    // Focus leaves the search box before the query runs again.
                    viewerV2.searchEdit.clearFocus();
                    viewerV2.search(query, false);
                }
                break;
            }
            case 6: {
                // Same steps as action 0, but with an OwnerHolder and a quote's stored page
                // number.
                OwnerHolder ownerHolder = (OwnerHolder) owner;
                PdfViewer viewer = ownerHolder.owner.viewerHolder.viewer;
                viewer.setScreen(0);
                viewer.setFullscreen(true);
                viewer.goToPage(((Quote2.QuoteData) payload).getPageNum());
                break;
            }
            case 7: {
                FileItemHolder itemHolder = (FileItemHolder) owner;
                ActionListener listener = (ActionListener) payload;

                // The position is read at tap time, so it follows any moves since binding; the
                // file path is the pair's second string.
                int position = itemHolder.getAdapterPosition();

                FilePickerActivity activity3 = (FilePickerActivity) listener.target;
                FileListAdapter adapter = activity3.adapter;

                StringPair item = (StringPair) adapter.items.get(position);
                String s = item.second;
                File file = new File(s);

                // Opening waits 150 ms on the main thread. The file is resolved now and captured
                // by the lambda, so later list changes don't alter which entry opens.
                new Handler(Looper.getMainLooper()).postDelayed(() -> activity3.openEntry(file), 150);
                break;
            }
            case 8: {
                DialogManager dialogs = (DialogManager) owner;
                // The color is read from the picker at tap time.
                int selectedColor = ((ColorPickerView) payload).getColor();
                ActivityActions presenter = dialogs.presenter;
                if (presenter != null) {
                    MainActivity activity = presenter.activity;
                    // A 100 by 100 bitmap filled with the chosen color becomes the preview swatch.
                    // The value is saved under PREF_AUTHOR_COLOR, then the three section adapters
                    // refresh their author colors.
                    Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                    new Canvas(bitmap).drawColor(selectedColor);
                    activity.authorColorView.setImageBitmap(bitmap);
                    AppHelper.getInstance().saveInt(selectedColor, "PREF_AUTHOR_COLOR");
                    PdfSectionAdapter sections = activity.pagerAdapter;
                    sections.documentAdapter.updateAuthorColors();
                    sections.recentAdapter.updateAuthorColors();
                    sections.favoriteAdapter.updateAuthorColors();
                }
                // The dialog closes whether or not a presenter exists.
                if (dialogs.currentDialog != null) {
                    dialogs.currentDialog.dismiss();
                }
                break;
            }
            default: {
                ActivityActions p = ((DialogManager) owner).presenter;
                if (p != null) {
                    // Payload is the switch; its checked state becomes PdfLibrary.debugPro and is
                    // saved under PREF_DEBUG_PRO.
                    boolean isChecked = ((SwitchCompat) payload).isChecked();

                    PdfLibrary instance = PdfLibrary.getInstance();
                    instance.debugPro = isChecked;
                    AppHelper.getInstance().saveBoolean("PREF_DEBUG_PRO", instance.debugPro);

                    // Turning the switch off also clears the two stored purchase preferences and
                    // posts DelayedAction with code 4 to the UI thread.
                    if (!isChecked) {
                        MainActivity activity = p.activity;
                        AppHelper.getInstance().removePreference("PREF_BOUGHT_PRODUCTS");
                        AppHelper.getInstance().removePreference("PREF_PRO_ACTIVATED");

                        activity.runOnUiThread(new DelayedAction(activity, 4));
                    }
                }
                break;
            }
        }
    }
}
