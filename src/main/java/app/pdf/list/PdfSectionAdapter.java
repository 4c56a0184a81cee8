/*
 * Drives a RecyclerView of four section pages, each holding a nested list: type 0 holds all
 * library files, 1 recent files, 2 bookmarked files and 3 folders. The constructor fills sections
 * with 0 to 3 in order, so a page's position equals its type. Most methods therefore pass a type
 * straight to notifyItemChanged as the position, usually with the CHECK_PLACEHOLDER payload. Add,
 * remove, replace, sort and search calls go to the matching nested adapter first, and the page is
 * re-notified afterwards. Non-empty searches on documents and folders run as tasks on
 * App.fileStore, while an empty query restores the full list at once.
 */
package app.pdf.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.core.AppHelper;
import app.core.PdfLibrary;
import app.listeners.LibraryEventListener;
import app.tasks.FilterTask;
import app.tasks.FolderSearchTask;
import app.views.ViewBinder;
import app.listeners.FileListListener;
import ru.quavilio.simplepdfreader.databinding.FolderBinding;
import app.tasks.TaskExecutor;
import app.tasks.FolderSearchState;

import ru.quavilio.simplepdfreader.App;
import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.model.PdfFolder;

public final class PdfSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Section types in display order; position n holds type n, which is what lets callers use a type
   * as a position.
   */
  public final IntList sections = new IntList();
  public final PdfListAdapter recentAdapter;
  public final PdfListAdapter favoriteAdapter;
  public final PdfListAdapter documentAdapter;
  public final FolderListAdapter folderAdapter;
  /** The last query of each section, by section type. */
  public final String[] queries = {"", "", "", ""};
  public LibraryEventListener listener;

  /**
   * Seeds each file adapter from the matching PdfLibrary list. PREF_FILES_TYPE is read once here
   * (default true), and the same value goes to all three file adapters. The folder adapter gets an
   * AppHelper that wraps this adapter.
   */
  public PdfSectionAdapter(
      @NonNull Context context,
      int documentAdapterSortOrder,
      int favoriteAdapterSortOrder,
      int folderAdapterSortOrder,
      @NonNull LibraryEventListener listener) {
    sections.add(0);
    sections.add(1);
    sections.add(2);
    sections.add(3);

    this.listener = listener;

    AppHelper pref = AppHelper.getInstance();
    boolean isList = ((SharedPreferences) pref.wrapped).getBoolean("PREF_FILES_TYPE", true);
    folderAdapter = new FolderListAdapter(context, folderAdapterSortOrder, new AppHelper(this));

    FileListListener fileListener = new FileListListener(this);
    documentAdapter =
        new PdfListAdapter(context, 0, isList, documentAdapterSortOrder, fileListener);
    documentAdapter.setItems(PdfLibrary.getInstance().allFiles);

    // The recent adapter takes no view mode or sort order argument, unlike the other two.
    recentAdapter = new PdfListAdapter(context, isList, fileListener);
    recentAdapter.setItems(PdfLibrary.getInstance().recentFiles);

    favoriteAdapter =
        new PdfListAdapter(
            context,
            2,
            isList,
            favoriteAdapterSortOrder,
            fileListener);
    favoriteAdapter.setItems(PdfLibrary.getInstance().bookmarkFiles);
  }

  /**
   * Inflates one section page and checks its required children one after another. Before each
   * lookup, id is set to the ID being looked up, so the exception names the first child that was
   * not found.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(2131492942, parent, false);
    int id = 2131296549;
    LinearLayout headerLayout = (LinearLayout) ViewBinder.findChildViewById(view, 2131296549);
    if (headerLayout != null) {
      id = 2131296638;
      AppCompatImageView iconView =
          (AppCompatImageView) ViewBinder.findChildViewById(view, 2131296638);
      if (iconView != null) {
        id = 2131296917;
        RecyclerView recyclerView = (RecyclerView) ViewBinder.findChildViewById(view, 2131296917);
        if (recyclerView != null) {
          id = 2131297024;
          LinearLayout emptyLayout = (LinearLayout) ViewBinder.findChildViewById(view, 2131297024);
          if (emptyLayout != null) {
            id = 2131297106;
            AppCompatTextView titleView =
                (AppCompatTextView) ViewBinder.findChildViewById(view, 2131297106);
            if (titleView != null) {
              id = 2131297150;
              // This last child is only checked for presence and is not stored in the binding.
              if ((AppCompatTextView) ViewBinder.findChildViewById(view, 2131297150) != null) {
                FrameLayout root = (FrameLayout) view;
                FolderBinding binding = new FolderBinding();
                binding.root = root;
                binding.placeholderLayout = headerLayout;
                binding.placeholderIcon = iconView;
                binding.recyclerView = recyclerView;
                binding.progressLayout = emptyLayout;
                binding.placeholderText = titleView;
                return new SectionPageHolder(binding);
              }
            }
          }
        }
      }
    }
    String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
    throw new NullPointerException(message);
  }

  /**
   * Picks the nested adapter from the type at this position, with any type above 2 getting the
   * folder adapter, and passes null as the payloads.
   */
  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    SectionPageHolder sectionHolder = (SectionPageHolder) holder;
    int type = (Integer) sections.get(position);
    switch (type) {
      case 0:
        {
          sectionHolder.bind(type, documentAdapter, null);
          return;
        }
      case 1:
        {
          sectionHolder.bind(type, recentAdapter, null);
          return;
        }
      case 2:
        {
          sectionHolder.bind(type, favoriteAdapter, null);
          return;
        }
      default:
        {
          sectionHolder.bind(type, folderAdapter, null);
        }
    }
  }

  /**
   * RecyclerView calls this three-argument form for every bind. Payloads such as CHECK_PLACEHOLDER
   * arrive here, or an empty list when none apply, and are handed to the holder unchanged.
   */
  @Override
  public void onBindViewHolder(
      @NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
    SectionPageHolder sectionHolder = (SectionPageHolder) holder;
    int type = (Integer) sections.get(position);
    switch (type) {
      case 0:
        {
          sectionHolder.bind(type, documentAdapter, payloads);
          break;
        }
      case 1:
        {
          sectionHolder.bind(type, recentAdapter, payloads);
          break;
        }
      case 2:
        {
          sectionHolder.bind(type, favoriteAdapter, payloads);
          break;
        }
      default:
        {
          sectionHolder.bind(type, folderAdapter, payloads);
        }
    }
  }

  @Override
  public int getItemCount() {
    return sections.size();
  }

  @Override
  public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
    SectionPageHolder sectionHolder = (SectionPageHolder) holder;
    // Rows all have view type 0, so every recycled section drops its nested adapter; the next
    // full bind sets it again.
    if (sectionHolder.getItemViewType() == 0) {
      ((RecyclerView) sectionHolder.binding.recyclerView).setAdapter(null);
    }
  }

  /**
   * Replaces the items of file section 0, 1 or 2. Type 3 has no case, so for it only the page
   * notification happens.
   */
  public void setSectionList(@NonNull ArrayList files, int viewType) {
    switch (viewType) {
      case 0:
        {
          documentAdapter.setItems(files);
          break;
        }
      case 1:
        {
          recentAdapter.setItems(files);
          break;
        }
      case 2:
        {
          favoriteAdapter.setItems(files);
          break;
        }
    }
    notifyItemChanged(viewType, "CHECK_PLACEHOLDER");
  }

  /**
   * Inserts a new file into the document section. The position is looked up only after sorting, so
   * the insert notification matches the sorted order. Outside view modes 1 and 2 it is notified
   * only if indexOf finds the file after addRatingIfNeeded.
   */
  public void addFile(@NonNull PdfFile3 file) {
    PdfListAdapter adapter = documentAdapter;
    ArrayList allFiles = adapter.allItems;
    ArrayList files = adapter.displayItems;
    int type = adapter.viewMode;
    if (type != 2 && type != 1) {
      // allItems gets the file as well as displayItems, so a later empty search, which refills
      // displayItems from allItems, still includes it.
      allFiles.add(file);
      files.add(file);
      adapter.sortItems();
      adapter.addRatingIfNeeded();
      int index = files.indexOf(file);
      if (index != -1) {
        adapter.notifyItemInserted(index);
      }
    } else {
      allFiles.add(file);
      files.add(file);
      adapter.sortItems();
      adapter.notifyItemInserted(files.indexOf(file));
    }
    notifyItemChanged(0, "CHECK_PLACEHOLDER");
  }

  public void sortSection(int sortOrder, int viewType) {
    switch (viewType) {
      case 0:
        {
          documentAdapter.setSortOrder(sortOrder);
          break;
        }
      case 1:
        {
          recentAdapter.setSortOrder(sortOrder);
          break;
        }
      case 2:
        {
          favoriteAdapter.setSortOrder(sortOrder);
          break;
        }
      case 3:
        {
          // sortMode must be set before sorting, because SortComparator kind 1 reads it on every
          // comparison. Only the shown folders are re-sorted; allFolders keeps its order.
          FolderListAdapter adapter = folderAdapter;
          adapter.sortMode = sortOrder;
          Collections.sort(adapter.folders, new SortComparator(1, adapter));
          adapter.notifyDataSetChanged();
          break;
        }
    }
  }

  public void refreshSection(int viewType) {
    notifyItemChanged(viewType, "CHECK_PLACEHOLDER");
  }

  public void refreshAll() {
    Iterator iterator = sections.iterator();
    while (iterator.hasNext()) {
      notifyItemChanged((Integer) iterator.next(), "CHECK_PLACEHOLDER");
    }
  }

  /**
   * Counts displayed items, not allItems, so the result reflects the current filter. Any page
   * other than 1 to 3 counts the document section.
   */
  public int getSectionSize(int page) {
    switch (page) {
      case 1:
        return recentAdapter.displayItems.size();
      case 2:
        return favoriteAdapter.displayItems.size();
      case 3:
        return folderAdapter.folders.size();
      default:
        return documentAdapter.displayItems.size();
    }
  }

  /**
   * Drops the file from all three file adapters, then from the children of each folder in both
   * folder lists.
   */
  public void removeFile(@NonNull PdfFile3 file) {
    documentAdapter.removeFile(file);
    recentAdapter.removeFile(file);
    favoriteAdapter.removeFile(file);
    FolderListAdapter adapter = folderAdapter;
    // The first folder is kept even when it becomes empty.
    Iterator iterator = adapter.allFolders.iterator();
    while (iterator.hasNext()) {
      PdfFolder folder = (PdfFolder) iterator.next();
      List<PdfFile3> children = folder.getChildren();
      children.remove(file);
      if (adapter.allFolders.indexOf(folder) != 0 && children.isEmpty()) {
        iterator.remove();
      }
    }
    // After an empty folder search, folders holds the same folder objects as allFolders. In that
    // case the file is already gone from their children, but the emptiness check and notifications
    // here still run.
    Iterator shownIterator = adapter.folders.iterator();
    while (shownIterator.hasNext()) {
      PdfFolder folder = (PdfFolder) shownIterator.next();
      List<PdfFile3> children = folder.getChildren();
      children.remove(file);
      // index is read before removal, so notifyItemRemoved gets the old position. Example: with
      // folders [all, A{f}, B{f,g}], removing f empties A, which is removed and notified at 1. B
      // then sits at 1 with children {g} and is notified changed at 1.
      int index = adapter.folders.indexOf(folder);
      if (index != 0 && children.isEmpty()) {
        shownIterator.remove();
        adapter.notifyItemRemoved(index);
        continue;
      }
      adapter.notifyItemChanged(index);
    }
    refreshAll();
  }

  /**
   * Stores the query for the section, then filters documents (type 0) or folders (type 3); for
   * types 1 and 2 only the stored query changes.
   */
  public void search(int viewType, @NonNull String query) {
    // Repeated identical queries on a section are ignored.
    if (queries[viewType].equals(query)) {
      return;
    }
    // Each entry starts as "", so an empty query on a section that was never searched returns at
    // the check above.
    queries[viewType] = query;
    if (viewType == 3) {
      FolderListAdapter adapter = folderAdapter;
      // An empty query rebuilds folders from allFolders and re-sorts them with the current
      // sortMode, undoing any earlier filter, and position 3 is then notified with
      // SEARCH_COMPLETED.
      if (TextUtils.isEmpty(query)) {
        (adapter.folders = new ArrayList<>()).addAll(adapter.allFolders);
        Collections.sort(adapter.folders, new SortComparator(1, adapter));
        adapter.notifyDataSetChanged();
        ((PdfSectionAdapter) adapter.dataStore.wrapped).notifyItemChanged(3, "SEARCH_COMPLETED");
      } else {
        // Any earlier task has its adapter reference cleared before the new task takes its place
        // in selection. The new task filters a copy of allFolders, so later edits to that list do
        // not change what it sees.
        FolderSearchState previous = adapter.selection;
        if (previous != null) {
          previous.adapter = null;
        }
        TaskExecutor executor = App.fileStore;
        FolderSearchState task = new FolderSearchState(executor, App.workerPool, 2);
        adapter.selection = task;
        task.adapter = adapter;
        task.items = new ArrayList<>(adapter.allFolders);
        task.query = query;
        executor.execute(new FolderSearchTask(task, 0));
      }
    } else if (viewType == 0) {
      PdfListAdapter adapter = documentAdapter;
      boolean empty = TextUtils.isEmpty(query);
      ArrayList allFiles = adapter.allItems;
      if (empty) {
        // An empty query refills displayItems from allItems and re-sorts them, undoing any earlier
        // filter.
        ArrayList files = adapter.displayItems;
        files.clear();
        files.addAll(allFiles);
        adapter.sortItems();
        adapter.addRatingIfNeeded();
        adapter.notifyDataSetChanged();
        // The unfiltered list is complete at once, so the section gets the search-completed
        // notice (onItemRemoved), as FilterTask sends when its filtering ends.
        adapter.listener.onItemRemoved(adapter.viewMode);
      } else {
        // As for folders, the older task is detached and the new one filters a copy of allItems.
        FolderSearchState previous = adapter.selection;
        if (previous != null) {
          previous.adapter = null;
        }
        TaskExecutor executor = App.fileStore;
        FolderSearchState task = new FolderSearchState(executor, App.workerPool, 3);
        adapter.selection = task;
        task.adapter = adapter;
        task.items = new ArrayList<>(allFiles);
        task.query = query;
        executor.execute(new FilterTask(task, 0));
      }
    }
  }

  /**
   * Re-notifies the row for path in file section 0, 1 or 2; type 3 is not handled here.
   */
  public void markSelected(int viewType, @NonNull String path) {
    switch (viewType) {
      case 0:
        {
          documentAdapter.notifyFileChanged(path);
          break;
        }
      case 1:
        {
          recentAdapter.notifyFileChanged(path);
          break;
        }
      case 2:
        {
          favoriteAdapter.notifyFileChanged(path);
        }
    }
  }

  /**
   * Swaps in file wherever a child's SHA-1 equals filePath; children without a SHA-1 are skipped
   * and only the first match in each folder is replaced. This runs over allFolders, then the shown
   * folders, then the three file adapters.
   */
  public void replaceFile(@NonNull PdfFile3 file, @NonNull String filePath) {
    FolderListAdapter adapter = folderAdapter;
    Iterator iterator = adapter.allFolders.iterator();
    while (iterator.hasNext()) {
      List<PdfFile3> children = ((PdfFolder) iterator.next()).getChildren();
      for (int index = 0; index < children.size(); index++) {
        PdfFile3 child = children.get(index);
        if (child.getSha1() != null && child.getSha1().equals(filePath)) {
          children.set(index, file);
          break;
        }
      }
    }
    // Shown folders get their own pass, so each changed folder is notified at its current
    // position.
    for (PdfFolder folder : adapter.folders) {
      List<PdfFile3> children = folder.getChildren();
      for (int index = 0; index < children.size(); index++) {
        PdfFile3 child = children.get(index);
        if (child.getSha1() != null && child.getSha1().equals(filePath)) {
          children.set(index, file);
          adapter.notifyItemChanged(adapter.folders.indexOf(folder));
          break;
        }
      }
    }
    documentAdapter.replaceFileBySha1(file, filePath);
    recentAdapter.replaceFileBySha1(file, filePath);
    favoriteAdapter.replaceFileBySha1(file, filePath);
  }
}
