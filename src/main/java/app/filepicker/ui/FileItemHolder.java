package app.filepicker.ui;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * View holder for one file-picker row, keeping the binding of the row's views.
 */
public final class FileItemHolder extends ViewHolder {
    public final FileItemBinding binding;

    public FileItemHolder(FileItemBinding binding) {
        super(binding.root);
        this.binding = binding;
    }
}
