/*
 * Stores one of three boolean preferences from a switch when the switch or its row is clicked,
 * with kind choosing the key and whether the switch is flipped first. Kinds 0, 3 and 4 save the
 * state the switch already shows, while 1, 2 and any other value flip it and save the new state.
 * Kinds 0 and 1 write PREF_SAVE_LAST_OPEN, 2 and 3 write PREF_FILE_SCAN_AUTORUN, and 4 and the
 * rest write PREF_SCROLL_VOLUME.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.materialswitch.MaterialSwitch;

import app.core.AppHelper;
import ru.quavilio.simplepdfreader.activity.MainActivity;

public final class PrefSwitchClickListener
implements View.OnClickListener {
    public final int kind;
    public final MaterialSwitch toggle;

    public PrefSwitchClickListener(MaterialSwitch materialSwitch, int n) {
        this.kind = n;
        this.toggle = materialSwitch;
    }

    @Override
    public void onClick(View view) {
        boolean bl;
        int n;
        MaterialSwitch materialSwitch = this.toggle;
        switch (this.kind) {
            default: {
                n = MainActivity.DEFAULT_CONST;
                // For example, a switch showing off is turned on and true is stored.
                bl = !materialSwitch.isChecked();
                materialSwitch.setChecked(bl);
                AppHelper.getInstance().saveBoolean("PREF_SCROLL_VOLUME", bl);
                return;
            }
            case 4: {
                n = MainActivity.DEFAULT_CONST;
                bl = materialSwitch.isChecked();
                AppHelper.getInstance().saveBoolean("PREF_SCROLL_VOLUME", bl);
                return;
            }
            case 3: {
                n = MainActivity.DEFAULT_CONST;
                AppHelper.getInstance().saveBoolean("PREF_FILE_SCAN_AUTORUN", materialSwitch.isChecked());
                return;
            }
            case 2: {
                n = MainActivity.DEFAULT_CONST;
                materialSwitch.setChecked(!materialSwitch.isChecked());
                AppHelper.getInstance().saveBoolean("PREF_FILE_SCAN_AUTORUN", materialSwitch.isChecked());
                return;
            }
            case 1: {
                n = MainActivity.DEFAULT_CONST;
                bl = !materialSwitch.isChecked();
                materialSwitch.setChecked(bl);
                // Kind 1 breaks out and kind 0 falls out of the switch, both reaching the single
                // save below.
                break;
            }
            case 0: {
                n = MainActivity.DEFAULT_CONST;
                bl = materialSwitch.isChecked();
            }
        }
        AppHelper.getInstance().saveBoolean("PREF_SAVE_LAST_OPEN", bl);
    }
}
