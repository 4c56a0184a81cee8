/*
 * One click listener class serves many viewer controls: the actionId given at construction picks
 * one branch of onClick's switch. Branches step through search results and document bookmarks with
 * wrap-around, and build popup menus whose rows get PopupActionListener instances sharing that
 * popup. Others toggle page night mode, reader orientation and brightness settings, open or close
 * the search bar with per-file history, act on selected text, and add quotes or bookmarks to
 * PdfLibrary lists and their adapters. Search results are read under a lock on viewer.searchPages,
 * and popup branches do nothing once the activity is finishing.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;

import ru.quavilio.pdfviewer.TextSelectView;
import app.pdf.list.QuoteAdapter;
import app.core.AppHelper;
import app.core.PdfLibrary;
import app.dispatch.ActionListener;
import app.dispatch.TaskRunnable2;
import app.core.DialogManager;
import app.pdf.list.BookmarkAdapter;
import app.pdf.list.MixedItemAdapter;
import app.pdf.list.SectionsAdapter;
import ru.quavilio.pdfviewer.PdfView;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.customview.PdfSearchHistoryView;
import ru.quavilio.simplepdfreader.customview.PdfViewer;
import ru.quavilio.simplepdfreader.model.Bookmark2;
import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.model.PdfSearchHistory2;
import ru.quavilio.simplepdfreader.model.Quote2;

import app.views.ViewBinder;
import app.util.FileUtils;

public final class PdfViewerClickListener implements View.OnClickListener {
    /**
     * Branch selector for onClick; any value not matched by a case, negatives included, falls to
     * the default branch, which moves to the next document bookmark.
     */
    public final int actionId;
    public final PdfViewer viewer;

    public PdfViewerClickListener(PdfViewer viewer, int i) {
        this.actionId = i;
        this.viewer = viewer;
    }

    /**
     * Moves to the previous search result with wrap-around: with no current result (-1) it picks
     * the first, and from index 0 it jumps to the last. For example, with 3 results index 0
     * becomes 2 and index 2 becomes 1. The lock on searchPages is the same one the next-result
     * branch takes, so size and index are read together.
     */
    private void selectPreviousMatch(View view) {
        final PdfViewer viewer = this.viewer;
        synchronized (viewer.searchPages) {
            if (!viewer.searchPages.isEmpty()) {
                if (viewer.searchIndex == -1) {
                    viewer.selectSearchResult(0);
                } else if (viewer.searchIndex - 1 >= 0) {
                    viewer.selectSearchResult(viewer.searchIndex - 1);
                } else {
                    viewer.selectSearchResult(viewer.searchPages.size() - 1);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        final int actionId = this.actionId;
        final PdfViewer viewer = this.viewer;
        switch (actionId) {
            // Previous document bookmark, with the same wrap rules as selectPreviousMatch but
            // without a lock: with 4 bookmarks, index 0 goes to 3 and -1 goes to 0.
            case 0: {
                ArrayList bookmarkList = viewer.docBookmarks;
                if (!bookmarkList.isEmpty()) {
                    if (viewer.bookmarkIndex == -1)
                        viewer.selectDocBookmark(0);
                    else if (viewer.bookmarkIndex - 1 >= 0)
                        viewer.selectDocBookmark(viewer.bookmarkIndex - 1);
                    else
                        viewer.selectDocBookmark(bookmarkList.size() - 1);
                }
                break;
            }
            // Leaves bookmark navigation: the flag is cleared and the panel is set to GONE (8).
            case 1:
                viewer.bookmarkNavigation = false;
                viewer.bookmarkNavPanel.setVisibility(8);
                break;
            case 2:
                viewer.bookmarkNavigation = false;
                viewer.bookmarkNavPanel.setVisibility(8);
                // Besides leaving bookmark navigation, switches to screen 3 with the pager on its
                // first page.
                viewer.setScreen(3);
                viewer.viewPager.setCurrentItem(0);
                break;
            case 3:
                // Next search result, wrapping to the first after the last: with 3 results index 2
                // becomes 0. An empty result list does nothing.
                synchronized (viewer.searchPages) {
                    if (!viewer.searchPages.isEmpty()) {
                        if (viewer.searchIndex == -1)
                            viewer.selectSearchResult(0);
                        else if (viewer.searchIndex + 1 < viewer.searchPages.size()) {
                            viewer.selectSearchResult(viewer.searchIndex + 1);
                        } else
                            viewer.selectSearchResult(0);
                    }
                }
                break;
            case 4:
                selectPreviousMatch(view);
                break;
            case 5:
                viewer.stopSearch();
                break;
            case 6: {
                if (((Activity) viewer.getContext()).isFinishing())
                    break;
                // Inflates a menu layout and checks both rows exist before use; i2 always holds
                // the id being looked up, so the exception below names the missing view.
                View inflate = LayoutInflater.from(viewer.getContext()).inflate(2131493020, null, false);
                int i2 = R.id.btn_clear_history;
                LinearLayout linearLayout = (LinearLayout) ViewBinder.findChildViewById(inflate, R.id.btn_clear_history);
                if (linearLayout != null) {
                    i2 = R.id.btn_search_settings;
                    LinearLayout linearLayout2 = (LinearLayout) ViewBinder.findChildViewById(inflate, R.id.btn_search_settings);
                    if (linearLayout2 != null) {
                        ScrollView scrollView = (ScrollView) inflate;
                        // The popup hangs from saveButton. If showPopupMenu returns null, the rows
                        // get no listeners, but the branch still ends normally.
                        final PopupWindow popupWindow = FileUtils.showPopupMenu((Activity) viewer.getContext(), viewer.saveButton, scrollView);
                        if (popupWindow != null) {
                            // Both rows share the popup so the chosen action can act on it; the
                            // rows carry actions 7 and 8.
                            linearLayout.setOnClickListener(new PopupActionListener(viewer, popupWindow, 7));
                            linearLayout2.setOnClickListener(new PopupActionListener(viewer, popupWindow, 8));
                        }
                        break;
                    }
                }
                // Reached only when a lookup returned null; i2 then holds the id of that view.
                String resourceName = inflate.getResources().getResourceName(i2);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            case 7: {
                // The menu depends on screen and tab. On screen 3, tab 0 gets a two-row menu
                // (actions 2 and 1), and tabs 1 or 2 get a one-row menu (action 0). Any other
                // screen gets a three-row menu (actions 3, 4, 5). All are anchored at
                // contentsButton.
                if (viewer.screen == 3) {
                    int select = viewer.tabLayout.getSelectedTabPosition();
                    if (select != 0) {
                        // Any other tab position, such as -1 when no tab is selected, shows
                        // nothing.
                        if (select == 1 || select == 2) {
                            if (((Activity) viewer.getContext()).isFinishing())
                                break;
                            View view2 = LayoutInflater.from(viewer.getContext()).inflate(2131493015, null, false);
                            LinearLayout linearLayout3 = (LinearLayout) ViewBinder.findChildViewById(view2, R.id.btn_add_bookmark);
                            if (linearLayout3 == null) {
                                String resourceName = view2.getResources().getResourceName(R.id.btn_add_bookmark);
                                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                            }
                            ScrollView scrollView2 = (ScrollView) view2;
                            final PopupWindow popupWindow2 = FileUtils.showPopupMenu((Activity) viewer.getContext(), viewer.contentsButton, scrollView2);
                            if (popupWindow2 != null) {
                                linearLayout3.setOnClickListener(new PopupActionListener(viewer, popupWindow2, 0));
                            }
                        }
                        break;
                    } else {
                        if (((Activity) viewer.getContext()).isFinishing())
                            break;
                        View view2 = LayoutInflater.from(viewer.getContext()).inflate(2131493012, null, false);
                        int i3 = R.id.btn_add_section;
                        LinearLayout linearLayout4 = (LinearLayout) ViewBinder.findChildViewById(view2, R.id.btn_add_section);
                        if (linearLayout4 != null) {
                            i3 = R.id.btn_add_section_to_selected_page;
                            LinearLayout linearLayout5 = (LinearLayout) ViewBinder.findChildViewById(view2, R.id.btn_add_section_to_selected_page);
                            if (linearLayout5 != null) {
                                ScrollView scrollView3 = (ScrollView) view2;
                                final PopupWindow popupWindow3 = FileUtils.showPopupMenu((Activity) viewer.getContext(), viewer.contentsButton, scrollView3);
                                if (popupWindow3 == null)
                                    break;
                                linearLayout5.setOnClickListener(new PopupActionListener(viewer, popupWindow3, 1));
                                linearLayout4.setOnClickListener(new PopupActionListener(viewer, popupWindow3, 2));
                                break;
                            }
                        }
                        // Reached when either row was missing; i3 names the first absent one.
                        String resourceName = view2.getResources().getResourceName(i3);
                        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                    }
                } else {
                    // On screens other than 3, the three-row menu also shows a night-mode label
                    // and icon and may hide one row.
                    if (((Activity) viewer.getContext()).isFinishing())
                        break;
                    View view2 = LayoutInflater.from(viewer.getContext()).inflate(2131493017, null, false);
                    int i4 = R.id.btn_ocr_settings;
                    LinearLayout linearLayout6 = (LinearLayout) ViewBinder.findChildViewById(view2, R.id.btn_ocr_settings);
                    if (linearLayout6 != null) {
                        i4 = R.id.btn_page_layout;
                        LinearLayout linearLayout7 = (LinearLayout) ViewBinder.findChildViewById(view2, R.id.btn_page_layout);
                        if (linearLayout7 != null) {
                            i4 = R.id.btn_settings;
                            LinearLayout linearLayout8 = (LinearLayout) ViewBinder.findChildViewById(view2, R.id.btn_settings);
                            if (linearLayout8 != null) {
                                i4 = R.id.icon_brightness;
                                AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBinder.findChildViewById(view2, R.id.icon_brightness);
                                if (appCompatImageView != null) {
                                    i4 = R.id.txt_night_mode;
                                    AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBinder.findChildViewById(view2, R.id.txt_night_mode);
                                    if (appCompatTextView != null) {
                                        ScrollView scrollView4 = (ScrollView) view2;
                                        // The row with btn_page_layout is GONE (8) when
                                        // viewer.hasPassword is true and VISIBLE (0) otherwise.
                                        linearLayout7.setVisibility(viewer.hasPassword ? 8 : 0);
                                        // Label and icon both read PREF_NIGHT_MODE (default false)
                                        // from the SharedPreferences that AppHelper wraps. Case 9
                                        // changes PdfView.nightMode rather than this preference,
                                        // so the two can differ.
                                        int stringId = ((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_NIGHT_MODE", false) ? 2131886213 : 2131886401;
                                        appCompatTextView.setText(stringId);
                                        Drawable icon;
                                        Resources resources = viewer.getResources();
                                        if (((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_NIGHT_MODE", false)) {
                                            int iconId = 2131230923;
                                            Context context = viewer.getContext();
                                            icon = ResourcesCompat.getDrawable(resources, iconId, context.getTheme());
                                        } else {
                                            int iconId = 2131230963;
                                            Context context = viewer.getContext();
                                            icon = ResourcesCompat.getDrawable(resources, iconId, context.getTheme());
                                        }
                                        appCompatImageView.setImageDrawable(icon);
                                        // A null popup ends the branch with no row listeners
                                        // attached.
                                        final PopupWindow popupWindow4 = FileUtils.showPopupMenu((Activity) viewer.getContext(), viewer.contentsButton, scrollView4);
                                        if (popupWindow4 == null)
                                            break;
                                        linearLayout8.setOnClickListener(new PopupActionListener(viewer, popupWindow4, 3));
                                        linearLayout7.setOnClickListener(new PopupActionListener(viewer, popupWindow4, 4));
                                        linearLayout6.setOnClickListener(new PopupActionListener(viewer, popupWindow4, 5));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Reached when any of the five views is missing; i4 holds the id that failed,
                    // because each success moves it on to the next id.
                    String resourceName = view2.getResources().getResourceName(i4);
                    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                }
            }
            case 8: {
                if (((Activity) viewer.getContext()).isFinishing())
                    break;
                // One-row menu anchored at closeSearchButton; its row gets action 6.
                View view2 = LayoutInflater.from(viewer.getContext()).inflate(2131493021, null, false);
                LinearLayout linearLayout8 = (LinearLayout) ViewBinder.findChildViewById(view2, R.id.btn_case_insensitive);
                if (linearLayout8 == null) {
                    String resourceName = view2.getResources().getResourceName(R.id.btn_case_insensitive);
                    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                }
                ScrollView scrollView5 = (ScrollView) view2;
                final PopupWindow popupWindow5 = FileUtils.showPopupMenu((Activity) viewer.getContext(), viewer.closeSearchButton, scrollView5);
                if (popupWindow5 != null) {
                    linearLayout8.setOnClickListener(new PopupActionListener(viewer, popupWindow5, 6));
                }
                break;
            }
            case 9: {
                // Night mode of the pages (colour inversion). Flips a static flag, so the change
                // applies to every PdfView, not just this viewer.
                final boolean nightMode = PdfView.nightMode;
                final boolean toggled = !nightMode;
                if (toggled != nightMode) {
                    viewer.pdfView.setNightMode(toggled);
                    viewer.pdfView.invalidate();
                }
                // The button's selected state is read back from the static flag after
                // setNightMode, so it shows whatever that call stored.
                viewer.nightModeButton.setSelected(PdfView.nightMode);
                break;
            }
            case 10:
                // Cases 10 and 24 both open the new-note dialog.
                DialogManager.getInstance().showNewNoteDialog(viewer.getContext());
                break;
            case 11: {
                // Flips readerType between 0 and 1; any value other than 0 becomes 0. The new
                // value is saved to PREF_READER_TYPE before the icon and the view are updated.
                int readerType = viewer.readerType;
                if (readerType == 0) {
                    viewer.readerType = 1;
                } else {
                    viewer.readerType = 0;
                }
                AppHelper.getInstance().saveInt(viewer.readerType, "PREF_READER_TYPE");

                Drawable icon;
                ImageView readerTypeButton = viewer.orientationButton;
                Resources resources = viewer.getResources();
                boolean readerType2 = viewer.readerType == 0;
                if (readerType2) {
                    int id = 2131231000;
                    Context context = viewer.getContext();
                    icon = ResourcesCompat.getDrawable(resources, id, context.getTheme());
                } else {
                    int id = 2131230999;
                    Context context = viewer.getContext();
                    icon = ResourcesCompat.getDrawable(resources, id, context.getTheme());
                }
                readerTypeButton.setImageDrawable(icon);

                // Type 0 means vertical swiping. The view is reloaded so the new direction takes
                // effect.
                final boolean swipeVertical = viewer.readerType == 0;
                viewer.pdfView.setSwipeVertical(swipeVertical);
                viewer.pdfView.reload();
                // Posted rather than run now, so it runs from the view's message queue after this
                // click handler returns.
                viewer.pdfView.post(new TaskRunnable2(15, viewer));
                break;
            }
            case 12:
                viewer.setScreen(3);
                // Opens screen 3 with its first tab selected; the true argument is passed on to
                // selectTab.
                viewer.tabLayout.selectTab(viewer.tabLayout.getTabAt(0), true);
                break;
            case 13: {
                // Opens the search bar in place of the toolbar, focuses the input and switches to
                // screen 1. It then finds or creates this file's entry in
                // PdfLibrary.searchHistory. Without both a path and a sha1, the index stays -1 and
                // the history list is not touched.
                viewer.toolbarMain.setVisibility(8);
                viewer.searchBar.setVisibility(0);
                viewer.searchEdit.requestFocus();
                viewer.setScreen(1);
                final PdfLibrary instance = PdfLibrary.getInstance();
                final PdfFile3 pdfFile = viewer.pdfFile;
                int historyIndex;
                if (pdfFile.getPath() != null && pdfFile.getSha1() != null) {
                    final ArrayList searchHistory = instance.searchHistory;
                    if (!searchHistory.isEmpty()) {
                        boolean exists = false;
                        historyIndex = -1;
                        for (Object item : searchHistory) {
                            PdfSearchHistory2 history = (PdfSearchHistory2) item;
                            // An entry matches by file path or by sha1, so a file with new path
                            // but the same sha1 still finds its old history. The first match wins.
                            if (pdfFile.getPath().equals(history.getFilepath()) || pdfFile.getSha1() != null && pdfFile.getSha1().equals(history.getSha1())) {
                                exists = true;
                                historyIndex = searchHistory.indexOf(history);
                                break;
                            }
                        }
                        if (!exists) {
                            PdfSearchHistory2 history = new PdfSearchHistory2(pdfFile.getPath(), pdfFile.getSha1());
                            // No match: a new entry for this path and sha1 is appended, and its
                            // position becomes the index.
                            searchHistory.add(history);
                            historyIndex = searchHistory.indexOf(history);
                        }
                    } else {
                        PdfSearchHistory2 history = new PdfSearchHistory2(pdfFile.getPath(), pdfFile.getSha1());
                        searchHistory.add(history);
                        historyIndex = searchHistory.indexOf(history);
                    }
                } else {
                    historyIndex = -1;
                }
                // The found index is kept in searchHistoryIndex and used below.
                viewer.searchHistoryIndex = historyIndex;
                // Only a found or created entry gets a history list: an adapter over that entry's
                // saved search strings, with item events routed through ActionListener(5,
                // searchHistoryView).
                if (historyIndex != -1) {
                    final PdfSearchHistoryView searchHistoryView = viewer.searchHistoryView;
                    final List<String> searchList = ((PdfSearchHistory2) PdfLibrary.getInstance().searchHistory.get(viewer.searchHistoryIndex)).getSearchList();
                    final MixedItemAdapter adapter = new MixedItemAdapter(searchList, new ActionListener(5, searchHistoryView));
                    searchHistoryView.historyList.setAdapter(adapter);
                    searchHistoryView.updateVisibility();
                }
                break;
            }
            case 14:
                // Closing takes two steps: a click while the box holds text only clears it. A
                // click with an empty box closes the bar, stops the search, resets the history
                // index to -1, detaches the history adapter and returns to screen 0.
                if (!TextUtils.isEmpty(viewer.searchEdit.getText().toString())) {
                    viewer.searchEdit.setText("");
                    break;
                } else {
                    viewer.closeSearchBar();
                    viewer.stopSearch();
                    viewer.searchHistoryIndex = -1;
                    final PdfSearchHistoryView historyView = viewer.searchHistoryView;
                    historyView.historyList.setAdapter(null);
                    historyView.updateVisibility();
                    viewer.setScreen(0);
                    break;
                }
            case 15:
                viewer.handleBack();
                break;
            case 16: {
                final Context context = viewer.getContext();
                // Cases 16 to 19 each take the selected text, or an empty string when there is no
                // selector, hand it to copy, web search, translate or share, and then clear the
                // selection.
                TextSelectView textSelectView = viewer.pdfView.selector;
                final String str = textSelectView != null ? textSelectView.getSelectedText() : "";
                ViewBinder.copyText(context, str);
                viewer.pdfView.clearSelection();
                break;
            }
            case 17: {
                final Context context2 = viewer.getContext();
                TextSelectView textSelectView2 = viewer.pdfView.selector;
                String selectedText = textSelectView2 != null ? textSelectView2.getSelectedText() : "";
                // openWebQuery receives the base search URL and the selected text as separate
                // arguments.
                ViewBinder.openWebQuery(context2, "https://www.google.com/search?q=", selectedText);
                viewer.pdfView.clearSelection();
                break;
            }
            case 18: {
                final Context context3 = viewer.getContext();
                TextSelectView textSelectView3 = viewer.pdfView.selector;
                String selectedText = textSelectView3 != null ? textSelectView3.getSelectedText() : "";
                ViewBinder.openWebQuery(context3, "https://translate.google.com/?text=", selectedText);
                viewer.pdfView.clearSelection();
                break;
            }
            case 19: {
                final Context context4 = viewer.getContext();
                TextSelectView textSelectView4 = viewer.pdfView.selector;
                String selectedText = textSelectView4 != null ? textSelectView4.getSelectedText() : "";
                ViewBinder.shareText(context4, selectedText);
                viewer.pdfView.clearSelection();
                break;
            }
            case 20: {
                TextSelectView textSelectView5 = viewer.pdfView.selector;
                String selectedText = textSelectView5 != null ? textSelectView5.getSelectedText() : "";
                // A quote is added only for non-empty selected text and a quote list index other
                // than -1. The selection is cleared in every case.
                if (!TextUtils.isEmpty(selectedText) && viewer.quoteIndex != -1) {
                    final PdfLibrary library = PdfLibrary.getInstance();
                    // addQuote returning null means nothing was added, so the adapters and the
                    // page are left as they were.
                    final Quote2.QuoteData added = ((Quote2) library.quotes.get(viewer.quoteIndex)).addQuote(viewer.pdfView.getSelector(), selectedText, viewer.currentPage);
                    if (added != null) {
                        Snackbar.make(viewer, 2131886485, 0).show();
                        final SectionsAdapter pagerAdapter = viewer.pagerAdapter;
                        final QuoteAdapter quoteAdapter = pagerAdapter.quoteAdapter;
                        // The new quote is appended to the adapter's own list and announced at its
                        // index. Pager item 2 is then notified with the CHECK_PLACEHOLDER payload,
                        // and the quote is drawn on the page.
                        quoteAdapter.items.add(added);
                        final int index = quoteAdapter.items.indexOf(added);
                        quoteAdapter.notifyItemInserted(index);
                        pagerAdapter.notifyItemChanged(2, "CHECK_PLACEHOLDER");
                        viewer.addQuoteView(added);
                    }
                }
                viewer.pdfView.clearSelection();
                break;
            }
            case 21:
                // Toggles the panel between VISIBLE (0) and GONE (8) and swaps the toggle icon;
                // any state other than VISIBLE, INVISIBLE included, counts as hidden.
                if (viewer.brightnessPanel.getVisibility() == 0) {
                    viewer.brightnessPanel.setVisibility(8);
                    viewer.brightnessToggleButton.setImageDrawable(ResourcesCompat.getDrawable(viewer.getResources(), 2131230931, viewer.getContext().getTheme()));
                    break;
                } else {
                    viewer.brightnessPanel.setVisibility(0);
                    viewer.brightnessToggleButton.setImageDrawable(ResourcesCompat.getDrawable(viewer.getResources(), 2131230930, viewer.getContext().getTheme()));
                    break;
                }
            case 22:
                // Reads the switch after the click has already toggled it, then saves that state
                // to PREF_BRIGHTNESS_BY_SWIPE.
                viewer.brightnessBySwipe = viewer.brightnessSwipeSwitch.isChecked();
                AppHelper.getInstance().saveBoolean("PREF_BRIGHTNESS_BY_SWIPE", viewer.brightnessBySwipe);
                // The switch shows or hides the swipe area, as the constructor and setScreen do.
                viewer.brightnessSwipeArea.setVisibility((viewer.brightnessBySwipe) ? 0 : 8);
                break;
            case 23:
                // PREF_BRIGHTNESS_AUTO defaults to true. Turning it off applies viewer.brightness
                // to the activity; turning it on passes -1.0f instead of a stored level.
                if (((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_BRIGHTNESS_AUTO", true)) {
                    AppHelper.getInstance().saveBoolean("PREF_BRIGHTNESS_AUTO", false);
                    viewer.brightnessAutoButton.setImageDrawable(ResourcesCompat.getDrawable(viewer.getResources(), 2131230910, viewer.getContext().getTheme()));
                    FileUtils.setScreenBrightness((Activity) viewer.getContext(), viewer.brightness);
                } else {
                    AppHelper.getInstance().saveBoolean("PREF_BRIGHTNESS_AUTO", true);
                    viewer.brightnessAutoButton.setImageDrawable(ResourcesCompat.getDrawable(viewer.getResources(), 2131230911, viewer.getContext().getTheme()));
                    FileUtils.setScreenBrightness((Activity) viewer.getContext(), -1.0f);
                }
                break;
            case 24:
                DialogManager.getInstance().showNewNoteDialog(viewer.getContext());
                break;
            case 25:
                // Nothing happens when the file has no bookmark list (index -1). Otherwise the
                // Bookmark2 at bookmarkListIndex in PdfLibrary.bookmarks is used for the current
                // page.
                if (viewer.bookmarkListIndex != -1) {
                    final PdfLibrary instance2 = PdfLibrary.getInstance();
                    final Context context5 = viewer.getContext();
                    final int page = viewer.currentPage;
                    final int index = viewer.bookmarkListIndex;

                    final Bookmark2 bookmark = (Bookmark2) instance2.bookmarks.get(index);
                    // Look for an existing bookmark on the current page
                    Bookmark2.BookmarkData existing = null;
                    for (Bookmark2.BookmarkData item : bookmark.getBookmarkList()) {
                        if (item.getPageNum() == page) {
                            existing = item;
                            break;
                        }
                    }
                    // addBookmark runs only when no bookmark exists for this page; an existing one
                    // opens the edit dialog instead. A null result from addBookmark leaves the UI
                    // unchanged.
                    final Bookmark2.BookmarkData bookmarkData = existing != null ? null : bookmark.addBookmark(context5, page);
                    if (existing != null) DialogManager.getInstance().showEditBookmark(context5, existing);
                    if (bookmarkData != null) {
                        // On success: a snackbar, the page's bookmark icon shown, the item
                        // appended and announced in bookmarkAdapter, and pager item 1 notified
                        // with the CHECK_PLACEHOLDER payload.
                        Snackbar.make(viewer, 2131886149, 0).show();
                        viewer.bookmarkIcon.setVisibility(View.VISIBLE);
                        final SectionsAdapter pagerAdapter = viewer.pagerAdapter;
                        final BookmarkAdapter bookmarkAdapter = pagerAdapter.bookmarkAdapter;
                        bookmarkAdapter.items.add(bookmarkData);
                        final int position = bookmarkAdapter.items.indexOf(bookmarkData);
                        bookmarkAdapter.notifyItemInserted(position);
                        pagerAdapter.notifyItemChanged(1, "CHECK_PLACEHOLDER");
                    }
                }
                break;
            default: {
                // Next document bookmark with wrap-around: with 4 bookmarks index 3 goes to 0, and
                // -1 goes to 0.
                ArrayList bookmarkList = viewer.docBookmarks;
                if (!bookmarkList.isEmpty()) {
                    if (viewer.bookmarkIndex == -1)
                        viewer.selectDocBookmark(0);
                    else if (viewer.bookmarkIndex + 1 < bookmarkList.size()) {
                        viewer.selectDocBookmark(viewer.bookmarkIndex + 1);
                    } else
                        viewer.selectDocBookmark(0);
                }
                break;
            }
        }
    }
}
