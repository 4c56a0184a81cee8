package app.tasks;

/**
 * Hands a background task's result to its owner on the UI thread; kind says which owner and
 * payload types the message carries.
 */
public final class TaskResultMessage implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object payload;

    public TaskResultMessage(Object owner, int kind, Object payload) {
        this.owner = owner;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Each kind casts owner and payload to fixed types, so a message built with a mismatched
        // pair throws ClassCastException here on the UI thread. Unknown kinds do nothing.
        switch (kind) {
            case 1: {
                // MediaScanListener: the deleted file is gone, so it leaves the library and the lists.
                ru.quavilio.simplepdfreader.activity.MainActivity activity = (ru.quavilio.simplepdfreader.activity.MainActivity) owner;
                // Nothing is removed for a finishing activity, so the library keeps the entry in
                // that case.
                if (!activity.isFinishing()) {
                    activity.removeFromLibrary((ru.quavilio.simplepdfreader.model.PdfFile3) payload);
                }
                break;
            }
            case 2: {
                // AdsManager.onRewardedFinished: the raised ad-view counter is shown.
                android.app.Activity activity = (android.app.Activity) owner;
                if (!activity.isFinishing()) {
                    // The payload is passed as the format argument of the adViewCounter string.
                    app.common.PrefKeys.showToast(activity, activity.getString(ru.quavilio.simplepdfreader.R.string.adViewCounter, payload), android.widget.Toast.LENGTH_LONG);
                }
                break;
            }
            case 3: {
                // MetaSaveThread saved one metadata entry: the loading view shown by TaskRunnable2 14
                // goes, the file with its new hash replaces the entry under the old hash (payload)
                // in the library and the lists, and the editor's row shows the new value (or, when
                // the save failed, an error).
                ru.quavilio.simplepdfreader.customview.listeners.MetaSaveThread task = (ru.quavilio.simplepdfreader.customview.listeners.MetaSaveThread) owner;
                ru.quavilio.simplepdfreader.customview.PdfMetaEditor editor = task.editor;
                String oldSha1 = (String) payload;
                // This runs before the callbacks and saved checks, so the library entry is
                // replaced in every case.
                app.core.PdfLibrary.getInstance().replaceFile(editor.pdfFile, oldSha1);
                if (editor.callbacks != null) {
                    ru.quavilio.simplepdfreader.activity.MainActivity activity = editor.callbacks.activity;
                    activity.loadingView.setVisibility(android.view.View.GONE);
                    activity.drawerLayout.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED);
                    app.pdf.list.PdfSectionAdapter sections = activity.pagerAdapter;
                    // Each of the three lists may hold the file, so each one swaps it by the old
                    // hash.
                    sections.documentAdapter.replaceFileBySha1(editor.pdfFile, oldSha1);
                    sections.recentAdapter.replaceFileBySha1(editor.pdfFile, oldSha1);
                    sections.favoriteAdapter.replaceFileBySha1(editor.pdfFile, oldSha1);
                }
                // A failed save leaves the file and its rows as they were.
                if (!task.saved) {
                    app.common.PrefKeys.showToast(editor.getContext(), ru.quavilio.simplepdfreader.R.string.errorOperation, android.widget.Toast.LENGTH_LONG);
                    break;
                }
                // indexOf matches by equals, so the found row is replaced by the task's own
                // instance. A row no longer in the list (-1) is left alone.
                int index = editor.metaAdapter.items.indexOf(task.metaData);
                if (index != -1) {
                    editor.metaAdapter.items.set(index, task.metaData);
                    editor.metaAdapter.notifyItemChanged(index);
                }
                break;
            }
            case 6: {
                // PageSearchRunnable: one match, added to the viewer's results and its counter.
                ru.quavilio.simplepdfreader.customview.PdfViewer viewer = ((ru.quavilio.simplepdfreader.customview.listeners.ViewerHolder) owner).viewer;
                // The add is made under the list's own monitor. Other code touching searchPages
                // has to lock the same object for this to hold.
                synchronized (viewer.searchPages) {
                    viewer.searchPages.add(payload);
                }
                app.pdf.list.MixedItemAdapter results = viewer.searchResultAdapter;
                results.items.add(payload);
                // The item was just appended, so its position is size - 1. Notifying that one
                // insert avoids rebinding the whole list.
                results.notifyItemInserted(results.items.size() - 1);
                viewer.updateSearchCount();
                break;
            }
            case 7: {
                // DocumentSaveTask finished: the loading view shown by TaskRunnable2 16 goes, the result
                // is reported, and the viewer closes (after the unsaved-changes prompt) or reloads
                // when the task asked for it.
                ru.quavilio.simplepdfreader.customview.listeners.DocumentSaveTask task = (ru.quavilio.simplepdfreader.customview.listeners.DocumentSaveTask) owner;
                ru.quavilio.simplepdfreader.customview.PdfViewer viewer = task.viewer;
                app.listeners.MainUiActions host = viewer.host;
                if (host != null) {
                    host.activity.loadingView.setVisibility(android.view.View.GONE);
                    host.activity.drawerLayout.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                // This compares identity against the constant, so any other result, including
                // null, takes the error branch.
                if (payload == ru.quavilio.pdfium.common.ICore.SaveResult.OK) {
                    app.common.PrefKeys.showToast(viewer.getContext(), ru.quavilio.simplepdfreader.R.string.document_saved, android.widget.Toast.LENGTH_SHORT);
                    if (viewer.pdfFile != null) {
                        viewer.toolbarTitle.setText(viewer.pdfFile.getFilename());
                    }
                    viewer.updateSaveButton();
                    // Closing wins: when both flags are set, the viewer closes and does not
                    // reload.
                    if (task.finishAfterSave && host != null) {
                        host.activity.closeViewer(false);
                    } else if (task.reloadAfterSave && viewer.pdfFile != null) {
                        viewer.openDocument(viewer.pdfFile, viewer.password);
                    }
                } else {
                    app.common.PrefKeys.showToast(viewer.getContext(), payload == ru.quavilio.pdfium.common.ICore.SaveResult.FILE_EXIST
                            ? ru.quavilio.simplepdfreader.R.string.errorFileExist : ru.quavilio.simplepdfreader.R.string.errorOperation, android.widget.Toast.LENGTH_LONG);
                }
                break;
            }
            case 10: {
                // TaskRunnable2 18: a page image's thumbnail, shown if its row still holds the view.
                app.loaders.FileTask task = (app.loaders.FileTask) owner;
                // target is held weakly so the row's view is not kept alive. A cleared reference
                // skips the image.
                android.widget.ImageView view = task.target == null ? null
                        : (android.widget.ImageView) ((java.lang.ref.WeakReference) task.target).get();
                if (view != null) {
                    view.setImageBitmap((android.graphics.Bitmap) payload);
                }
                break;
            }
            case 11: {
                // PageRenderTask finished: the progress dialog goes and the page images of the
                // folder (payload) are shown.
                app.tasks.ProgressDialogController task = (app.tasks.ProgressDialogController) owner;
                app.listeners.ActivityActions listener = task.listener;
                if (listener != null) {
                    listener.dismissDialog();
                    listener.activity.showImages((java.io.File) payload);
                }
                break;
            }
            case 12: {
                // MetadataExtractRunnable read one file: reported, or kept until attach.
                app.tasks.PdfFileLoader loader = (app.tasks.PdfFileLoader) owner;
                // listener is null while nothing is attached. Files then go to pendingFiles, and
                // the flag tells the next attach to hand them over.
                if (loader.listener != null) {
                    loader.listener.onFileProgress((ru.quavilio.simplepdfreader.model.PdfFile3) payload, loader.progress);
                } else {
                    loader.pendingFiles.add(payload);
                    loader.filesPending = true;
                }
                break;
            }
            case 13: {
                // PdfFileScanner found a new file: reported, or kept until attach.
                app.tasks.PdfFileScanner scanner = (app.tasks.PdfFileScanner) owner;
                // Same buffering as the loader: with no listener the file waits in pendingFiles
                // until attach.
                if (scanner.listener != null) {
                    scanner.listener.onFileFound((ru.quavilio.simplepdfreader.model.PdfFile3) payload);
                } else {
                    scanner.pendingFiles.add(payload);
                    scanner.addPending = true;
                }
                break;
            }
            case 14: {
                // TaskRunnable2 20: a row's cover, shown if the row still holds the view (rebinding
                // clears the reference); without a preview the placeholder stays.
                app.core.PreviewLoader loader = (app.core.PreviewLoader) owner;
                android.widget.ImageView view = loader.imageViewRef == null ? null
                        : (android.widget.ImageView) loader.imageViewRef.get();
                if (view != null && payload != null) {
                    view.setImageBitmap((android.graphics.Bitmap) payload);
                }
                break;
            }
            default:
                break;
        }
    }
}
