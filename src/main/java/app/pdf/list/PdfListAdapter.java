/*
 * Backs the PDF file list: allItems keeps the files as last passed to setItems, while displayItems
 * holds the shown rows, the same files sorted by SortComparator variant 0 (except in view mode 1)
 * plus at most one "rating" String at position 0. getItemViewType returns 0 for PdfFile3 rows and
 * 1 for anything else, so the rating row binds an ActionViewHolder, and compact picks
 * PdfViewHolder or PdfFileViewHolder for files. The update methods find a row by path or sha1 and
 * call notifyItemChanged, often with a payload string or BitmapKey so the holder refreshes only
 * part of the row.
 */
package app.pdf.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.AppHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.core.PreviewLoader;
import app.tasks.FolderSearchState;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.model.PdfFile3;

public final class PdfListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final PdfItemListener listener;
    public FolderSearchState selection = null;
    public int sortOrder;
    /**
     * 0 enables the rating row; 1 turns off sorting and the rating row; setItems also skips the
     * rating for 2.
     */
    public final int viewMode;
    /**
     * After setItems it holds the same PdfFile3 references as displayItems, so a change made to an
     * item through one list shows in the other; setFileSha1 and replaceFileBySha1 cast every
     * element to PdfFile3.
     */
    public final ArrayList allItems;
    public final ArrayList displayItems;
    /**
     * The casts in onBindViewHolder assume holders were created under the current value, since
     * onCreateViewHolder also reads it; changing it needs fresh holders.
     */
    public boolean compact;

    public PdfListAdapter(Context context, int mode, boolean compact, int sortOrder, PdfItemListener pdfItemListener) {
        allItems = new ArrayList<>();
        displayItems = new ArrayList<>();
        listener = pdfItemListener;
        viewMode = mode;
        this.compact = compact;
        this.context = context;
        this.sortOrder = sortOrder;
    }

    /**
     * With viewMode fixed at 1, sortItems keeps the given order and no rating row is ever added.
     */
    public PdfListAdapter(Context context, boolean compact, PdfItemListener fileListListener) {
        allItems = new ArrayList<>();
        displayItems = new ArrayList<>();
        listener = fileListListener;
        viewMode = 1;
        this.compact = compact;
        this.context = context;
        sortOrder = -1;
    }

    /**
     * Does not stop at the first match: every row with this path gets the cover, and the bitmap
     * travels only in the BitmapKey payload, the item itself is not changed here.
     */
    public final void setFileCover(String pdfUrl, Bitmap bitmap) {
        for (int i = 0; i < displayItems.size(); i++) {
            Object item = displayItems.get(i);
            if (item instanceof PdfFile3) {
                PdfFile3 pdf = (PdfFile3) item;
                if (pdf.getPath().equals(pdfUrl)) {
                    notifyItemChanged(i, new BitmapKey(bitmap));
                }
            }
        }
    }

    /**
     * Stops at the first row with this path; since both lists share item references, the new
     * metadata is seen through allItems too.
     */
    public final void setFileMetaData(String pdfUrl, ArrayList metaData) {
        for (int i = 0; i < displayItems.size(); i++) {
            Object item = displayItems.get(i);
            if (item instanceof PdfFile3) {
                PdfFile3 pdf = (PdfFile3) item;
                if (pdf.getPath().equals(pdfUrl)) {
                    pdf.setMetaData(metaData);
                    notifyItemChanged(i, "UPDATE_PDF_METADATA");
                    return;
                }
            }
        }
    }

    /**
     * Sets the hash in both lists, usually on the same object twice, then rebinds the displayed
     * row fully with no payload.
     */
    public final void setFileSha1(String path, String sha1) {
        for (PdfFile3 item : (ArrayList<PdfFile3>) allItems) {
            if (item != null) {
                if (item.getPath().equals(path)) {
                    item.setSha1(sha1);
                    break;
                }
            }
        }
        for (Object item : displayItems) {
            if (item instanceof PdfFile3) {
                PdfFile3 pdf = (PdfFile3) item;
                if (pdf.getPath().equals(path)) {
                    pdf.setSha1(sha1);
                    notifyItemChanged(displayItems.indexOf(pdf));
                    break;
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        return displayItems.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return !(displayItems.get(position) instanceof PdfFile3) ? 1 : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            Object item = displayItems.get(position);
            if (compact) {
                PdfViewHolder viewHolder = ((PdfViewHolder) holder);
                viewHolder.bind((PdfFile3) item, listener, null, viewMode);
            } else {
                PdfFileViewHolder viewHolder = ((PdfFileViewHolder) holder);
                viewHolder.bind((PdfFile3) item, listener, null, viewMode);
            }
        } else {
            ((ActionViewHolder) holder).bind(listener);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder.getItemViewType() == 0) {
            Object item = displayItems.get(position);
            if (compact) {
                PdfViewHolder viewHolder = ((PdfViewHolder) holder);
                viewHolder.bind((PdfFile3) item, listener, payloads, viewMode);
            } else {
                PdfFileViewHolder viewHolder = ((PdfFileViewHolder) holder);
                viewHolder.bind((PdfFile3) item, listener, payloads, viewMode);
            }
        } else {
            ((ActionViewHolder) holder).bind(listener);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == 0) {
            if (compact) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pdf_item_normal, viewGroup, false);
                return new PdfViewHolder(v);
            } else {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pdf_item2, viewGroup, false);
                return new PdfFileViewHolder(v);
            }
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pdf_item_action, viewGroup, false);
            return new ActionViewHolder(v);
        }
    }

    /**
     * For file holders, unselects the title and clears the PreviewLoader's ImageView reference
     * before dropping the loader, so that loader can no longer reach the reused views; action
     * holders are left untouched.
     */
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof PdfViewHolder) {
            PdfViewHolder viewHolder = (PdfViewHolder) holder;
            viewHolder.titleView.setSelected(false);
            PreviewLoader previewLoader = viewHolder.previewLoader;
            if (previewLoader != null) {
                Reference imageViewReference = (WeakReference) previewLoader.imageViewRef;
                if (imageViewReference != null) {
                    imageViewReference.clear();
                }
                viewHolder.previewLoader = null;
            }
        } else if (holder instanceof PdfFileViewHolder) {
            PdfFileViewHolder viewHolder = (PdfFileViewHolder) holder;
            viewHolder.titleView.setSelected(false);
            PreviewLoader previewLoader = viewHolder.previewLoader;
            if (previewLoader != null) {
                Reference imageViewReference = (WeakReference) previewLoader.imageViewRef;
                if (imageViewReference != null) {
                    imageViewReference.clear();
                }
                viewHolder.previewLoader = null;
            }
        }
    }

    /**
     * Both lists get the same entries; sorting runs before the rating row is added, so the
     * comparator only sees PdfFile3 items, and the notifyItemInserted from addRatingIfNeeded is
     * followed by a full notifyDataSetChanged.
     */
    public final void setItems(List items) {
        allItems.clear();
        allItems.addAll(items);
        displayItems.clear();
        displayItems.addAll(items);
        sortItems();
        if (viewMode != 2 && viewMode != 1) {
            addRatingIfNeeded();
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the page count on the first matching item and refreshes only its reading progress
     * through the payload.
     */
    public final void updateMaxPages(int maxPages, String pdfUrl) {
        for (int i = 0; i < displayItems.size(); i++) {
            Object item = displayItems.get(i);
            if (item instanceof PdfFile3) {
                PdfFile3 pdf = (PdfFile3) item;
                if (pdf.getPath().equals(pdfUrl)) {
                    pdf.setMaxPages(maxPages);
                    notifyItemChanged(i, "UPDATE_PROGRESS_READ");
                    return;
                }
            }
        }
    }

    /**
     * Removes the rating row before sorting so the comparator sees only files, then lets
     * addRatingIfNeeded put it back at position 0 if its conditions still hold.
     */
    public final void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        for (Object item : displayItems) {
            if (item instanceof String) {
                try {
                    displayItems.remove(item);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // Breaking right after the removal stops the for-each iterator from advancing over
                // the modified list, which would throw ConcurrentModificationException.
                break;
            }
        }
        sortItems();
        addRatingIfNeeded();
        notifyDataSetChanged();
    }

    /**
     * Inserts "rating" at position 0 only when no row is already non-file, at least five rows are
     * shown, RATING_READ_COUNT is at least 5 (default 0), SHOW_RATING_APP is true (default true),
     * viewMode is 0 and a suitable network is active. Example: six files, read count 7, flag
     * unset, view mode 0 and Wi-Fi on give seven rows with the rating first; four files never get
     * it.
     */
    public final void addRatingIfNeeded() {
        for (int i = 0; i < displayItems.size(); i++) {
            int position = getItemViewType(i);
            if (position == 1) {
                return;
            }
        }
        if (displayItems.size() >= 5) {
            if (((SharedPreferences) AppHelper.getInstance().wrapped).getInt("RATING_READ_COUNT", 0) >= 5) {
                if (((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("SHOW_RATING_APP", true) && viewMode == 0) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        // the rating item is only shown while a Wi-Fi or mobile connection is active
                        if (Build.VERSION.SDK_INT < 23) {
                            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                            if (activeNetwork == null || !(activeNetwork.isConnected() && (activeNetwork.getType() == 1 || activeNetwork.getType() == 0))) {
                                return;
                            }
                        } else {
                            Network network = connectivityManager.getActiveNetwork();
                            if (network == null) {
                                return;
                            }

                            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                            if (networkCapabilities == null || (!networkCapabilities.hasTransport(1) && !networkCapabilities.hasTransport(0))) {
                                return;
                            }
                        }

                        displayItems.add(0, "rating");
                        notifyItemInserted(0);
                    }
                }
            }
        }
    }

    public final void clearAll() {
        displayItems.clear();
        allItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Matches by equals; the first equal entry sits at index i, so remove(Object) takes out that
     * same row and notifyItemRemoved(i) reports the right position. The rating row stays even if
     * fewer than five files remain.
     */
    public final void removeFile(PdfFile3 file) {
        for (int i = 0; i < displayItems.size(); i++) {
            Object item = displayItems.get(i);
            if (item instanceof PdfFile3) {
                PdfFile3 pdf = (PdfFile3) item;
                if (pdf.equals(file)) {
                    try {
                        displayItems.remove(pdf);
                        allItems.remove(pdf);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    notifyItemRemoved(i);
                    return;
                }
            }
        }
    }

    /**
     * Only the first String row is removed; breaking right after the removal avoids iterating a
     * modified list.
     */
    public final void removeRating() {
        for (Object item : displayItems) {
            if (item instanceof String) {
                int position = displayItems.indexOf(item);
                displayItems.remove(item);
                notifyItemRemoved(position);
                break;
            }
        }
    }

    /**
     * Callers remove the rating String first (setSortOrder) or add it afterwards (setItems), so
     * the comparator only compares PdfFile3 rows; in view mode 1 the order passed to setItems is
     * kept.
     */
    public final void sortItems() {
        if (viewMode != 1) {
            SortComparator comparator = new SortComparator(0, this);
            Collections.sort(displayItems, comparator);
        }
    }

    public final void updateAuthorColors() {
        for (int i = 0; i < displayItems.size(); i++) {
            if (displayItems.get(i) instanceof PdfFile3) {
                notifyItemChanged(i, "UPDATE_AUTHOR_COLOR");
            }
        }
    }

    /**
     * Finds the entry equal to file and stores the passed instance in its place, then refreshes
     * that row with the metadata payload; a file in neither list is ignored.
     */
    public final void updateFile(PdfFile3 file) {
        if (allItems.contains(file)) {
            allItems.set(allItems.indexOf(file), file);
        }
        if (displayItems.contains(file)) {
            displayItems.set(displayItems.indexOf(file), file);
            notifyItemChanged(displayItems.indexOf(file), "UPDATE_PDF_METADATA");
        }
    }

    /**
     * Replaces the first entry with this sha1 in each list by pdfFile; entries whose sha1 is null
     * never match. The displayed row is rebound fully, and nothing changes if no entry carries the
     * hash.
     */
    public final void replaceFileBySha1(PdfFile3 pdfFile, String sha1) {
        int i = 0;
        int i2 = 0;
        while (true) {
            if (i2 >= allItems.size()) {
                break;
            }
            PdfFile3 pdf = (PdfFile3) allItems.get(i2);
            if (pdf != null && pdf.getSha1() != null && pdf.getSha1().equals(sha1)) {
                allItems.set(i2, pdfFile);
                break;
            }
            ++i2;
        }
        while (true) {
            if (i >= displayItems.size()) {
                return;
            }
            Object item = displayItems.get(i);
            if (item instanceof PdfFile3) {
                PdfFile3 pdf = (PdfFile3) item;
                if (pdf.getSha1() != null) {
                    if (pdf.getSha1().equals(sha1)) {
                        displayItems.set(i, pdfFile);
                        notifyItemChanged(i);
                        return;
                    }
                }
            }
            i++;
        }
    }

    public final void notifyFileChanged(String path) {
        for (Object item : displayItems) {
            if (item instanceof PdfFile3) {
                PdfFile3 pdf = (PdfFile3) item;
                if (pdf.getPath().equals(path)) {
                    notifyItemChanged(displayItems.indexOf(pdf));
                    return;
                }
            }
        }
    }

    public final void notifyReadProgress(String pdfUrl) {
        for (int i = 0; i < displayItems.size(); i++) {
            Object item = displayItems.get(i);
            if (item instanceof PdfFile3 && ((PdfFile3) item).getPath().equals(pdfUrl)) {
                notifyItemChanged(i, "UPDATE_PROGRESS_READ");
                return;
            }
        }
    }
}
