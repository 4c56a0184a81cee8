package app.tasks;

import java.io.File;
import java.io.FileFilter;

/**
 * Lets through directories (so a scan can walk into them) and files whose name ends with one of
 * the extensions, in any letter case.
 */
public final class ExtensionFileFilter implements FileFilter {
    public final String[] extensions;

    /**
     * Only the file name is lowercased, so extensions must be given in lowercase: ".PDF" would
     * never match.
     */
    public ExtensionFileFilter(String[] extensions) {
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String extension : extensions) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
