/*
 * Binds a list of name/path pairs to picker rows, inflating each row from the item layout and
 * checking for its three child views. Each bind tests the path to label the row as a directory or
 * a file, then picks an icon. In the storage-root view the icon tells the primary external storage
 * apart from other volumes; elsewhere it shows a folder or a file. Row clicks go to a
 * RowClickListener built with code 7 and the adapter's listener field.
 */
package app.filepicker.ui;

import app.dispatch.ActionListener;
import app.pdf.list.RowClickListener;
import app.util.pair.StringPair;

import app.views.ViewBinder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.util.List;

import ru.quavilio.simplepdfreader.R;

import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class FileListAdapter extends Adapter {
    /**
     * Final, so one adapter shows either the roots or a directory, never both.
     */
    public final boolean atRoot;
    /**
     * Each entry is a StringPair: first is the shown name, second is the path that is tested and
     * compared.
     */
    public final List items;
    /**
     * Read at bind time, so rows bound before it is set keep the old value.
     */
    public ActionListener listener;

    public FileListAdapter(List<StringPair> items, boolean atRoot) {
        this.items = items;
        this.atRoot = atRoot;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        // 1: directory, 2: file
        int type;
        FileItemHolder fileItemHolder = (FileItemHolder) holder;
        StringPair stringPair = (StringPair) items.get(position);
        ActionListener actionListener = listener;
        View view = fileItemHolder.itemView;
        Context context = view.getContext();
        File file = new File(stringPair.second);
        // isDirectory is also false for a path that no longer exists, so such an entry is shown as
        // a file.
        if (file.isDirectory()) {
            type = 1;
        } else {
            type = 2;
        }
        int drawable;
        // Every entry at the roots gets a storage icon whatever its type. Only a path exactly
        // equal to the primary external storage directory gets the internal icon; any other volume
        // gets the SD icon.
        if (atRoot) {
            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (stringPair.second.equals(absolutePath)) {
                drawable = R.drawable.ic_file_picker_internal;
            } else {
                drawable = R.drawable.ic_file_picker_sd;
            }
        } else if ((type - 1) != 0) {
            drawable = R.drawable.ic_file_picker_file;
        } else {
            drawable = R.drawable.ic_file_picker_folder;
        }
        Drawable icon = ResourcesCompat.getDrawable(context.getResources(), drawable, context.getTheme());
        FileItemBinding binding = fileItemHolder.binding;
        binding.icon.setImageDrawable(icon);
        // The label defaults to directory and changes only for files, including at the roots.
        int typeLabel = R.string.file_picker_type_directory;
        if ((type - 1) != 0) {
            typeLabel = R.string.file_picker_type_file;
        }
        binding.typeText.setText(typeLabel);
        binding.nameText.setText(stringPair.first);
        // A new listener is set on every bind, so a recycled row reports its current holder.
        view.setOnClickListener(new RowClickListener(fileItemHolder, 7, actionListener));
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.file_picker_item, viewGroup, false);
        // missingId always holds the next view still to be found, so the exception names exactly
        // the first absent ID. For example, if the icon is found but the kind is missing, it names
        // the kind ID.
        int missingId = R.id.file_picker_item_icon;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBinder.findChildViewById(inflate, R.id.file_picker_item_icon);
        if (appCompatImageView != null) {
            missingId = R.id.file_picker_item_kind;
            AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBinder.findChildViewById(inflate, R.id.file_picker_item_kind);
            if (appCompatTextView != null) {
                missingId = R.id.file_picker_item_title;
                AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBinder.findChildViewById(inflate, R.id.file_picker_item_title);
                if (appCompatTextView2 != null) {
                    // The row root must be a LinearLayout for this cast.
                    return new FileItemHolder(new FileItemBinding((LinearLayout) inflate, appCompatImageView, appCompatTextView, appCompatTextView2));
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }
}
