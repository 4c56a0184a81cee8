/*
 * Finds PDF files for the library and collects the paths that match the library's exclude terms.
 * FileScanStepRunnable walks the chosen locations on a background thread and calls scanDirectory
 * and considerFile. considerFile either records a matching path in foundPaths and posts step 4 to
 * show the count, or posts a new PdfFile3 as a TaskResultMessage with code 13. attach replays, in
 * this order, the events that arrived while no listener was attached: error, finish, queued files,
 * list refresh and count.
 */
package app.tasks;

import app.core.PdfLibrary;
import app.listeners.LibraryEventListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.PdfFile3;

/**
 * Scans the chosen locations for PDF files, skips files the library already tracks and hidden files
 * unless {@code includeHidden} is set, counts paths matching {@code searchTerms}, and posts each new
 * {@link PdfFile3} for the {@link LibraryEventListener}.
 */
public final class PdfFileScanner {

	public final TaskHost host;
	public final TaskExecutor poster;
	public final WeakReference contextRef;
	public final String[] mimeExtensions;
	public ArrayList pendingPaths = new ArrayList();
	public ArrayList foundPaths = new ArrayList();
	public final ArrayList pendingFiles = new ArrayList();
	public LibraryEventListener listener;
	public boolean doneFlag;
	public boolean finishPending = false;
	public boolean addPending = false;
	public boolean scanAll = true;
	public boolean scanDownloads = false;
	public boolean scanSelected = false;
	public boolean startPending = false;
	public boolean includeHidden = false;
	public boolean countPending = false;
	/**
	 * Both fields hold references to PdfLibrary's own lists, so changes made there are seen by the
	 * next scan.
	 */
	public final ArrayList excludedPaths;
	public final ArrayList searchTerms;
	public final String[] pdfFilters = {".pdf"};

	public PdfFileScanner(MainActivity activity, TaskHost host, TaskExecutor poster) {
		this.mimeExtensions = new String[]{"pdf"};
		contextRef = new WeakReference(activity);
		this.host = host;
		this.poster = poster;
		excludedPaths = PdfLibrary.getInstance().dirFilterList;
		searchTerms = PdfLibrary.getInstance().excludeList;
	}

	public final void attach(LibraryEventListener l) {
		this.listener = l;
		if (startPending) {
			l.onSearchError();
			startPending = false;
		}
		if (finishPending) {
			listener.onSearchFinished();
			finishPending = false;
		}
		if (addPending) {
			for (PdfFile3 file : (ArrayList<PdfFile3>) pendingFiles) {
				listener.onFileFound(file);
			}
			pendingFiles.clear();
			addPending = false;
		}
		// The refresh is skipped when the activity is finishing, but the flag is cleared either
		// way.
		if (doneFlag) {
			MainActivity activity = listener.activity;
			if (!activity.isFinishing()) {
				activity.refreshList();
			}
			doneFlag = false;
		}
		if (countPending) {
			int total = foundPaths.size();
			listener.activity.excludedTotalText.setText(String.valueOf(total));
			countPending = false;
		}
	}

	public final void considerFile(File file) {
		if (!file.exists()) {
			// skip vanished files
			return;
		}
		String filePath = file.getAbsolutePath();
		// skip files the library already tracks with a known hash
		for (PdfFile3 library : new ArrayList<PdfFile3>(PdfLibrary.getInstance().allFiles)) {
			if (library != null && library.getSha1() != null && library.getPath().equals(filePath)) {
				return;
			}
		}
		// Unless includeHidden is set, a file is skipped when its own name or its parent folder's
		// name starts with a dot. So /sdcard/.cache/a.pdf is skipped, but /sdcard/.cache/sub/a.pdf
		// is not.
		if (includeHidden || !(file.getName().startsWith(".") || (file.getParentFile() != null && file.getParentFile().getName().startsWith(".")))) {
			String filePath2 = file.getAbsolutePath();
			Iterator excludeIterator = searchTerms.iterator();
			boolean excluded = false;
			while (true) {
				if (!excludeIterator.hasNext()) {
					break;
				}
				String exclude = (String) excludeIterator.next();
				// A path matches when it contains any exclude term as a substring; the first match
				// ends the loop.
				if (filePath2.contains(exclude)) {
					excluded = true;
					break;
				}
			}
			if (excluded) {
				Iterator foundIterator = foundPaths.iterator();
				boolean found = false;
				while (true) {
					if (!foundIterator.hasNext()) {
						break;
					}
					String foundPath = (String) foundIterator.next();
					if (!foundPath.equals(filePath)) {
					} else {
						found = true;
						break;
					}
				}
				// Each matching path is added to foundPaths only once. A repeat returns without
				// posting, so the shown count equals the number of distinct matches.
				if (!found) {
					foundPaths.add(filePath);
					FileScanStepRunnable runnable = new FileScanStepRunnable(this, 4);
					poster.post(runnable);
					return;
				}
				return;
			}
			PdfFile3 pdfFile = new PdfFile3(filePath);
			TaskResultMessage runnable2 = new TaskResultMessage(this, 13, pdfFile);
			poster.post(runnable2);
		}
	}

	public final void scanDirectory(File startDir) {
		try {
			// listFiles returns null when startDir cannot be listed, and the loop is then skipped.
			// Subdirectories are scanned only if the filter lets them through.
			File[] fileArr = startDir.listFiles(new ExtensionFileFilter(pdfFilters));
			if (fileArr != null) {
				for (File f : fileArr) {
					if (f.isDirectory()) {
						scanDirectory(f);
					} else if (contextRef.get() != null) {
						considerFile(f);
					}
				}
			}
		} catch (OutOfMemoryError | StackOverflowError e2) {
			e2.printStackTrace();
		}
	}
}
