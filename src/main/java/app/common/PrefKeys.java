package app.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Base of the record-like value classes, and the app's small toast and string helpers.
 */
public abstract class PrefKeys {

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showMessage(Context context, int resId, int duration) {
        // Only another name for showToast with a resource id.
        showToast(context, resId, duration);
    }

    public static String concat(String first, String second) {
        // A null argument is appended as the text "null".
        return first + second;
    }
}
