package ru.quavilio.simplepdfreader.databinding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of one file tab page (layout files_page): its list, the progress view and the
 * placeholder with its icon and text.
 */
public final class FolderBinding {
    /**
     * The fields are public and not final. Whoever inflates files_page assigns them, and each
     * stays null until then.
     */
    public FrameLayout root;
    public LinearLayout placeholderLayout;
    public AppCompatImageView placeholderIcon;
    public RecyclerView recyclerView;
    public LinearLayout progressLayout;
    public AppCompatTextView placeholderText;
}
