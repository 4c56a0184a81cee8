package app.listeners;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.DialogManager;
import ru.quavilio.simplepdfreader.customview.listeners.BookmarkActionListener;
import ru.quavilio.simplepdfreader.customview.listeners.DocumentSaveTask;
import ru.quavilio.simplepdfreader.customview.listeners.MetaSaveThread;
import ru.quavilio.simplepdfreader.customview.listeners.QuoteMenuListener;
import app.pdf.list.OwnerHolder;
import app.pdf.list.OwnerRefHolder;
import app.util.FileUtils;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.customview.PdfViewer;
import ru.quavilio.simplepdfreader.model.Bookmark2;
import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.model.PdfMetaData;
import ru.quavilio.simplepdfreader.model.Quote2;

/**
 * Click handler for row menus and dialog buttons; kind picks what owner, target and data hold:
 * 1 bookmark row menu, 2 and 3 file row menu (list and grid rows), 4 quote row menu, 5 and 7
 * metadata value apply (Spinner / EditText), 6 save-as name.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final Object owner;
    public final Object target;
    public final Object data;
    public final int kind;

    public DialogClickListener(Object owner, Object target, Object data, int kind) {
        this.owner = owner;
        this.target = target;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Any kind outside 1 to 5 and 7, not only 6, falls through to the save-as branch.
        switch (kind) {
            case 1: {
                // Bookmark row menu: rename or delete through BookmarkActionListener.
                PdfViewer viewer = ((OwnerRefHolder) target).owner.viewerHolder.viewer;
                Bookmark2.BookmarkData bookmark = (Bookmark2.BookmarkData) data;
                ScrollView menu = (ScrollView) LayoutInflater.from(v.getContext()).inflate(R.layout.popup_bookmark_menu, null, false);
                PopupWindow popup = FileUtils.showPopupMenu((Activity) viewer.getContext(), v, menu);
                // When showPopupMenu returns null, neither row gets a listener, so taps on the
                // menu do nothing.
                if (popup != null) {
                    menu.findViewById(R.id.menu_rename).setOnClickListener(new BookmarkActionListener(viewer, popup, bookmark, 0));
                    menu.findViewById(R.id.menu_delete).setOnClickListener(new BookmarkActionListener(viewer, popup, bookmark, 1));
                }
                return;
            }
            case 2:
            case 3: {
                // File row menu of a list (2) or grid (3) row: the FileActionClickListener kinds.
                MainActivity activity = (MainActivity) v.getContext();
                PdfFile3 file = (PdfFile3) data;
                ScrollView menu = (ScrollView) LayoutInflater.from(activity).inflate(R.layout.popup_file_menu, null, false);
                int tab = activity.tabLayout.getSelectedTabPosition();
                // Kind 0 removes the file from the favourites on their own tab and adds it
                // elsewhere; kind 2 only has a meaning on the recent tab.
                ((TextView) menu.findViewById(R.id.menu_favorite)).setText(tab == 2 ? R.string.menu_remove_favorite : R.string.menu_add_favorite);
                menu.findViewById(R.id.menu_remove_recent).setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
                PopupWindow popup = FileUtils.showPopupMenu(activity, v, menu);
                if (popup != null) {
                    // The array index becomes the FileActionClickListener kind: 0 favourite, 1
                    // rename, 2 remove recent, 3 images, 4 file info, 5 delete, 6 properties, 7
                    // metadata. Reordering the ids changes what each row does.
                    int[] rows = {R.id.menu_favorite, R.id.menu_rename, R.id.menu_remove_recent, R.id.menu_images,
                            R.id.menu_file_info, R.id.menu_delete, R.id.menu_properties, R.id.menu_metadata};
                    for (int i = 0; i < rows.length; i++) {
                        menu.findViewById(rows[i]).setOnClickListener(new FileActionClickListener(activity, popup, file, i));
                    }
                }
                return;
            }
            case 4: {
                // Quote row menu: copy, share, edit note, delete, translate.
                PdfViewer viewer = ((OwnerHolder) target).owner.viewerHolder.viewer;
                Quote2.QuoteData quote = (Quote2.QuoteData) data;
                ScrollView menu = (ScrollView) LayoutInflater.from(v.getContext()).inflate(R.layout.popup_quote_menu, null, false);
                PopupWindow popup = FileUtils.showPopupMenu((Activity) viewer.getContext(), v, menu);
                if (popup != null) {
                    // The index is the QuoteMenuListener kind: 0 copy, 1 share, 2 edit note, 3
                    // delete, 4 translate.
                    int[] rows = {R.id.menu_copy, R.id.menu_share, R.id.menu_edit_note, R.id.menu_delete, R.id.menu_translate};
                    for (int i = 0; i < rows.length; i++) {
                        menu.findViewById(rows[i]).setOnClickListener(new QuoteMenuListener(viewer, popup, quote, i));
                    }
                }
                return;
            }
            case 5:
            case 7: {
                // Metadata value dialog: entry 0 of the Trapped spinner is "True", entry 1 "False";
                // other keys take the edited text. The value is saved into the document.
                DialogManager dialogs = (DialogManager) owner;
                PdfMetaData metaData = (PdfMetaData) data;
                // Position 0 gives "True" and any other position gives "False".
                String value = kind == 5
                        ? (((Spinner) target).getSelectedItemPosition() == 0 ? "True" : "False")
                        : ((EditText) target).getText().toString();
                // The dialog closes even when no presenter exists, and then nothing is saved.
                dialogs.dismiss();
                if (dialogs.presenter != null) {
                    // The value goes into a new PdfMetaData with the same key, and the data object
                    // itself is not changed.
                    new MetaSaveThread(dialogs.presenter.activity.metaEditor, new PdfMetaData(metaData.getKey(), value)).start();
                }
                return;
            }
            default: {
                // Save as: the name is checked like a rename, then the viewer's document is saved
                // under it next to the original (target is the name field, data the folder) and
                // reopened from there, so later saves go to the new file.
                DialogManager dialogs = (DialogManager) owner;
                // The name is trimmed first, so a name of only spaces counts as empty.
                String name = ((EditText) target).getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    if (dialogs.presenter != null) {
                        dialogs.presenter.showMessage(R.string.errorFilename);
                    }
                    // On an error the dialog stays open, so the name can be corrected.
                    return;
                }
                // Only /, \, * and ? are refused. Every other character passes.
                if (name.contains("/") || name.contains("\\") || name.contains("*") || name.contains("?")) {
                    if (dialogs.presenter != null) {
                        dialogs.presenter.showMessage(R.string.errorFilenameSymbol);
                    }
                    return;
                }
                // .pdf is added after the checks, so "report" becomes "report.pdf", and a typed
                // "report.pdf" becomes "report.pdf.pdf".
                name += ".pdf";
                dialogs.dismiss();
                if (dialogs.presenter != null) {
                    PdfViewer viewer = dialogs.presenter.activity.pdfViewer;
                    // With no open file nothing is saved, even though the dialog is already
                    // closed.
                    if (viewer.pdfFile != null) {
                        // data is joined as text: folder "/sdcard/Docs" and "a.pdf" give
                        // "/sdcard/Docs/a.pdf".
                        String path = data + "/" + name;
                        new DocumentSaveTask(viewer, viewer.pdfView, path, name, viewer.pdfFile.getSha1(), true, false).start();
                    }
                }
            }
        }
    }
}
