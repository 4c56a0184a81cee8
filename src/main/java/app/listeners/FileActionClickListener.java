/*
 * Carries out one action from a file's popup menu. Each instance is bound to a mode, the popup,
 * the activity and the target file, and onClick dismisses the popup before running the action for
 * that mode. Dialog actions first dismiss the shared DialogManager's current dialog and inflate
 * their layout. They then wire its buttons to DialogActionListener or MenuActionListener instances
 * that carry the manager and a numeric code, and hand the builder to the manager to show. The
 * other modes edit the library's bookmark and recent lists, delete the file, open the info screen,
 * or load the file into the metadata editor.
 */
package app.listeners;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.List;

import app.common.PrefKeys;
import app.core.DialogActionListener;
import app.core.DialogManager;
import app.core.MenuActionListener;
import app.core.PdfLibrary;
import app.core.RadioVisibilityListener;
import ru.quavilio.simplepdfreader.customview.listeners.ProgressSeekListener;
import app.pdf.list.MixedItemAdapter;
import app.util.FileUtils;
import ru.quavilio.pdfium.common.IDocument;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.customview.PdfMetaEditor;
import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.model.PdfMetaData;

public final class FileActionClickListener implements View.OnClickListener {
    /**
     * Mode 0 toggles the bookmark, 1 renames, 2 drops the file from recents and 3 opens the
     * compression dialog. Mode 4 opens file info, 5 deletes and 6 shows properties and metadata;
     * any other value opens the metadata editor.
     */
    public final int mode;
    public final MainActivity activity;
    public final PdfFile3 file;
    public final PopupWindow popup;

    public FileActionClickListener(MainActivity activity, PopupWindow popup, PdfFile3 file, int i3) {
        this.mode = i3;
        this.activity = activity;
        this.popup = popup;
        this.file = file;
    }

