/*
 * Stand-in for io.github.obriza.androidfilepicker.ui.FilePickerActivity (the file picker library,
 * which no registry serves). It browses real folders with the picker's in-tree parts
 * (app.filepicker.ui.*, EmptyRecyclerView): a folder row opens the folder, a file row picks the
 * file, the buttons make a new folder, pick the current folder, list the storage roots or cancel.
 * Extras: arg_filter (FileFilter), arg_closeable, arg_current_path, arg_file_pick (files are listed
 * and can be picked; the current folder can always be picked); arg_add_dirs is not used here. The
 * chosen path comes back in "result_file_path" with RESULT_OK.
 */
package io.github.obriza.androidfilepicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

import app.dispatch.ActionListener;
import app.filepicker.ui.ActionClickListener;
import app.filepicker.ui.FileListAdapter;
import app.pdf.list.SortComparator;
import app.util.pair.StringPair;
import io.github.obriza.materialfilepicker.widget.EmptyRecyclerView;
import ru.quavilio.simplepdfreader.R;

public class FilePickerActivity extends AppCompatActivity {
    /** Read by the picker's listeners as a class-init marker; it has no meaning of its own. */
    public static int DEFAULT_CONST;

    public String currentPath;
    public String startPath;
    /** True while the storage roots are listed instead of a folder. */
    public boolean showingRoots;
    public FileListAdapter adapter;
    public FileFilter filter;
    public boolean filePick;
    public Toolbar toolbar;
    public EmptyRecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_picker_activity);
        Intent intent = getIntent();
        filter = (FileFilter) intent.getSerializableExtra("arg_filter");
        filePick = intent.getBooleanExtra("arg_file_pick", false);
        currentPath = intent.getStringExtra("arg_current_path");
        if (currentPath == null) {
            currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        startPath = currentPath;

        toolbar = findViewById(R.id.file_picker_toolbar);
        toolbar.setNavigationOnClickListener(new ActionClickListener(this, 3));
        list = findViewById(R.id.file_picker_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setEmptyView(findViewById(R.id.file_picker_empty));
        findViewById(R.id.file_picker_new_folder).setOnClickListener(new ActionClickListener(this, 0));
        findViewById(R.id.file_picker_select).setOnClickListener(new ActionClickListener(this, 1));
        View cancel = findViewById(R.id.file_picker_close);
        cancel.setOnClickListener(new ActionClickListener(this, 2));
        cancel.setVisibility(intent.getBooleanExtra("arg_closeable", true) ? View.VISIBLE : View.GONE);
        findViewById(R.id.file_picker_roots).setOnClickListener(new ActionClickListener(this, 4));

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        });
        updateTitle();
        loadFiles();
    }

    /** Shows the current folder's path, or the storage title while the roots are listed. */
    public void updateTitle() {
        toolbar.setTitle(showingRoots ? getString(R.string.file_picker_storage) : currentPath);
    }

    /**
     * Lists the storage roots, or the current folder: an "up" row first, then its folders and (when
     * files may be picked) its files that pass the filter, sorted by name.
     */
    public void loadFiles() {
        ArrayList<StringPair> items = new ArrayList<>();
        if (showingRoots) {
            String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
            items.add(new StringPair(primary, primary));
            File[] dirs = getExternalFilesDirs(null);
            // Entries after the first are the app folders on other volumes; their root is the part
            // before "/Android/".
            for (int i = 1; i < dirs.length; i++) {
                if (dirs[i] != null) {
                    String path = dirs[i].getAbsolutePath();
                    int cut = path.indexOf("/Android/");
                    if (cut > 0) {
                        path = path.substring(0, cut);
                    }
                    items.add(new StringPair(path, path));
                }
            }
        } else {
            File dir = new File(currentPath);
            File[] files = dir.listFiles(filter);
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory() || filePick) {
                        items.add(new StringPair(file.getName(), file.getAbsolutePath()));
                    }
                }
            }
            Collections.sort(items, new SortComparator(2, this));
            File parent = dir.getParentFile();
            if (parent != null) {
                items.add(0, new StringPair(getString(R.string.text_up), parent.getAbsolutePath()));
            }
        }
        adapter = new FileListAdapter(items, showingRoots);
        adapter.listener = new ActionListener(0, this);
        list.setAdapter(adapter);
    }

    /** A folder is opened; a file is returned as the result. */
    public void openEntry(File file) {
        if (file.isDirectory()) {
            showingRoots = false;
            currentPath = file.getAbsolutePath();
            updateTitle();
            loadFiles();
        } else {
            Intent intent = new Intent();
            intent.putExtra("result_file_path", file.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /** Back leaves the roots list, then goes up to the starting folder, then cancels. */
    public void goBack() {
        File parent = new File(currentPath).getParentFile();
        if (showingRoots) {
            showingRoots = false;
        } else if (!currentPath.equals(startPath) && parent != null) {
            currentPath = parent.getAbsolutePath();
        } else {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        updateTitle();
        loadFiles();
    }
}
