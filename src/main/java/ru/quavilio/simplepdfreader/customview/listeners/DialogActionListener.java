package ru.quavilio.simplepdfreader.customview.listeners;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.util.FileUtils;
import ru.quavilio.simplepdfreader.customview.PdfViewer;

/**
 * Sets up the viewer's tabs for TabLayoutMediator: each position gets its title text as the tab's
 * view.
 */
public final class DialogActionListener implements TabLayoutMediator.TabConfigurationStrategy {
    public final PdfViewer viewer;

    public DialogActionListener(PdfViewer viewer) {
        this.viewer = viewer;
    }
    

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int actionId) {
        int s;
        final PdfViewer viewer = this.viewer;
        switch (actionId) {
            case 0: s = 2131886206; break;
            case 1: s = 2131886150; break;
            case 2: s = 2131886486; break;
            // Any other position gets no title.
            default: return;
        }
        FileUtils.setTabTitle(viewer.getContext(), tab, s);
    }
}
