package app.filepicker;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;

/**
 * Leaves hidden files and folders out of the file picker's list.
 */
public final class HiddenFileFilter implements FileFilter, Serializable {
    @Override
    public boolean accept(File file) {
        // On Android, File.isHidden means the name starts with a dot.
        return !file.isHidden();
    }
}
