package app.filepicker;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The file picker's entry filter ("arg_filter"): accepts a file only when every filter in the list
 * accepts it; an empty list accepts everything.
 */
public final class CompositeFilter implements FileFilter, Serializable {
    /**
     * The list must not be null, because accept iterates over it directly.
     */
    public final ArrayList<FileFilter> filters;

    public CompositeFilter(ArrayList<FileFilter> filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(File file) {
        // Stops at the first filter that rejects, so later filters are not asked.
        for (FileFilter filter : filters) {
            if (!filter.accept(file)) {
                return false;
            }
        }
        return true;
    }
}
