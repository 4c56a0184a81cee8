/*
 * Shows the app's custom dialogs one at a time from a lazily created shared instance, tracking the
 * open one in currentDialog. Each show method first dismisses whatever is open, inflates its own
 * layout into an AlertDialog.Builder, hooks the buttons to listener objects that are handed this
 * manager, and ends with show(builder), which creates, shows and records the dialog. Because
 * currentDialog is the only dialog state, opening any of these dialogs closes the previous one,
 * and dismiss() leaves the field null so repeated calls do nothing.
 */
package app.core;

import app.listeners.ActivityActions;

import app.pdf.list.IndexedClickListener;

import app.views.ViewBinder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.Bookmark2;
import ru.quavilio.simplepdfreader.model.Quote2;

public final class DialogManager {
    public static volatile DialogManager instance;

    public ActivityActions presenter = null;

    /**
     * Same double-checked locking as AppHelper: one volatile read, then a recheck under the class
     * lock before constructing.
     */
    public static DialogManager getInstance() {
        DialogManager result = instance;
        if (result == null) {
            synchronized (DialogManager.class) {
                result = instance;
                if (result == null) {
                    instance = result = new DialogManager();
                }
            }
        }
        return result;
    }

    public AlertDialog currentDialog = null;

    public final void dismiss() {
        if(currentDialog == null)
            return;

        // An IllegalArgumentException while dismissing is ignored so that currentDialog is still
        // cleared below; a dialog that is no longer showing is simply dropped.
        try {
            if(currentDialog.isShowing())
                currentDialog.dismiss();
        } catch(IllegalArgumentException e) {

        }

        currentDialog = null;
    }

    /**
     * Overwrites currentDialog without dismissing the old one, which is why every caller calls
     * dismiss() first.
     */
    public final void show(AlertDialog.Builder builder) {
        currentDialog = builder.create();
        try {
            currentDialog.show();

            Window window = currentDialog.getWindow();
            if(window != null) {
                // The transparent background is set after show(), once the window exists, so only
                // the inflated layout's own background is visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } catch (WindowManager.BadTokenException e) {
            dismiss();
        }
    }

    public final void showInputDialog(final MainActivity activity) {
        // A finishing activity cannot host a new dialog, so nothing is dismissed or shown.
        if(activity.isFinishing())
            return;

        dismiss();

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable: back presses and outside taps leave this dialog open.
        builder.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_input, null, false);
        builder.setView(dialogView);

        TextView cancelBtn = dialogView.findViewById(R.id.cancelBtn);
        TextView saveBtn = dialogView.findViewById(R.id.saveBtn);
        final EditText edtInput = dialogView.findViewById(R.id.edtInput);
        // Save is given the EditText itself, so the listener reads the text at click time rather
        // than the empty text present now.
        saveBtn.setOnClickListener(new InputConfirmListener(this, edtInput, 1));
        cancelBtn.setOnClickListener(new MenuActionListener(this, 8));

        show(builder);
    }

    /**
     * All three int arguments are resource ids; context must be an Activity, because it is cast
     * below to reach its window.
     */
    public final void showInfoDialog(Context context, int iconRes, int textRes, int titleRes) {
        dismiss();

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_info, null, false);

