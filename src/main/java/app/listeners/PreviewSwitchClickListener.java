/*
 * Applies a switch's state when the switch or its row is clicked, either to the preview preference
 * or to an activity option. Kinds 0 and 2 use the state the switch already shows, while 1 and any
 * other value flip it first. Kinds 0 and 1 store PREF_SHOW_PREVIEW and redraw the three list
 * adapters. Kind 2 and the rest pass the state to applyOption without saving it.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.materialswitch.MaterialSwitch;

import app.core.AppHelper;
import app.pdf.list.PdfSectionAdapter;
import ru.quavilio.simplepdfreader.activity.MainActivity;

public final class PreviewSwitchClickListener
implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final MaterialSwitch toggle;

    public PreviewSwitchClickListener(MainActivity mainActivity, MaterialSwitch materialSwitch, int n) {
        this.kind = n;
        this.activity = mainActivity;
        this.toggle = materialSwitch;
    }

    @Override
    public void onClick(View view) {
        boolean bl;
        int n;
        MaterialSwitch materialSwitch = this.toggle;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            default: {
                n = MainActivity.DEFAULT_CONST;
                bl = !materialSwitch.isChecked();
                materialSwitch.setChecked(bl);
                mainActivity.applyOption(bl);
                return;
            }
            case 2: {
                n = MainActivity.DEFAULT_CONST;
                bl = materialSwitch.isChecked();
                mainActivity.applyOption(bl);
                return;
            }
            case 1: {
                n = MainActivity.DEFAULT_CONST;
                bl = !materialSwitch.isChecked();
                materialSwitch.setChecked(bl);
                // Kinds 1 and 0 both leave the switch here to save and redraw below.
                break;
            }
            case 0: {
                n = MainActivity.DEFAULT_CONST;
                bl = materialSwitch.isChecked();
            }
        }
        AppHelper.getInstance().saveBoolean("PREF_SHOW_PREVIEW", bl);
        // All three lists are redrawn after the save, so their rows are rebound with the new
        // setting stored.
        PdfSectionAdapter pagerAdapter = mainActivity.pagerAdapter;
        pagerAdapter.documentAdapter.notifyDataSetChanged();
        pagerAdapter.recentAdapter.notifyDataSetChanged();
        pagerAdapter.favoriteAdapter.notifyDataSetChanged();
    }
}
