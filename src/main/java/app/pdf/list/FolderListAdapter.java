/*
 * Groups the PdfLibrary's files into folders and shows them in a RecyclerView. The constructor
 * fills allFolders through addFile, starting with an "all" entry that collects every existing
 * file, then copies the list into folders and sorts that copy with SortComparator variant 1;
 * binding reads only folders. Each row shows the folder icon, its file count and its name, and a
 * tap goes through RowClickListener with dataStore.
 */
package app.pdf.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppHelper;
import app.core.PdfLibrary;
import app.tasks.FolderSearchState;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.model.PdfFolder;

public final class FolderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AppHelper dataStore;
    public FolderSearchState selection = null;
    public int sortMode;
    public ArrayList<PdfFolder> allFolders = new ArrayList<>();

    public ArrayList<PdfFolder> folders = new ArrayList<>();

    public FolderListAdapter(Context context, int sortMode, AppHelper dataStore) {
        this.dataStore = dataStore;
        this.sortMode = sortMode;
        // Must stay at index 0: addFile adds every file to allFolders.get(0).
        allFolders.add(new PdfFolder(context.getString(R.string.all_files), "all"));
        ArrayList allFiles = PdfLibrary.getInstance().allFiles;
        for (Object file : allFiles) {
            addFile((PdfFile3) file);
        }
        // Sorting a copy keeps allFolders in insertion order, which the index-0 rule in addFile
        // needs; folders is a snapshot, so later addFile calls change only allFolders.
        folders = new ArrayList<>(allFolders);
        Collections.sort(folders, new SortComparator(1, this));
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return folders.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder viewHolder = (FolderViewHolder) holder;
        PdfFolder folder = (PdfFolder) folders.get(position);
        viewHolder.iconImage.setImageDrawable(ResourcesCompat.getDrawable(viewHolder.iconImage.getResources(), R.drawable.ic_folder, viewHolder.iconImage.getContext().getTheme()));
        viewHolder.subtitleText.setText(viewHolder.subtitleText.getContext().getString(R.string.pdf_folder_count, folder.getChildren().size()));
        String dirName = folder.getDirName();
        viewHolder.titleText.setText(dirName);
        viewHolder.titleText.setSelected(true);
        // Variant 4 of RowClickListener opens the folder.
        RowClickListener actionListener = new RowClickListener(dataStore, 4, folder);
        viewHolder.container.setOnClickListener(actionListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pdf_item_folder, viewGroup, false);
        return new FolderViewHolder(v);
    }

    public final void addFile(final PdfFile3 file) {
        // Files whose path no longer exists are dropped entirely, even from the "all" folder.
        if (!new File(file.getPath()).exists()) {
            return;
        }

        ((PdfFolder) allFolders.get(0)).add(file);

        File file2;

        file2 = new File(file.getPath());

        // A file without an existing parent directory stays only in the "all" folder.
        if (file2.getParentFile() == null || !file2.getParentFile().exists()) return;

        File parentFile = file2.getParentFile();

        // Folders match on the absolute parent path, so same-named directories stay separate;
        // /sdcard/Download/a.pdf and /sdcard/Download/b.pdf give "all" with 2 files and one
        // Download folder with 2.
        for (Object folder : allFolders) {
            if (((PdfFolder) folder).getDirPath().equals(parentFile.getAbsolutePath())) {
                ((PdfFolder) folder).add(file);
                return;
            }
        }

        PdfFolder newFolder = new PdfFolder(parentFile.getName(), parentFile.getAbsolutePath());
        newFolder.add(file);

        allFolders.add(newFolder);
    }
}