        // id of the first view that is missing from the layout
        int missingId = R.id.imageView;
        // Each lookup runs only if the previous view was found, and missingId advances in step, so
        // a layout lacking tvTitle fails with that id's name in the exception.
        AppCompatImageView iv = (AppCompatImageView) ViewBinder.findChildViewById(dialogView, R.id.imageView);
        if(iv != null) {
            missingId = R.id.saveBtn;
            TextView okBtn = (TextView) ViewBinder.findChildViewById(dialogView, R.id.saveBtn);
            if(okBtn != null) {
                missingId = R.id.tvTitle;
                TextView tvTitle = (TextView) ViewBinder.findChildViewById(dialogView, R.id.tvTitle);
                if(tvTitle != null) {
                    missingId = R.id.tvText;
                    TextView tvText = (TextView) ViewBinder.findChildViewById(dialogView, R.id.tvText);
                    if(tvText != null) {
                        // The root view is cast to LinearLayout, so dialog_info must have a
                        // LinearLayout root.
                        LinearLayout layout = (LinearLayout) dialogView;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(layout);

                        tvTitle.setText(titleRes);
                        tvText.setText(textRes);
                        iv.setImageResource(iconRes);
                        okBtn.setOnClickListener(new MenuActionListener(this, 2));

                        // Sizing happens only after show(builder), once currentDialog exists and
                        // has a window.
                        show(builder);

                        Rect displayRectangle = new Rect();
                        Window window = ((Activity)context).getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                        double dialogWidth;
                        // Width is a share of the visible display frame: a frame 1080 px wide
                        // gives 864 px in portrait, and a 2000 px frame gives 1200 px in
                        // landscape.
                        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                            dialogWidth = 0.8 * displayRectangle.width();
                        else
                            dialogWidth = 0.6 * displayRectangle.width();

                        // A dialog that failed to show was dismissed, and there is nothing to size.
                        Window dialogWindow = currentDialog == null ? null : currentDialog.getWindow();
                        if(dialogWindow != null) {
                            // The int cast truncates the computed width, so 863.9 becomes 863; the
                            // height stays wrap-content.
                            dialogWindow.setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialogWindow.setGravity(Gravity.CENTER);
                        }
                        return;
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the message carries the full resource name of
        // missingId.
        String resourceName = dialogView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Both launchers and the activity go to the yes button's listener; the cancel button's
     * listener gets only this manager.
     */
    public final void showConfirmDialog(Activity activity, ActivityResultLauncher yesListener, ActivityResultLauncher noListener) {
        if(activity.isFinishing())
            return;

        dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_confirm, null, false);
        builder.setView(dialogView);

        TextView cancelBtn = dialogView.findViewById(R.id.cancelBtn);
        TextView yesBtn = dialogView.findViewById(R.id.saveBtn);
        yesBtn.setOnClickListener(new DialogActionListener(this, activity, yesListener, noListener, 0));
        cancelBtn.setOnClickListener(new MenuActionListener(this, 5));

        show(builder);
    }

    /**
     * Unlike showInputDialog and showConfirmDialog there is no finishing check here, so a context
     * whose window is gone ends in show()'s BadTokenException path.
     */
    public final void showNewNoteDialog(Context context) {
        dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_new_note, null, false);
        builder.setView(dialogView);

        final EditText edtNote = dialogView.findViewById(R.id.edtNoteNew);
        TextView cancelBtn = dialogView.findViewById(R.id.cancelBtn);
        TextView saveBtn = dialogView.findViewById(R.id.saveBtn);
        cancelBtn.setOnClickListener(new MenuActionListener(this, 1));
        saveBtn.setOnClickListener(new InputConfirmListener(this, edtNote, 0));

        show(builder);
    }

    public final void showEditQuote(Context context, final Quote2.QuoteData quote) {
        dismiss();

        // The id is read once here and passed to the save listener along with the EditText, which
        // is read when save is clicked.
        int quoteId = quote.getId();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_edit_quote, null, false);
        builder.setView(dialogView);

        final EditText edtNote = dialogView.findViewById(R.id.edtNote);
        TextView cancelBtn = dialogView.findViewById(R.id.cancelBtn);
        TextView saveBtn = dialogView.findViewById(R.id.saveBtn);
        // The field is prefilled with the quote's current note.
        edtNote.setText(quote.getNote());
        cancelBtn.setOnClickListener(new MenuActionListener(this, 3));
        saveBtn.setOnClickListener(new NoteEditListener(this, edtNote, quoteId, 0));

        show(builder);
    }

    public final void showEditBookmark(Context context, final Bookmark2.BookmarkData bookmark) {
        dismiss();

        final int bookmarkId = bookmark.getId();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_edit_bookmark, null, false);
        builder.setView(dialogView);

        EditText edtNote = dialogView.findViewById(R.id.edtBookmark);
        TextView cancelBtn = dialogView.findViewById(R.id.cancelBtn);
        TextView saveBtn = dialogView.findViewById(R.id.saveBtn);
        // Cancel uses IndexedClickListener with the bookmark id rather than a MenuActionListener,
        // and save passes type 1 where the quote editor passes 0.
        cancelBtn.setOnClickListener(new IndexedClickListener(bookmarkId, 1, this));
        saveBtn.setOnClickListener(new NoteEditListener(this, edtNote, bookmarkId, 1));

        edtNote.setText(bookmark.getBookmarkName());
        show(builder);
    }
}