    @Override
    public final void onClick(View view) {
        int i3 = this.mode;
        PdfFile3 pdfFile = this.file;
        PopupWindow popupWindow = this.popup;
        MainActivity mainActivity = this.activity;
        switch (i3) {
            case 0:
                mainActivity.getClass();
                popupWindow.dismiss();
                // On tab position 2 a click removes the bookmark; on any other tab the same click
                // adds it. Both paths reload section 2 from bookmarkFiles and refresh it.
                if (mainActivity.tabLayout.getSelectedTabPosition() == 2) {
                    PdfLibrary.getInstance().removeFile(pdfFile, "PREF_PDF_BOOKMARKS_V3");
                    mainActivity.pagerAdapter.setSectionList(PdfLibrary.getInstance().bookmarkFiles, 2);
                    // Duration -1 is Snackbar.LENGTH_SHORT. After a removal the message shown is
                    // the empty-favorites text.
                    Snackbar.make(mainActivity.snackbarParent, R.string.tab_favorites_empty, -1).show();
                    mainActivity.pagerAdapter.refreshSection(2);
                    return;
                }
                PdfLibrary.getInstance().addFile(pdfFile, "PREF_PDF_BOOKMARKS_V3");
                mainActivity.pagerAdapter.setSectionList(PdfLibrary.getInstance().bookmarkFiles, 2);
                Snackbar.make(mainActivity.snackbarParent, R.string.bookmark, -1).show();
                mainActivity.pagerAdapter.refreshSection(2);
                return;
            case 1:
                mainActivity.getClass();
                popupWindow.dismiss();
                // The shared manager's dismiss runs before the new builder is made, and show
                // receives the builder rather than a built dialog.
                DialogManager instance = DialogManager.getInstance();
                instance.dismiss();
                MaterialAlertDialogBuilder renameBuilder = new MaterialAlertDialogBuilder(mainActivity);
                View inflate = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_rename_layout, null, false);
                renameBuilder.setView(inflate);
                TextView cancelButton = (TextView) inflate.findViewById(R.id.btn_alphabetical_mode);
                TextView renameButton = (TextView) inflate.findViewById(R.id.btn_date_mode);
                TextView nameEdit = (EditText) inflate.findViewById(R.id.et_filename);
                // Only the last ".pdf" is cut: "notes.pdf" shows "notes" and "a.pdf.pdf" shows
                // "a.pdf". A name without ".pdf" is shown whole.
                nameEdit.setText(pdfFile.getFilename().lastIndexOf(".pdf") != -1 ? pdfFile.getFilename().substring(0, pdfFile.getFilename().lastIndexOf(".pdf")) : pdfFile.getFilename());
                // The parent folder is the path up to the last slash, so "/sdcard/Docs/a.pdf"
                // gives "/sdcard/Docs". A path with no slash throws
                // StringIndexOutOfBoundsException.
                String substring = pdfFile.getPath().substring(0, pdfFile.getPath().lastIndexOf("/"));
                cancelButton.setOnClickListener(new MenuActionListener(instance, 16));
                // The listener behind btn_date_mode receives the EditText view itself, the parent
                // folder and the file, with code 2. Cancel on btn_alphabetical_mode uses
                // MenuActionListener code 16.
                renameButton.setOnClickListener(new DialogActionListener(instance, nameEdit, substring, pdfFile, 2));
                instance.show(renameBuilder);
                return;
            case 2:
                mainActivity.getClass();
                popupWindow.dismiss();
                PdfLibrary.getInstance().removeFile(pdfFile, "PREF_PDF_RECENT_V3");
                mainActivity.pagerAdapter.recentAdapter.removeFile(pdfFile);
                // The "CHECK_PLACEHOLDER" payload asks section 1 for a partial rebind instead of a
                // full one.
                mainActivity.pagerAdapter.notifyItemChanged(1, "CHECK_PLACEHOLDER");
                return;
            case 3:
                mainActivity.getClass();
                popupWindow.dismiss();
                DialogManager instance2 = DialogManager.getInstance();
                instance2.dismiss();
                MaterialAlertDialogBuilder imageBuilder = new MaterialAlertDialogBuilder(mainActivity);
                View inflate2 = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_encrypt3_layout, null, false);
                imageBuilder.setView(inflate2);
                RadioGroup radioGroup = (RadioGroup) inflate2.findViewById(R.id.rg_encryption_mode);
                LinearLayout linearLayout = (LinearLayout) inflate2.findViewById(R.id.layout_password);
                SeekBar seekBar = (SeekBar) inflate2.findViewById(R.id.compress_level);
                TextView qualityText = (TextView) inflate2.findViewById(R.id.txt_compression_level);
                TextView imageCancelButton = (TextView) inflate2.findViewById(R.id.btn_alphabetical_mode);
                ((TextView) inflate2.findViewById(R.id.btn_date_mode)).setOnClickListener(new DialogActionListener(instance2, radioGroup, seekBar, pdfFile, 1));
                imageCancelButton.setOnClickListener(new MenuActionListener(instance2, 14));
                // The label is filled once from the bar's starting progress; for example, 50
                // becomes "50%" inside the compression_level string. Later changes reach the label
                // through ProgressSeekListener.
                qualityText.setText(mainActivity.getString(R.string.compression_level, seekBar.getProgress() + "%"));
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(qualityText, 1));
                // The radio group's change listener is given the password layout to act on.
                radioGroup.setOnCheckedChangeListener(new RadioVisibilityListener(linearLayout));
                instance2.show(imageBuilder);
                return;
            case 4:
                mainActivity.getClass();
                popupWindow.dismiss();
                mainActivity.openFileInfo(pdfFile);
                return;
            case 5:
                mainActivity.getClass();
                popupWindow.dismiss();
                File file = new File(pdfFile.getPath());
                // deleteDirectory runs first on the same File, and then the file itself is
                // deleted. onFileDeleted receives both the File and the library entry.
                FileUtils.deleteDirectory(file);
                // A failed delete is tried once more before reporting the error.
                if (file.delete()) {
                    mainActivity.onFileDeleted(file, pdfFile);
                    return;
                } else if (file.delete()) {
                    mainActivity.onFileDeleted(file, pdfFile);
                    return;
                } else {
                    // Duration 1 is a long toast. On this path nothing in the library or the lists
                    // is changed.
                    PrefKeys.showToast(mainActivity, R.string.delete_failed, 1);
                    return;
                }
            case 6:
                mainActivity.getClass();
                popupWindow.dismiss();
                DialogManager instance3 = DialogManager.getInstance();
                instance3.dismiss();
                MaterialAlertDialogBuilder infoBuilder = new MaterialAlertDialogBuilder(mainActivity);
                View inflate3 = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_metadat3_layout, null, false);
                infoBuilder.setView(inflate3);
                ((TextView) inflate3.findViewById(R.id.btn_date_mode)).setOnClickListener(new MenuActionListener(instance3, 15));
                LinearLayout linearLayout2 = (LinearLayout) inflate3.findViewById(R.id.root_layout);
                TextView pathText = (TextView) inflate3.findViewById(R.id.txt_path);
                TextView nameText = (TextView) inflate3.findViewById(R.id.txt_filename);
                TextView sizeText = (TextView) inflate3.findViewById(R.id.txt_size);
                TextView modifiedText = (TextView) inflate3.findViewById(R.id.txt_last_modified);
                nameText.setText(pdfFile.getFilename());
                pathText.setText(pdfFile.getPath());
                sizeText.setText(FileUtils.formatFileSize(pdfFile.getSize()));
                modifiedText.setText(pdfFile.getModifiedDateString());
                // A null metadata list leaves only the four fixed rows. Each entry adds two rows
                // to root_layout: a bold 16sp key with a 16dp top margin, then a selectable 14sp
                // value with a 4dp top margin.
                List<PdfMetaData> metaData = pdfFile.getMetaData();
                if (metaData != null) {
                    for (PdfMetaData next : metaData) {
                        TextView keyText = new TextView(mainActivity);
                        keyText.setId(View.generateViewId());
                        keyText.setText(next.getKey());
                        keyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                        keyText.setTextColor(ContextCompat.getColor(mainActivity, R.color.black));
                        keyText.setTypeface(keyText.getTypeface(), Typeface.BOLD);
                        keyText.setTextDirection(View.TEXT_DIRECTION_LOCALE);
                        keyText.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row takes the full
                        // width and is as tall as its text.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams.setMargins(0, FileUtils.dpToPx(16), 0, 0);
                        keyText.setLayoutParams(layoutParams);
                        linearLayout2.addView(keyText);
                        TextView valueText = new TextView(mainActivity);
                        valueText.setId(View.generateViewId());
                        valueText.setText(next.getValue());
                        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                        valueText.setTextColor(ContextCompat.getColor(mainActivity, R.color.grey800));
                        valueText.setTextDirection(View.TEXT_DIRECTION_LOCALE);
                        valueText.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                        valueText.setTextIsSelectable(true);
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams2.setMargins(0, FileUtils.dpToPx(4), 0, 0);
                        valueText.setLayoutParams(layoutParams2);
                        linearLayout2.addView(valueText);
                    }
                }
                instance3.show(infoBuilder);
                return;
            default:
                mainActivity.getClass();
                popupWindow.dismiss();
                mainActivity.closeSearch();
                // currentView becomes 12, updateViews runs and the toolbar title is cleared, all
                // before the editor is reset.
                mainActivity.currentView = 12;
                mainActivity.updateViews();
                mainActivity.setToolbarTitle(null);
                PdfMetaEditor pdfMetaEditor = mainActivity.metaEditor;
                PdfFile3 copy = PdfFile3.copy(pdfFile);
                MixedItemAdapter mixedItemAdapter = pdfMetaEditor.metaAdapter;
                // The old rows are cleared and the empty list is shown first. The previous
                // document is closed only when both it and the pdfium core are set. Document, core
                // and password are all nulled, and the copied entry stored, before loadDocument
                // runs.
                mixedItemAdapter.items.clear();
                mixedItemAdapter.notifyDataSetChanged();
                IDocument iDocument = pdfMetaEditor.document;
                if (!(iDocument == null || pdfMetaEditor.pdfiumCore == null)) {
                    pdfMetaEditor.pdfiumCore.closeDocument(iDocument);
                }
                pdfMetaEditor.document = null;
                pdfMetaEditor.pdfiumCore = null;
                pdfMetaEditor.password = null;
                pdfMetaEditor.pdfFile = copy;
                pdfMetaEditor.loadDocument("");
                return;
        }
    }
}
