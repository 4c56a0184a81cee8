package app.filepicker.ui;

import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * The views of one file-picker row (layout file_picker_item): the root, the icon, the type label and
 * the entry name.
 */
public final class FileItemBinding {
    public final LinearLayout root;
    public final AppCompatImageView icon;
    public final AppCompatTextView typeText;
    public final AppCompatTextView nameText;

    /**
     * Nothing is looked up or checked here. The four views are kept exactly as the caller passes
     * them, and any may be null.
     */
    public FileItemBinding(LinearLayout root, AppCompatImageView icon, AppCompatTextView typeText, AppCompatTextView nameText) {
        this.root = root;
        this.icon = icon;
        this.typeText = typeText;
        this.nameText = nameText;
    }
}
