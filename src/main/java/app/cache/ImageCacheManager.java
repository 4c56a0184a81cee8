package app.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Holds the cover previews of the library rows, by file path, in a memory cache of an eighth of
 * the heap (sizes in KB).
 */
public final class ImageCacheManager {
    private static ImageCacheManager instance;

    public final LruCache<String, Bitmap> cache;

    private ImageCacheManager() {
        // For example, a 256 MB heap gives 262144 KB, so the cache holds up to 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cache = new LruCache<String, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in KB to match maxSize. A bitmap under 1 KB counts as 0.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }
}
