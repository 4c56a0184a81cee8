/*
 * Small UI callbacks on MainActivity: hiding the loading view, reporting an error or a successful
 * delete, and pushing a new cover bitmap into every list that can show the current file. Both
 * toast methods also unlock the drawer.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.widget.Toast;

import app.pdf.list.PdfListAdapter;
import app.pdf.list.PdfSectionAdapter;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;

public final class MainUiActions {
    public final MainActivity activity;

    public MainUiActions(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void hideLoading() {
        MainActivity mainActivity = this.activity;
        // This step is skipped while the activity is finishing.
        if (!mainActivity.isFinishing()) {
            mainActivity.loadingView.setVisibility(8);
        }
    }

    public void showErrorToast() {
        MainActivity mainActivity = this.activity;
        mainActivity.loadingView.setVisibility(8);
        // Lock mode 0 is LOCK_MODE_UNLOCKED. The toast is long (duration 1) and uses the
        // application context.
        mainActivity.drawerLayout.setDrawerLockMode(0);
        Toast.makeText(mainActivity.getApplicationContext(), R.string.error_message, 1).show();
    }

    public void showToast(String str) {
        MainActivity mainActivity = this.activity;
        mainActivity.loadingView.setVisibility(8);
        mainActivity.drawerLayout.setDrawerLockMode(0);
        // str fills the placeholder in delete_success.
        Toast.makeText(mainActivity.getApplicationContext(), mainActivity.getString(R.string.delete_success, str), 1).show();
    }

    public void updateThumbnail(Bitmap bitmap) {
        MainActivity mainActivity = this.activity;
        PdfSectionAdapter pdfSectionAdapter = mainActivity.pagerAdapter;
        // currentFile must be set, as LibraryEventListener.onItemClick does. The same bitmap is
        // applied by path to the document, recent and favorite adapters.
        String path = mainActivity.currentFile.getPath();
        pdfSectionAdapter.documentAdapter.setFileCover(path, bitmap);
        pdfSectionAdapter.recentAdapter.setFileCover(path, bitmap);
        pdfSectionAdapter.favoriteAdapter.setFileCover(path, bitmap);
        // The folder list's adapter is updated only when one is attached.
        if (mainActivity.fileList.getAdapter() != null) {
            ((PdfListAdapter) mainActivity.fileList.getAdapter()).setFileCover(mainActivity.currentFile.getPath(), bitmap);
        }
    }
}
