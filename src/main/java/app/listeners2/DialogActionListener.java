package app.listeners2;

import app.tabs.TabItem;
import app.tabs.TabItemListener;
import app.util.FileUtils;
import ru.quavilio.simplepdfreader.customview.PdfViewer;

/**
 * Maps a tab item action to a message resource and shows it for that item.
 */
public final class DialogActionListener implements TabItemListener {
    public final PdfViewer viewer;

    public DialogActionListener(PdfViewer viewer) {
        this.viewer = viewer;
    }
    

    @Override
    public void onTabItemAction(TabItem tab, int actionId) {
        int s;
        final PdfViewer viewer = this.viewer;
        switch (actionId) {
            case 0: s = 2131886206; break;
            case 1: s = 2131886150; break;
            case 2: s = 2131886486; break;
            // Any other action id shows no message.
            default: return;
        }
        FileUtils.showItemMessage(viewer.getContext(), tab, s);
    }
}
