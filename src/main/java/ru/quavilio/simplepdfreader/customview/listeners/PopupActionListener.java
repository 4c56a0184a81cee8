/*
 * Runs one action from a viewer popup menu, chosen by mode, and every branch first dismisses the
 * popup. Depending on the mode it clears the current document's bookmarks or quotes according to
 * the selected tab, or expands or collapses the pager's list. It can also open file info or the
 * host menu, print, clear the search history, or save the document, and any other value opens a
 * rename dialog. Actions that need the document return early when the viewer has no file, and host
 * calls are skipped when no host is attached. The data touched lives in the shared PdfLibrary
 * lists, reached through the viewer's indexes, and in the pager adapter's lists.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import app.core.DialogManager;
import app.core.MenuActionListener;
import app.core.PdfLibrary;

import app.dispatch.ActionListener;

import ru.quavilio.pdfviewer.TextSelectView;

import app.util.FileUtils;

import app.listeners.DialogClickListener;
import app.listeners.MainUiActions;

import app.pdf.list.BookmarkAdapter;
import app.pdf.list.MixedItemAdapter;
import app.pdf.list.PdfPrintAdapter;
import app.pdf.list.QuoteAdapter;
import app.pdf.list.SectionsAdapter;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import ru.quavilio.pdfviewer.PdfView;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.customview.PdfSearchHistoryView;
import ru.quavilio.simplepdfreader.customview.PdfViewer;
import ru.quavilio.simplepdfreader.model.PdfFile3;

public final class PopupActionListener implements View.OnClickListener {
    public final PopupWindow window;
    public final PdfViewer viewer;
    /**
     * Selects which action onClick runs.
     */
    public final int mode;

    public PopupActionListener(PdfViewer pdfViewer, PopupWindow popupWindow, int mode) {
        this.mode = mode;
        this.viewer = pdfViewer;
        this.window = popupWindow;
    }

    @Override
    public final void onClick(View view) {
        PdfViewer pdfViewer = viewer;
        PopupWindow popupWindow = window;
        switch (this.mode) {
            case 0: {
                pdfViewer.getClass();
                popupWindow.dismiss();
                // Tab 1 holds bookmarks and tab 2 holds quotes. On any other tab, mode 0 only
                // closes the popup.
                if (pdfViewer.tabLayout.getSelectedTabPosition() == 1) {
                    // -1 means the document has no bookmark list in the library, so nothing is
                    // cleared.
                    if (pdfViewer.bookmarkListIndex != -1) {
                        // Stored bookmarks are cleared first. Then the icon is hidden, the
                        // adapter's items are emptied, and pager page 1 is notified with the
                        // CHECK_PLACEHOLDER payload instead of getting a full rebind.
                        PdfLibrary.getInstance().bookmarks.get(pdfViewer.bookmarkListIndex).removeAll();
                        pdfViewer.bookmarkIcon.setVisibility(8);
                        SectionsAdapter sectionsAdapter = pdfViewer.pagerAdapter;
                        BookmarkAdapter bookmarkAdapter = sectionsAdapter.bookmarkAdapter;
                        bookmarkAdapter.items.clear();
                        bookmarkAdapter.notifyDataSetChanged();
                        sectionsAdapter.notifyItemChanged(1, "CHECK_PLACEHOLDER");
                        return;
                    }
                    return;
                }
                // Quotes are cleared only on tab 2 and only when the document has a quote list.
                if (pdfViewer.tabLayout.getSelectedTabPosition() != 2 || pdfViewer.quoteIndex == -1) {
                    return;
                }
                // Quotes take one more step than bookmarks: besides the stored list and the
                // adapter, each quote overlay view is also removed from the PdfView.
                PdfLibrary.getInstance().quotes.get(pdfViewer.quoteIndex).removeAll();
                SectionsAdapter sectionsAdapter2 = pdfViewer.pagerAdapter;
                QuoteAdapter quoteAdapter = sectionsAdapter2.quoteAdapter;
                quoteAdapter.items.clear();
                quoteAdapter.notifyDataSetChanged();
                sectionsAdapter2.notifyItemChanged(2, "CHECK_PLACEHOLDER");
                PdfView pdfView = pdfViewer.pdfView;
                ArrayList arrayList = pdfView.quotes;
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    pdfView.removeView((TextSelectView) it.next());
                }
                // The list is emptied after the loop, because clearing it while iterating would
                // throw ConcurrentModificationException.
                arrayList.clear();
                // After the overlays are gone, the secondary selector is dropped and quote
                // selection is reported as off.
                pdfView.secondarySelector = null;
                pdfView.notifyQuoteSelection(false);
                return;
            }
            case 1: {
                pdfViewer.getClass();
                popupWindow.dismiss();
                // Mode 1 expands every group of the pager's list adapter; mode 2 below collapses
                // them all.
                pdfViewer.pagerAdapter.listAdapter.expandAll();
                return;
            }
            case 2: {
                pdfViewer.getClass();
                popupWindow.dismiss();
                pdfViewer.pagerAdapter.listAdapter.collapseAll();
                return;
            }
            case 3: {
                pdfViewer.getClass();
                popupWindow.dismiss();
                PdfFile3 pdfFile3 = pdfViewer.pdfFile;
                // With no document loaded there is nothing to describe.
                if (pdfFile3 == null) {
                    return;
                }
                MainUiActions mainUiActions = pdfViewer.host;
                // Without a host the request is dropped silently.
                if (mainUiActions != null) {
                    mainUiActions.activity.openFileInfo(pdfFile3);
                    return;
                }
                return;
            }
            case 4: {
                pdfViewer.getClass();
                popupWindow.dismiss();
                if (pdfViewer.pdfFile == null) {
                    return;
                }
                Context context = pdfViewer.getContext();
                String path = pdfViewer.pdfFile.getPath();
                String filename = pdfViewer.pdfFile.getFilename();
                // Printing is attempted only when a file exists at the document's path; otherwise
                // the click does nothing after closing the popup.
                if (new File(path).exists()) {
                    PrintManager printManager = (PrintManager) context.getSystemService("print");
                    // getSystemService can return null, and in that case nothing is printed.
                    if (printManager == null) {
                        return;
                    }
                    PdfPrintAdapter pdfPrintAdapter = new PdfPrintAdapter(path, filename);
                    try {
                        // The job is named with the fixed string Document and uses default print
                        // attributes, while the adapter gets the real path and filename. Any
                        // exception from starting the job is swallowed.
                        printManager.print("Document", pdfPrintAdapter, new PrintAttributes.Builder().build());
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            }
            case 5: {
                pdfViewer.getClass();
                popupWindow.dismiss();
                MainUiActions mainUiActions = pdfViewer.host;
                if (mainUiActions != null) {
                    mainUiActions.activity.handleMenu();
                    return;
                }
                return;
            }
            case 6: {
                pdfViewer.getClass();
                popupWindow.dismiss();
                // -1 means this document has no search history entry.
                if (pdfViewer.searchHistoryIndex == -1) {
                    return;
                }
                // The stored history entry for the document is emptied in the shared library.
                PdfLibrary.getInstance().searchHistory.get(pdfViewer.searchHistoryIndex).clear();
                PdfSearchHistoryView pdfSearchHistoryView = pdfViewer.searchHistoryView;
                ArrayList arrayList2 = new ArrayList();
                // The history view gets a new empty adapter with a fresh ActionListener in mode 5,
                // rather than having its old adapter cleared. updateVisibility is then called for
                // the now empty list.
                pdfSearchHistoryView.historyList.setAdapter(new MixedItemAdapter(arrayList2, new ActionListener(5, pdfSearchHistoryView)));
                pdfSearchHistoryView.updateVisibility();
                return;
            }
            case 7: {
                pdfViewer.getClass();
                popupWindow.dismiss();
                if (pdfViewer.pdfFile == null) {
                    return;
                }
                // Temporary files are saved to the location resolved from their filename rather
                // than their current path, and reopened from there, so later saves go to it; if
                // that location cannot be resolved, nothing is saved.
                if (pdfViewer.isTempFile()) {
                    String filename = pdfViewer.pdfFile.getFilename();
                    File file = FileUtils.getUniqueDownloadFile(pdfViewer.getContext(), filename);
                    if (file != null) {
                        // For a temporary file the two flags are true, false; a regular file below
                        // gets false, false. The document's getSha1 value is passed in both cases.
                        new DocumentSaveTask(pdfViewer, pdfViewer.pdfView, file.getAbsolutePath(), file.getName(), pdfViewer.pdfFile.getSha1(), true, false).start();
                        return;
                    }
                    return;
                }
                // A regular file is saved back to its own path under its current filename.
                new DocumentSaveTask(pdfViewer, pdfViewer.pdfView, pdfViewer.pdfFile.getPath(), pdfViewer.pdfFile.getFilename(), pdfViewer.pdfFile.getSha1(), false, false).start();
                return;
            }
            default: {
                pdfViewer.getClass();
                popupWindow.dismiss();
                if (pdfViewer.pdfFile == null) {
                    return;
                }
                // The dialog manager shows the rename dialog and owns it, and any dialog it is
                // already showing is dismissed first.
                DialogManager dialogManager = DialogManager.getInstance();
                Context context = pdfViewer.getContext();
                String path = pdfViewer.pdfFile.getPath();
                String filename = pdfViewer.pdfFile.getFilename();
                dialogManager.dismiss();
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(context);
                View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null, false);
                materialAlertDialogBuilder.setView(inflate);
                TextView cancelButton = (TextView) inflate.findViewById(R.id.rename_cancel);
                TextView renameButton = (TextView) inflate.findViewById(R.id.rename_rename);
                // The folder is everything before the last slash, e.g. /sdcard/Docs/a.pdf gives
                // /sdcard/Docs.
                String folder = path.substring(0, path.lastIndexOf("/"));
                TextView nameEdit = (EditText) inflate.findViewById(R.id.rename_file_name);
                // Only a trailing ".pdf" is stripped for editing, e.g. "report.pdf" becomes
                // "report" and "a.pdf.pdf" becomes "a.pdf".
                if (filename.endsWith(".pdf")) {
                    filename = filename.substring(0, filename.lastIndexOf(".pdf"));
                }
                nameEdit.setText(filename);
                // Both buttons use mode 6 of their listeners. The rename listener receives the
                // edit field and the folder the file sits in.
                cancelButton.setOnClickListener(new MenuActionListener(dialogManager, 6));
                renameButton.setOnClickListener(new DialogClickListener(dialogManager, nameEdit, folder, 6));
                dialogManager.show(materialAlertDialogBuilder);
                return;
            }
        }
    }
}
