package app.tasks;

import android.view.View;

import app.core.AppHelper;
import app.core.PdfLibrary;
import app.pdf.list.PdfSectionAdapter;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.PdfFile3;

/**
 * Shows a PdfFileLoader run on the main screen: the progress bar while it works, and each file's
 * new hash, page count, metadata and cover in the file lists as soon as it is read.
 */
public final class FileLoadListener {
    public final MainActivity activity;

    public FileLoadListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Views are touched only while the activity is not finishing.
     */
    public void onLoadStart() {
        if (!activity.isFinishing()) {
            activity.searchProgress.setVisibility(View.VISIBLE);
        }
    }

    public void onFileProgress(PdfFile3 file, int progress) {
        if (activity.isFinishing()) {
            return;
        }
        PdfSectionAdapter sections = activity.pagerAdapter;
        // The same file object is passed to all three lists.
        sections.documentAdapter.updateFile(file);
        sections.recentAdapter.updateFile(file);
        sections.favoriteAdapter.updateFile(file);
    }

    /** The read values are kept with the library, so the next start need not read them again. */
    public void onLoadFinish() {
        // Saved even when the activity is finishing; only the progress bar update is skipped.
        AppHelper.getInstance().saveList("PREF_PDF_ALL_V3", PdfLibrary.getInstance().allFiles);
        if (!activity.isFinishing()) {
            activity.searchProgress.setVisibility(View.GONE);
        }
    }
}
