/*
 * Shows the JPEG quality panel when the JPEG option is checked, hides it for PNG, and leaves it
 * unchanged for any other id. Action 1 of DialogActionListener reads the seek bar only when PNG
 * isn't checked.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import ru.quavilio.simplepdfreader.R;

public final class RadioVisibilityListener implements RadioGroup.OnCheckedChangeListener {

   public final LinearLayout panel;
   public RadioVisibilityListener(LinearLayout panel) {
      this.panel = panel;
   }

   @Override public final void onCheckedChanged(RadioGroup group, int checkedId) {
      if (checkedId == R.id.choiceJpg) {
         this.panel.setVisibility(View.VISIBLE);
      } else if (checkedId == R.id.choicePng) {
         this.panel.setVisibility(View.GONE);
      }
   }
}
