package app.filepicker.ui;

import android.widget.LinearLayout;

import com.google.android.gms.internal.ads.Pd;

import app.recycler.ViewHolder;

/**
 * View holder for one file-picker row, keeping the binding whose field b is the row's root layout.
 */
public final class FileItemHolder extends ViewHolder {
    public final Pd binding;

    public FileItemHolder(Pd pd) {
        super((LinearLayout) pd.b);
        this.binding = pd;
    }
}
