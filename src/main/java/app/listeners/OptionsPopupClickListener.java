package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

import ru.quavilio.simplepdfreader.databinding.ListOptionsBinding;
import ru.quavilio.simplepdfreader.activity.MainActivity;

/**
 * The sort row of the list options popup: each tap moves the selected tab to the next sort mode
 * (0 name, 1 size, 2 date), shows it on the mode icons and sorts that tab's list.
 */
public final class OptionsPopupClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final ListOptionsBinding binding;
    public final PopupWindow popup;
    public final int kind;

    public OptionsPopupClickListener(MainActivity activity, ListOptionsBinding binding, PopupWindow popup, int kind) {
        this.activity = activity;
        this.binding = binding;
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        MainActivity mainActivity = this.activity;
        int tab = mainActivity.tabLayout.getSelectedTabPosition();
        // Tab 2 keeps the favourites mode, tab 3 the folders mode, every other tab the all-files
        // mode, as the popup shows them.
        int mode;
        if (tab == 2) {
            // The mode wraps around 0, 1, 2, 0, so a tab sorted by date goes back to name order.
            mode = mainActivity.favoritesSortMode = (mainActivity.favoritesSortMode + 1) % 3;
        } else if (tab == 3) {
            mode = mainActivity.foldersSortMode = (mainActivity.foldersSortMode + 1) % 3;
        } else {
            mode = mainActivity.allFilesSortMode = (mainActivity.allFilesSortMode + 1) % 3;
        }
        // Exactly one of the three icons ends up selected.
        binding.firstModeIcon.setSelected(mode == 0);
        binding.secondModeIcon.setSelected(mode == 1);
        binding.thirdModeIcon.setSelected(mode == 2);
        // sortSection gets the new mode and the tab it belongs to.
        mainActivity.pagerAdapter.sortSection(mode, tab);
        // The popup closes after each tap, so one tap moves exactly one mode.
        popup.dismiss();
    }
}
