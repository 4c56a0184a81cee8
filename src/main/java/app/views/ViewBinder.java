package app.views;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

/**
 * View lookup for inflated layouts, and the selected-text actions (copy, web query, share).
 */
public final class ViewBinder {

    /** Finds the first direct or nested child of root with the id; null when there is none. */
    public static View findChildViewById(View root, int id) {
        // The root itself is never matched, only its descendants; a plain View has none.
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            // findViewById also checks the child itself, so the first match in child order wins.
            View child = group.getChildAt(i).findViewById(id);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /** Opens baseUrl followed by the encoded text in a browser. */
    public static void openWebQuery(Context context, String baseUrl, String text) {
        // Only the text is encoded, so baseUrl must end where the query goes; "a b" becomes
        // "a%20b".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + Uri.encode(text)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // With no handler the share is only logged; the caller sees nothing.
            context.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
