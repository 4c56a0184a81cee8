/*
 * Starts a file-picker activity from a MainActivity for a result. Callers set activity,
 * requestCode and, if wanted, currentPath and the flags before calling launchFilePicker. That
 * method checks the two required fields, builds the filter list, packs every setting into intent
 * extras and starts the activity with the request code.
 */
package app.filepicker;

import android.content.Intent;

import io.github.obriza.androidfilepicker.ui.FilePickerActivity;

import java.util.ArrayList;

import ru.quavilio.simplepdfreader.activity.MainActivity;

public final class FilePickerLauncher {
    // The same fields hold different values depending on which feature uses this object.
    public Object closeable;
    public Object requestCode, activity;
    public Object hideFilter;
    public Object currentPath;
    public boolean registered;

    /**
     * Defaults: hidden files are filtered out, the picker can be closed, and arg_file_pick is
     * false.
     */
    public FilePickerLauncher() {
        hideFilter = Boolean.FALSE;
        closeable = Boolean.TRUE;
        registered = false;
    }

    /**
     * Leaves every field at its Java default, null or false, so activity and requestCode must be
     * set before launching.
     */
    public FilePickerLauncher(int i) {}

    public void launchFilePicker() {
        if ((MainActivity) activity == null) {
            throw new RuntimeException("You must pass Activity/Fragment by calling withActivity/withFragment/withSupportFragment method");
        } else if ((Integer) requestCode == null) {
            throw new RuntimeException("You must pass request code by calling withRequestCode method");
        } else {
            ArrayList filters = new ArrayList<>();
            // Only when hideFilter is false is a HiddenFileFilter added; otherwise the composite
            // filter wraps an empty list.
            if (!(Boolean) hideFilter) {
                filters.add(new HiddenFileFilter());
            }

            CompositeFilter receiver = new CompositeFilter(filters);

            Intent intent = new Intent((MainActivity) activity, FilePickerActivity.class);
            intent.putExtra("arg_filter", receiver);
            intent.putExtra("arg_closeable", (Boolean) closeable);
            String path = (String) currentPath;
            // The start path extra is sent only when a path was given.
            if (path != null) {
                intent.putExtra("arg_current_path", path);
            }

            intent.putExtra("arg_file_pick", registered);
            intent.putExtra("arg_add_dirs", false);
            androidx.activity.ComponentActivity host = (MainActivity) activity;
            if (host != null) {
                host.startActivityForResult(intent, ((Integer) requestCode).intValue());
            }
        }
    }
}
