/*
 * Drives a PDF reader screen: it inflates its layout, wires every button, seek bar and swipe area
 * to small listener objects, and uses setScreen to switch between the reader, search history,
 * search results, tabs and options layouts. openDocument first resets everything through
 * closeDocument, finds or creates the PdfLibrary record for the file, applies orientation and
 * brightness, and posts the actual open onto the PdfView; onDocumentLoaded then fills the outline,
 * bookmark and quote lists and shows the chrome. A search runs as a PdfSearcher on App.workerPool
 * and reports through searchCallback until stopSearch cuts it off. Shared state is the set of
 * -1-or-index fields into PdfLibrary lists, searchPages and docBookmarks, all cleared again by
 * closeDocument.
 */
package ru.quavilio.simplepdfreader.customview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.common.PrefKeys;
import app.core.AppHelper;
import app.core.DialogManager;
import app.core.MenuActionListener;
import app.core.PdfFileSupplier;
import app.core.PdfLibrary;
import app.dispatch.TaskRunnable;
import app.dispatch.TaskRunnable2;
import ru.quavilio.pdfviewer.PdfFormHandle;
import ru.quavilio.pdfviewer.TextSelectView;
import app.listeners.MainUiActions;
import ru.quavilio.simplepdfreader.customview.listeners.BrightnessSeekListener;
import ru.quavilio.simplepdfreader.customview.listeners.DialogActionListener;
import ru.quavilio.simplepdfreader.customview.listeners.EditorActionListener;
import ru.quavilio.simplepdfreader.customview.listeners.NoOpClickListener;
import ru.quavilio.simplepdfreader.customview.listeners.PdfViewerClickListener;
import ru.quavilio.simplepdfreader.customview.listeners.ProgressSeekListener;
import ru.quavilio.simplepdfreader.customview.listeners.ViewerHolder;
import app.pdf.list.BookmarkAdapter;
import app.pdf.list.BookmarkTreeAdapter;
import app.pdf.list.MixedItemAdapter;
import app.pdf.list.PdfListAdapter;
import app.pdf.list.PdfSectionAdapter;
import app.pdf.list.QuoteAdapter;
import app.pdf.list.SectionsAdapter;
import app.tasks.PageSearchRunnable;
import app.util.FileUtils;

import app.tasks.TaskExecutor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import ru.quavilio.pdfviewer.listener.LoadErrorListener;
import ru.quavilio.pdfviewer.listener.PageChangeListener;
import ru.quavilio.pdfviewer.listener.QuoteSelectListener;
import ru.quavilio.pdfviewer.listener.TextSelectionListener;
import ru.quavilio.pdfviewer.listener.TextSelectionRemoveListener;
import ru.quavilio.pdfviewer.listener.ViewControllerListener;

import ru.quavilio.pdfviewer.PdfState;

import ru.quavilio.pdfium.common.DocBookmark;
import ru.quavilio.pdfviewer.PdfView;
import ru.quavilio.simplepdfreader.App;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.Bookmark2;
import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.model.PdfInfo2;
import ru.quavilio.simplepdfreader.model.PdfSearchHistory2;
import ru.quavilio.simplepdfreader.model.PdfSearchPage;
import ru.quavilio.simplepdfreader.model.Quote2;

import app.tasks.PdfSearcher;

import app.tasks.WorkerPool;

/**
 * Registers itself on pdfView in the constructor as the text selection, view controller and quote
 * select listener. All of its state lives in public fields, so the listener classes it creates
 * read and change it directly.
 */
public class PdfViewer extends RelativeLayout implements TextSelectionListener, ViewControllerListener,
        QuoteSelectListener, PageChangeListener, LoadErrorListener, TextSelectionRemoveListener {
    public View menuButton;
    public ImageView orientationButton;
    public View searchButton;
    /** The overflow ("more") button: settings popup on the reader, list popups on the tabs. */
    public View contentsButton;
    public View backButton;
    public MainUiActions host;
    public View premiumButton;
    public View toolbar;
    public View saveButton;
    public View topSpacer;
    public View toolbarMain;
    public View searchBar;
    /** Search options button of the search bar, shown only while this file has search history. */
    public View closeSearchButton;
    public PopupWindow popupWindow;
    public PdfInfo2 pdfInfo;
    public PdfFile3 pdfFile;
    public EditText searchEdit;
    public TextView toolbarTitle;
    public TextView toolbarSubtitle;
    public TextView toolbarPages;
    /**
     * Written only by setScreen; handleBack reads it to decide which screen is one step back.
     */
    public int screen = 0;
    /**
     * Starts at 1 so goToPage accepts page 0 before a document is open. openDocument sets it from
     * the file record, and onDocumentLoaded sets it again from the PdfView.
     */
    public int pageCount = 1;
    /**
     * Zero-based page taken from the PdfInfo2 record on open and written back by saveState; the
     * page label shows it plus one.
     */
    public int currentPage = 0;
    /**
     * Position in searchPages of the selected match, or -1 when none is selected, in which case
     * the counter shows 0 as the current position.
     */
    public int searchIndex = -1;
    /**
     * Indexes into PdfLibrary lists for the open document. removeBookmark, removeQuote and search
     * do nothing with that list while their index is -1.
     */
    public int searchHistoryIndex = -1;
    public int bookmarkListIndex = -1;
    public int quoteIndex = -1;
    /**
     * Position in docBookmarks last chosen through selectDocBookmark, or -1.
     */
    public int bookmarkIndex = -1;
    /**
     * Fraction from 0 to 1; the brightness seek bar works on the same value scaled by 255.
     */
    public float brightness = 0.5F;
    /**
     * Set while no host is attached; setHost runs the deferred work and clears the flag again.
     */
    public boolean pendingAction = false;
    /**
     * Same deferral for a load error: setHost shows the toast and stops the activity's loading
     * state once a host exists.
     */
    public boolean pendingError = false;
    /**
     * Set by openDocument only when a non-null password was passed, and cleared by closeDocument.
     */
    public boolean hasPassword = false;
    /**
     * True from search until stopSearch; setFullscreen shows the search panel instead of the
     * bookmark panel while it is set.
     */
    public boolean searching = false;
    public boolean fullscreen = true;
    /**
     * Mirrors PREF_BRIGHTNESS_BY_SWIPE; setScreen shows the swipe area only when this is set and
     * the reader screen is showing.
     */
    public boolean brightnessBySwipe = false;
    /**
     * setFullscreen shows the bookmark navigation panel only when this is set and no search is
     * running.
     */
    public boolean bookmarkNavigation = false;
    public String password = null;
    /**
     * The outline flattened by addDocBookmarks; selectDocBookmark indexes into it, and
     * closeDocument empties it.
     */
    public final ArrayList docBookmarks = new ArrayList<>();
    /**
     * The running search, or null. search stores it before starting it so stopSearch and setHost
     * can reach it.
     */
    public PdfSearcher searchTask = null;
    /**
     * Matches read as PdfSearchPage by selectSearchResult. updateSearchCount locks on this list
     * while reading its size.
     */
    public final ArrayList searchPages = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held in a field so setHost can hand the same callback back to a running PdfSearcher after
     * stopSearch or reattachment cleared it.
     */
    public final ViewerHolder searchCallback = new ViewerHolder(this);
    public final TaskRunnable viewerAction;
    /**
     * Pages of the tab pager: closeDocument and onDocumentLoaded refresh positions 0 to 2, with
     * the outline, bookmark and quote adapters behind them.
     */
    public final SectionsAdapter pagerAdapter;
    /**
     * 0 means vertical swiping in pdfView; any other value is passed on as horizontal.
     */
    public int readerType;
    public final GestureDetector gestureDetector;
    public final View optionsLayout;
    public final View readerLayout;
    public final ImageView brightnessAutoButton;
    public final View panelLayout;
    public final TextView infoText;
    public final LinearLayout nightModeButton;
    public final View bottomPanel;
    public final View brightnessPanel;
    public final View brightnessSwipeArea;
    public final ImageView brightnessToggleButton;
    public final SeekBar brightnessSeekBar;
    public final SwitchCompat brightnessSwipeSwitch;
    public final View searchResultsLayout;
    public final SeekBar pageSeekBar;
    public final TextView pageText;
    public final View searchPanel;
    public final TextView searchCountText;
    public final LinearLayout premiumLayout;
    public final ImageView bookmarkIcon;
    public final View bottomBar;
    public final PdfSearchHistoryView searchHistoryView;
    public final View bookmarkNavPanel;
    public final TextView bookmarkCountText;
    public final PdfView pdfView;
    public final MixedItemAdapter searchResultAdapter;
    public final View tabsLayout;
    public final ViewPager2 viewPager;
    public final TabLayout tabLayout;

    public PdfViewer(Context context, AttributeSet set) {
        super(context, set);
        ViewerGestureListener gestureListener = new ViewerGestureListener(this);
        viewerAction = new TaskRunnable(11, this);
        pagerAdapter = new SectionsAdapter(new ViewerHolder(this));
        // Read before the layout is inflated because setSwipeVertical below and the orientation
        // icon in setupToolbar both depend on it.
        readerType = ((SharedPreferences) AppHelper.getInstance().wrapped).getInt("PREF_READER_TYPE", 0);
        gestureDetector = new GestureDetector(context, gestureListener);
        // Inflates with this view as the parent, so every findViewById call that follows finds a
        // child of this layout.
        View.inflate(context, 2131493005, this);
        optionsLayout = findViewById(2131296838);
        readerLayout = findViewById(2131296839);
        brightnessAutoButton = (ImageView) findViewById(2131296663);
        panelLayout = findViewById(2131296895);
        infoText = (TextView) findViewById(2131297095);
        nightModeButton = (LinearLayout) findViewById(2131296406);
        bottomPanel = findViewById(2131296893);
        brightnessPanel = findViewById(2131296894);
        brightnessSwipeArea = findViewById(2131296892);
        brightnessToggleButton = (ImageView) findViewById(2131296664);
        brightnessSeekBar = (SeekBar) findViewById(2131296926);
        brightnessSwipeSwitch = (SwitchCompat) findViewById(2131297000);
        searchResultsLayout = findViewById(2131296841);
        RecyclerView searchResultsList = (RecyclerView) findViewById(2131296920);
        View searchPrevButton = findViewById(2131296669);
        View searchNextButton = findViewById(2131296670);
        View searchCloseButton = findViewById(2131296666);
        pageSeekBar = (SeekBar) findViewById(2131296925);
        pageText = (TextView) findViewById(2131297121);
        searchPanel = findViewById(2131296943);
        searchCountText = (TextView) findViewById(2131297160);
        premiumLayout = (LinearLayout) findViewById(2131296450);
        bookmarkIcon = (ImageView) findViewById(2131296662);
        bottomBar = findViewById(2131296896);
        searchHistoryView = (PdfSearchHistoryView) findViewById(2131296840);
        bookmarkNavPanel = findViewById(2131297045);
        bookmarkCountText = (TextView) findViewById(2131297162);
        View bookmarkPrevButton = findViewById(2131296674);
        View bookmarkCloseButton = findViewById(2131296672);
        View bookmarkNextButton = findViewById(2131296671);
        View bookmarkListButton = findViewById(2131296673);
        pdfView = (PdfView) findViewById(2131296833);
        // The night mode button starts in the state of the static PdfView.nightMode, so it matches
        // other viewers that share that flag.
        nightModeButton.setSelected(PdfView.nightMode);
        nightModeButton.setOnClickListener(new PdfViewerClickListener(this, 9));
        pageSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this, 0));
        pageText.setOnClickListener(new PdfViewerClickListener(this, 24));
        premiumLayout.setOnClickListener(new PdfViewerClickListener(this, 25));
        // PdfViewerClickListener numbers: 1 closes the bookmark panel, any number it has no case
        // for (26) goes to the next bookmark, 3 is the next and 4 the previous search match.
        bookmarkCloseButton.setOnClickListener(new PdfViewerClickListener(this, 1));
        bookmarkPrevButton.setOnClickListener(new PdfViewerClickListener(this, 0));
        bookmarkNextButton.setOnClickListener(new PdfViewerClickListener(this, 26));
        bookmarkListButton.setOnClickListener(new PdfViewerClickListener(this, 2));
        searchPrevButton.setOnClickListener(new PdfViewerClickListener(this, 4));
        searchNextButton.setOnClickListener(new PdfViewerClickListener(this, 3));
        searchCloseButton.setOnClickListener(new PdfViewerClickListener(this, 5));
        pdfView.setOnTextSelectionListener(this);
        pdfView.setOnViewControllerListener(this);
        pdfView.setOnQuoteSelectListener(this);
        // Reader type 0 scrolls pages vertically; any other stored value scrolls them
        // horizontally.
        pdfView.setSwipeVertical(readerType == 0);
        pdfView.setBackgroundColor(Color.LTGRAY);
        searchResultAdapter = new MixedItemAdapter(new ViewerHolder(this));
        searchResultsList.setAdapter(searchResultAdapter);
        bottomBar.setOnClickListener(null);
        brightnessToggleButton.setOnClickListener(new PdfViewerClickListener(this, 21));
        brightnessSwipeSwitch.setOnClickListener(new PdfViewerClickListener(this, 22));
        brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
        // The swipe area gets its own touch listener so brightness swipes are taken there and not
        // passed to pdfView.
        brightnessSwipeArea.setOnTouchListener(new SwipeTouchListener(1, this));
        // The auto brightness icon depends on PREF_BRIGHTNESS_AUTO, which counts as on when it was
        // never stored.
        brightnessAutoButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                ((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_BRIGHTNESS_AUTO", true)
                        ? 2131230911 : 2131230910,
                getContext().getTheme()));
        brightnessAutoButton.setOnClickListener(new PdfViewerClickListener(this, 23));
        tabsLayout = findViewById(2131296837);
        viewPager = (ViewPager2) findViewById(2131296824);
        tabLayout = (TabLayout) findViewById(2131297010);
        viewPager.setAdapter(pagerAdapter);
        // DialogActionListener serves as the mediator's tab configuration strategy, and attach
        // links the tab strip to the pager pages.
        new TabLayoutMediator(tabLayout, viewPager, new DialogActionListener(this)).attach();
        // Must run before updateProViews, because premiumButton and the other toolbar fields are
        // only assigned inside setupToolbar.
        setupToolbar(context);
        updateProViews();
        // The system brightness setting is stored as 0 to 255 and is scaled to a fraction, so 128
        // gives about 0.502. A missing setting gives -1 / 255, which is used only when no
        // brightness was saved.
        float systemBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1) / 255.0F;
        brightness = ((SharedPreferences) AppHelper.getInstance().wrapped).getFloat("PREF_CURRENT_BRIGHTNESS",
                systemBrightness);
        brightnessSwipeSwitch.setChecked(brightnessBySwipe = ((SharedPreferences) AppHelper.getInstance().wrapped)
                .getBoolean("PREF_BRIGHTNESS_BY_SWIPE", false));
        // Back to the 0 to 255 scale of the seek bar: a brightness of 0.5 gives progress (int)
        // 127.5 = 127.
        brightnessSeekBar.setProgress((int) (brightness * 255.0F));
        // Visibility 0 shows the swipe area and 8 removes it from layout, following the saved
        // swipe preference.
        brightnessSwipeArea.setVisibility(brightnessBySwipe ? 0 : 8);
    }

    /**
     * Finds the toolbar and search bar views and gives each button its PdfViewerClickListener
     * action number; only the constructor calls it.
     */
    private void setupToolbar(Context context) {
        toolbar = findViewById(2131297047);
        View toolbarSpacer = findViewById(2131296898);
        topSpacer = findViewById(2131296897);
        toolbarMain = findViewById(2131297051);
        searchBar = findViewById(2131296935);
        toolbarTitle = (TextView) findViewById(2131297165);
        toolbarPages = (TextView) findViewById(2131297167);
        toolbarSubtitle = (TextView) findViewById(2131297166);
        premiumButton = findViewById(2131296684);
        contentsButton = findViewById(2131296685);
        saveButton = findViewById(2131296686);
        orientationButton = (ImageView) findViewById(2131296687);
        searchButton = findViewById(2131296688);
        closeSearchButton = findViewById(2131296683);
        View searchBackButton = findViewById(2131296667);
        backButton = findViewById(2131296668);
        menuButton = findViewById(2131296689);
        searchEdit = (EditText) findViewById(2131296561);
        // A click listener makes the toolbar clickable, so taps on its empty background stop there
        // and do not reach the views behind it.
        toolbar.setOnClickListener(new NoOpClickListener());
        // The icon shows the current reader type and is chosen again in openDocument when the
        // preference is read anew.
        orientationButton.setImageDrawable(
                ResourcesCompat.getDrawable(getResources(), readerType == 0 ? 2131231000 : 2131230999, context.getTheme()));
        // PdfViewerClickListener 15 is the back action and 8 the search options popup.
        backButton.setOnClickListener(new PdfViewerClickListener(this, 15));
        menuButton.setOnClickListener(new PdfViewerClickListener(this, 10));
        orientationButton.setOnClickListener(new PdfViewerClickListener(this, 11));
        premiumButton.setOnClickListener(new PdfViewerClickListener(this, 12));
        searchEdit.setOnFocusChangeListener(new FocusHandler(1));
        // IME action 3 is the search action, handled by EditorActionListener.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new EditorActionListener(this));
        searchButton.setOnClickListener(new PdfViewerClickListener(this, 13));
        searchBackButton.setOnClickListener(new PdfViewerClickListener(this, 14));
        closeSearchButton.setOnClickListener(new PdfViewerClickListener(this, 8));
        saveButton.setOnClickListener(new PdfViewerClickListener(this, 6));
        contentsButton.setOnClickListener(new PdfViewerClickListener(this, 7));
        // Both spacers take the status bar height
        int height = FileUtils.getStatusBarHeight();
        ViewGroup.LayoutParams layoutParams = toolbarSpacer.getLayoutParams();
        layoutParams.height = height;
        toolbarSpacer.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams1 = topSpacer.getLayoutParams();
        layoutParams1.height = height;
        topSpacer.setLayoutParams(layoutParams1);
    }

    /**
     * Builds an overlay view for one stored quote from its start and end page and letter index,
     * marks it as a quote, and attaches it to pdfView.
     */
    public final void addQuoteView(Quote2.QuoteData data) {
        TextSelectView quoteView = new TextSelectView(data.getId(), this.pdfView, data.getStartPage(), data.getStartIndex(),
                data.getEndPage(), data.getEndIndex(), data.getQuoteLetters());
        quoteView.setQuote(true);
        PdfView pdfView = this.pdfView;
        // Kept in quotes as well as added as a child, because removeQuote finds views by their
        // position in that list.
        pdfView.quotes.add(quoteView);
        pdfView.addView(quoteView);
    }

    /**
     * Fullscreen hides the toolbar, bottom bar, bottom panel and night mode button, but leaves one
     * floating panel visible: the search panel if a search runs, else the bookmark panel if
     * bookmark navigation is active.
     */
    public final void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (fullscreen) {
            nightModeButton.setVisibility(8);
            bottomBar.setVisibility(8);
            toolbar.setVisibility(8);
            bottomPanel.setVisibility(8);
            if (searching) {
                searchPanel.setVisibility(0);
            } else if (bookmarkNavigation) {
                bookmarkNavPanel.setVisibility(0);
            }
        } else {
            // Leaving fullscreen hides whichever floating panel was shown, since the full chrome
            // takes over.
            if (searching) {
                searchPanel.setVisibility(8);
            } else if (bookmarkNavigation) {
                bookmarkNavPanel.setVisibility(8);
            }
            // On the reader screen the bottom area always returns to the page panel, with the
            // brightness panel closed and its toggle icon reset.
            if (screen == 0) {
                bottomPanel.setVisibility(0);
                brightnessPanel.setVisibility(8);
                brightnessToggleButton.setImageDrawable(
                        ResourcesCompat.getDrawable(getResources(), 2131230931, getContext().getTheme()));
            }
            nightModeButton.setVisibility(0);
            bottomBar.setVisibility(0);
            toolbar.setVisibility(0);
        }
    }

    // The stored pro flag is read but the pro views are always shown
    public final void updateProViews() {
        View premiumLayout = this.premiumLayout;
        ((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_PRO_ACTIVATED", false);
        premiumLayout.setVisibility(1 != 0 ? 0 : 8);
        View premiumButton = this.premiumButton;
        ((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_PRO_ACTIVATED", false);
        premiumButton.setVisibility(1 == 0 ? 8 : 0);
    }

    /**
     * Temporary copies always get the save button. Any other file gets it only when pdfView has a
     * form handle whose document reports itself editable, so a read-only or unloaded document
     * hides it.
     */
    public final void updateSaveButton() {
        if (!isTempFile()) {
            PdfFormHandle documentWrapper = pdfView.formHandle;
            if (documentWrapper == null ? true : !documentWrapper.document.isEditable()) {
                saveButton.setVisibility(8);
                return;
            }
        }
        saveButton.setVisibility(0);
    }

    /**
     * Cuts the running PdfSearcher off from this view and from the PdfView by clearing its host
     * and its weak reference, then removes results, the highlight overlay and the search panel.
     * searchPages stays as it is; search and closeDocument empty it themselves.
     */
    public final void stopSearch() {
        PdfSearcher searchTask = this.searchTask;
        if (searchTask != null) {
            searchTask.host = null;
            ((WeakReference) searchTask.viewRef).clear();
            this.searchTask = null;
        }
        MixedItemAdapter searchResultAdapter = this.searchResultAdapter;
        searchResultAdapter.items.clear();
        searchResultAdapter.notifyDataSetChanged();
        PdfView pdfView = this.pdfView;
        // The overlay is removed from the view tree before the field is cleared, so no stale
        // highlight view stays attached.
        pdfView.removeView(pdfView.findResultView);
        pdfView.findResultView = null;
        pdfView.clearSearch();
        searching = false;
        searchPanel.setVisibility(8);
    }

    /**
     * Clears and unfocuses the query field and swaps the search bar back for the main toolbar; the
     * running search is not touched.
     */
    public final void closeSearchBar() {
        searchEdit.setText("");
        searchEdit.clearFocus();
        searchBar.setVisibility(8);
        toolbarMain.setVisibility(0);
    }

    /**
     * Returns the viewer to its empty state: the PdfView is reset unless already closed, the
     * search is stopped, and every list, label, adapter and index field tied to the file is
     * cleared.
     */
    public final void closeDocument() {
        PdfView pdfView = this.pdfView;
        if (!pdfView.closed) {
            pdfView.reset();
        }
        stopSearch();
        searchHistoryIndex = -1;
        PdfSearchHistoryView searchHistoryView = this.searchHistoryView;
        // Removing the adapter drops the old file's history list, and updateVisibility then
        // refreshes the history view for the empty list.
        searchHistoryView.historyList.setAdapter(null);
        searchHistoryView.updateVisibility();
        hasPassword = false;
        password = null;
        pdfFile = null;
        pdfInfo = null;
        SectionsAdapter adapter = pagerAdapter;
        BookmarkTreeAdapter outlineAdapter = adapter.listAdapter;
        outlineAdapter.bookmarks.clear();
        outlineAdapter.nodes.clear();
        outlineAdapter.notifyDataSetChanged();
        BookmarkAdapter bookmarkAdapter = adapter.bookmarkAdapter;
        bookmarkAdapter.items.clear();
        bookmarkAdapter.notifyDataSetChanged();
        QuoteAdapter quoteAdapter = adapter.quoteAdapter;
        quoteAdapter.items.clear();
        quoteAdapter.notifyDataSetChanged();
        // Tab pages 0, 1 and 2 are rebuilt so they show the now empty outline, bookmark and quote
        // lists.
        adapter.notifyItemChanged(0);
        adapter.notifyItemChanged(1);
        adapter.notifyItemChanged(2);
        toolbarTitle.setText("");
        toolbarSubtitle.setText("");
        // Visibility 4 hides the subtitle but keeps its space, so the toolbar layout does not
        // shift.
        toolbarSubtitle.setVisibility(4);
        toolbarPages.setText("");
        searchPanel.setVisibility(8);
        bottomBar.setVisibility(8);
        nightModeButton.setVisibility(8);
        toolbar.setVisibility(8);
        MixedItemAdapter searchResultAdapter = this.searchResultAdapter;
        searchResultAdapter.items.clear();
        searchResultAdapter.notifyDataSetChanged();
        searchPages.clear();
        searching = false;
        bookmarkNavigation = false;
        docBookmarks.clear();
        searchHistoryIndex = -1;
        bookmarkListIndex = -1;
        quoteIndex = -1;
        searchIndex = -1;
        bookmarkIndex = -1;
        // Runs last so a popup still open from the old document is closed and its reference
        // dropped.
        dismissPopup();
    }

    public String getFilePassword() {
        return password;
    }

    public PdfState getState() {
        return pdfView.getState();
    }

    /**
     * Dismisses only a popup that is showing, but drops the reference in every case, so a later
     * dismissPopup does nothing.
     */
    public final void dismissPopup() {
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                this.popupWindow.dismiss();
            }
            this.popupWindow = null;
        }
    }

    /**
     * Deletes the bookmark with this id from the file's PdfLibrary record and from the bookmark
     * tab list. It returns at once when no record is attached, which is the case before
     * onDocumentLoaded and after closeDocument.
     */
    public final void removeBookmark(int id) {
        if (bookmarkListIndex == -1) {
            return;
        }
        PdfLibrary dataManager = PdfLibrary.getInstance();
        int index = bookmarkListIndex;
        ((Bookmark2) dataManager.bookmarks.get(index)).removeBookmark(id);
        bookmarkIcon.setVisibility(8);
        Snackbar.make(this, 2131886148, 0).show();
        SectionsAdapter adapter = pagerAdapter;
        BookmarkAdapter bookmarkAdapter = adapter.bookmarkAdapter;
        ArrayList items = bookmarkAdapter.items;
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Bookmark2.BookmarkData data = (Bookmark2.BookmarkData) iterator.next();
            if (data.getId() == id) {
                // The position is taken before iterator.remove, so notifyItemRemoved gets the
                // index the item had while the adapter still held it.
                int indexOf = items.indexOf(data);
                iterator.remove();
                bookmarkAdapter.notifyItemRemoved(indexOf);
            }
        }
        // The payload asks the bookmark tab page for a partial update rather than a full rebind.
        adapter.notifyItemChanged(1, "CHECK_PLACEHOLDER");
    }

    /**
     * Deletes the quote with this id from the file's record, from the quote tab list and from
     * pdfView's overlay views, and clears any secondary selection on that view.
     */
    public final void removeQuote(int id) {
        if (quoteIndex == -1) {
            return;
        }
        PdfLibrary dataManager = PdfLibrary.getInstance();
        int index = quoteIndex;
        // The returned position is matched against the position in pdfView.quotes, so both
        // lists must keep the same order. addQuoteView appends to keep that.
        int removedIndex = ((Quote2) dataManager.quotes.get(index)).removeQuote(id);
        Snackbar.make(this, 2131886484, 0).show();
        SectionsAdapter adapter = pagerAdapter;
        QuoteAdapter quoteAdapter = adapter.quoteAdapter;
        ArrayList items = quoteAdapter.items;
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Quote2.QuoteData data = (Quote2.QuoteData) iterator.next();
            if (data.getId() == id) {
                int indexOf = items.indexOf(data);
                iterator.remove();
                quoteAdapter.notifyItemRemoved(indexOf);
            }
        }
        adapter.notifyItemChanged(2, "CHECK_PLACEHOLDER");
        PdfView pdfView = this.pdfView;
        ArrayList quoteViews = pdfView.quotes;
        Iterator iterator1 = quoteViews.iterator();
        while (iterator1.hasNext()) {
            TextSelectView quoteView = (TextSelectView) iterator1.next();
            // The overlay to remove is the one at the position the record reported; if no entry
            // sits at that position, no view is removed.
            if (quoteViews.indexOf(quoteView) != removedIndex) {
                continue;
            }
            pdfView.removeView(quoteView);
            iterator1.remove();
            // The selection handles are dropped and quote listeners are told nothing is selected,
            // since the selected view may be the one just removed.
            pdfView.secondarySelector = null;
            pdfView.notifyQuoteSelection(false);
            break;
        }
    }

    /**
     * Closes the search bar, stops any earlier search, shows the results screen, then starts a new
     * PdfSearcher for the query on App.workerPool from page 0. Results arrive later through
     * searchCallback.
     */
    public final void search(String query, boolean addToHistory) {
        closeSearchBar();
        stopSearch();
        setScreen(2);
        // The query goes into history only when the caller asks for it and a history record for
        // this file is attached.
        if (addToHistory && searchHistoryIndex != -1) {
            PdfLibrary dataManager = PdfLibrary.getInstance();
            int index = searchHistoryIndex;
            ((PdfSearchHistory2) dataManager.searchHistory.get(index)).addToHistory(query);
        }
        searching = true;
        searchIndex = -1;
        // The counter starts at zero of zero and is formatted with the same string, current
        // position and total, that selectDocBookmark uses.
        String string = getContext().getString(2131886493, Integer.valueOf(0), Integer.valueOf(0));
        searchCountText.setText(string);
        this.searchPanel.setVisibility(0);
        searchPages.clear();
        PdfView pdfView = this.pdfView;
        WorkerPool dispatcher = App.workerPool;
        TaskExecutor poster = App.fileStore;
        PdfSearcher task = new PdfSearcher();
        task.poster = poster;
        // The PdfView is held only weakly, and stopSearch clears that reference so a detached
        // search no longer reaches the view.
        task.viewRef = new WeakReference<>(pdfView);
        // Stored before execute so stopSearch or setHost can reach the task while it runs.
        searchTask = task;
        task.host = searchCallback;
        task.query = query;
        dispatcher.execute(new PageSearchRunnable(task, 0));
    }

    /**
     * Places the selection popup centred above the start point when that point is on screen,
     * otherwise at the end point, and shows nothing when neither point is on screen or the
     * activity is finishing.
     */
    public final void showPopup(View view, PointF start, PointF end, float startOffset, float endOffset) {
        if (((Activity) getContext()).isFinishing()) {
            return;
        }
        int measuredHeight = view.getMeasuredHeight();
        int measuredWidth = view.getMeasuredWidth();
        float x = start.x;
        float y;
        int popupX;
        int popupY;
        if (x >= 0.0F && x <= FileUtils.getScreenWidth() && (y = start.y) >= 0.0F && y <= FileUtils.getScreenHeight()) {
            popupX = (int) start.x - measuredWidth / 2;
            float startY = start.y;
            float height = measuredHeight;
            // Above the selection if it fits, else below it
            if (!(startY - height - startOffset < 0.0F) && !(startY > FileUtils.getScreenHeight())) {
                popupY = (int) (start.y - height - startOffset);
            } else {
                popupY = (int) (height / 2.0F + (start.y + startOffset));
            }
        } else {
            float endX = end.x;
            float endY;
            if (endX >= 0.0F && endX <= FileUtils.getScreenWidth() && (endY = end.y) >= 0.0F
                    && endY <= FileUtils.getScreenHeight()) {
                popupX = (int) end.x - measuredWidth / 2;
                float endY1 = end.y;
                float height = measuredHeight;
                popupY = !(endY1 - height - endOffset < 0.0F) && !(endY1 > FileUtils.getScreenHeight())
                        ? (int) (end.y - height - endOffset)
                        : (int) (height / 2.0F + (end.y + endOffset));
            } else {
                // Both set to -1 when neither point is on screen; a computed coordinate of exactly
                // -1 also leaves the popup unshown.
                popupY = -1;
                popupX = -1;
            }
        }
        if (popupX != -1 && popupY != -1) {
            popupWindow.showAsDropDown(pdfView, popupX, popupY);
        }
    }

    /**
     * Treats the open file as temporary when its path contains the absolute path of the app's
     * external Temp files directory. It returns false when no file is open or that directory is
     * unavailable.
     */
    public final boolean isTempFile() {
        PdfFile3 pdfFile = this.pdfFile;
        boolean result = false;
        if (pdfFile == null) {
            return false;
        }
        File externalFilesDir = getContext().getExternalFilesDir("Temp");
        return externalFilesDir != null && this.pdfFile.getPath().contains(externalFilesDir.getAbsolutePath()) ? true
                : result;
    }

    /**
     * Moves one screen back. From history it ends the search and returns to the reader; from
     * results it reopens the focused search bar on the history screen; from tabs it returns to the
     * reader. From the reader or the options screen it asks about unsaved changes, or closes the
     * viewer through the host.
     */
    public final void handleBack() {
        int screen = this.screen;
        if (screen != 1) {
            if (screen != 2) {
                if (screen != 3) {
                    // With unsaved edits a two-button dialog is shown, and its buttons run
                    // MenuActionListener actions 13 and 19 instead of the viewer closing.
                    if (pdfView.hasChanges) {
                        DialogManager dialogManager = DialogManager.getInstance();
                        Context context = getContext();
                        dialogManager.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        View view = LayoutInflater.from(context).inflate(2131492930, null, false);
                        builder.setView(view);
                        TextView negativeButton = (TextView) view.findViewById(2131297116);
                        TextView positiveButton = (TextView) view.findViewById(2131297133);
                        negativeButton.setOnClickListener(new MenuActionListener(dialogManager, 13));
                        positiveButton.setOnClickListener(new MenuActionListener(dialogManager, 19));
                        dialogManager.show(builder);
                    } else {
                        MainUiActions host = this.host;
                        if (host != null) {
                            // Without a host nothing happens, so back on the reader screen needs
                            // an attached host to close the viewer.
                            host.activity.closeViewer(false);
                        }
                    }
                } else {
                    setScreen(0);
                }
            } else {
                setScreen(1);
                toolbarMain.setVisibility(8);
                searchBar.setVisibility(0);
                searchEdit.requestFocus();
            }
        } else {
            closeSearchBar();
            stopSearch();
            searchHistoryIndex = -1;
            PdfSearchHistoryView searchHistoryView = this.searchHistoryView;
            searchHistoryView.historyList.setAdapter(null);
            searchHistoryView.updateVisibility();
            setScreen(0);
        }
    }

    /**
     * Attaches the activity-side host and replays work held back while none was attached: a
     * pending action is posted after a 500 ms delay, and a pending load error becomes a toast. The
     * history view and any running search are then bound to this viewer again.
     */
    public final void setHost(MainUiActions host) {
        this.host = host;
        // This branch reads the host argument directly, so a pending action needs a non-null host.
        if (pendingAction) {
            MainActivity activity = host.activity;
            activity.pendingAction = 0;
            new Handler(activity.getMainLooper()).postDelayed(new TaskRunnable2(8, host), 500L);
            pendingAction = false;
        }
        if (pendingError) {
            MainActivity activity = this.host.activity;
            PrefKeys.showToast(activity, 2131886236, 1);
            activity.setLoading(false);
            pendingError = false;
        }
        searchHistoryView.viewerListener = new ViewerHolder(this);
        PdfSearcher searchTask = this.searchTask;
        if (searchTask != null) {
            // A search that outlived the previous host gets the same callback object back and
            // delivers its results to this viewer again.
            searchTask.host = searchCallback;
        }
    }

    /**
     * Selects the match at this position in searchPages; index must be within that list. It
     * scrolls only when the match is on another page, updates the counter, then highlights the
     * match by its index within the page.
     */
    public final void selectSearchResult(int index) {
        searchIndex = index;
        ArrayList searchPages = this.searchPages;
        int pageNum = ((PdfSearchPage) searchPages.get(index)).pageNum();
        if (pageNum != currentPage) {
            pdfView.moveToPage(pageNum, true);
        }
        updateSearchCount();
        pdfView.setFindIndex(((PdfSearchPage) searchPages.get(searchIndex)).findWord().getPageIndex());
    }

    public final void selectDocBookmark(int index) {
        bookmarkIndex = index;
        ArrayList bookmarks = docBookmarks;
        // The outline stores the page index as a long; it is narrowed to an int page number for
        // moveToPage.
        int page = (int) ((DocBookmark) bookmarks.get(index)).getPageIdx();
        if (page != currentPage) {
            pdfView.moveToPage(page, true);
        }
        // The counter is one-based: the third of ten outline entries is shown with 3 and 10.
        String string = getContext().getString(2131886493, Integer.valueOf(bookmarkIndex + 1),
                Integer.valueOf(bookmarks.size()));
        bookmarkCountText.setText(string);
    }

    /**
     * Resets the viewer, then resolves this file's PdfInfo2 record and starts the open. The file's
     * hash is recomputed and passed on to PdfLibrary and to the host activity's file lists only
     * when the file already carries one.
     */
    public final void openDocument(PdfFile3 pdfFile, String password) {
        closeDocument();
        this.password = password;
        this.pdfFile = pdfFile;
        if (pdfFile != null && pdfFile.getSha1() != null) {
            String sha1 = FileUtils.sha1OfFile(new File(this.pdfFile.getPath()));
            if (sha1 != null) {
                this.pdfFile.setSha1(sha1);
                PdfLibrary.getInstance().setSha1ForPath(this.pdfFile.getPath(), sha1);
                MainUiActions host = this.host;
                if (host != null) {
                    MainActivity activity = host.activity;
                    PdfSectionAdapter filesPagerAdapter = activity.pagerAdapter;
                    // The lists are updated under the path of the activity's current file, which
                    // is the file being opened.
                    String path = activity.currentFile.getPath();
                    filesPagerAdapter.documentAdapter.setFileSha1(path, sha1);
                    filesPagerAdapter.recentAdapter.setFileSha1(path, sha1);
                    filesPagerAdapter.favoriteAdapter.setFileSha1(path, sha1);
                    if (activity.fileList.getAdapter() != null) {
                        ((PdfListAdapter) activity.fileList.getAdapter()).setFileSha1(activity.currentFile.getPath(),
                                sha1);
                    }
                }
            }
        }
        PdfLibrary dataManager = PdfLibrary.getInstance();
        PdfFile3 file = this.pdfFile;
        ArrayList pdfInfos = dataManager.infoFiles;
        PdfInfo2 info;
        if (!pdfInfos.isEmpty()) {
            Iterator iterator = pdfInfos.iterator();
            // Match by path, or by sha1 when the file has one
            do {
                if (!iterator.hasNext()) {
                    info = null;
                    break;
                }
                info = (PdfInfo2) iterator.next();
            } while (!file.getPath().equals(info.getFilepath())
                    && (file.getSha1() == null || !file.getSha1().equals(info.getSha1())));
            // On API 30 and higher the supplier builds the record when none matched; on older
            // levels addInfo is called directly. Both paths end with a record.
            if (Build.VERSION.SDK_INT >= 30) {
                info = (PdfInfo2) Objects.requireNonNullElseGet(info, new PdfFileSupplier(dataManager, file));
            } else if (info == null) {
                info = dataManager.addInfo(file);
            }
        } else {
            info = dataManager.addInfo(file);
        }
        pdfInfo = info;
        // Reading resumes at the page stored in the record, and onDocumentLoaded sets the seek bar
        // from it.
        currentPage = info.getPage();
        if (this.password != null) {
            hasPassword = true;
        }
        // The reader type is read again on each open, so a preference changed while a document was
        // open takes effect here.
        int type = readerType = ((SharedPreferences) AppHelper.getInstance().wrapped).getInt("PREF_READER_TYPE", 0);
        pdfView.setSwipeVertical(type == 0);
        pageCount = this.pdfFile.getMaxPages();
        orientationButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                readerType == 0 ? 2131231000 : 2131230999, getContext().getTheme()));
        // The saved brightness is applied to the window only when automatic brightness is turned
        // off.
        if (!((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_BRIGHTNESS_AUTO", true)) {
            FileUtils.setScreenBrightness((Activity) getContext(), brightness);
        }
        setScreen(0);
        // Posted to pdfView's queue, so the document opens after this method and the screen switch
        // have finished.
        pdfView.post(new OpenRunnable(this, 4, password));
    }

    /**
     * Copies pdfView's scroll offsets and zoom into the file's record and stores the current page
     * through PdfLibrary; with no document open it does nothing.
     */
    public final void saveState() {
        if (pdfInfo == null) {
            return;
        }
        PdfState state = getState();
        pdfInfo.setOffsetX(state.offsetX);
        pdfInfo.setOffsetY(state.offsetY);
        pdfInfo.setZoom(state.zoom);
        PdfLibrary.getInstance().setInfoPage(pdfInfo, currentPage);
    }

    public final void goToPage(int page) {
        // Valid pages are 0 to pageCount - 1: with 10 pages, 9 is accepted and 10 is rejected.
        if (page >= 0 && page < pageCount) {
            pdfView.moveToPage(page, true);
            return;
        }
        // The out-of-range toast is shown only when the context is an activity that is not
        // finishing.
        if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
            Toast.makeText(getContext().getApplicationContext(), 2131886237, 1).show();
        }
    }

    // Screens: 0 reader, 1 search history, 2 search results, 3 tabs, 4 options
    public final void setScreen(int screen) {
        this.screen = screen;
        View readerLayout = this.readerLayout;
        int gone = 8;
        int visible = 0;
        // Each layout is visible on exactly one screen, so a screen number without its own layout
        // shows none of them.
        readerLayout.setVisibility(screen == 0 ? 0 : 8);
        searchResultsLayout.setVisibility(this.screen == 2 ? 0 : 8);
        searchHistoryView.setVisibility(this.screen == 1 ? 0 : 8);
        tabsLayout.setVisibility(this.screen == 3 ? 0 : 8);
        optionsLayout.setVisibility(this.screen == 4 ? 0 : 8);
        // The swipe area needs both the reader screen and the swipe preference.
        brightnessSwipeArea.setVisibility(this.screen == 0 && brightnessBySwipe ? 0 : 8);
        topSpacer.setVisibility(this.screen == 0 ? 0 : 8);
        View view = contentsButton;
        int current = this.screen;
        // The overflow button appears on the reader and on the tabs screen and is hidden on all
        // others.
        view.setVisibility(current != 0 && current != 3 ? 8 : 0);
        saveButton.setVisibility(this.screen == 0 ? 0 : 8);
        menuButton.setVisibility(this.screen == 0 ? 0 : 8);
        orientationButton.setVisibility(this.screen == 0 ? 0 : 8);
        View premiumButton = this.premiumButton;
        int premiumVisibility;
        if (this.screen == 0) {
            ((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_PRO_ACTIVATED", false);
            // The condition is the constant 1 != 0, so the premium button is visible whenever the
            // reader screen is showing.
            if (1 != 0) {
                premiumVisibility = 0;
            } else {
                premiumVisibility = 8;
            }
        } else {
            premiumVisibility = 8;
        }
        premiumButton.setVisibility(premiumVisibility);
        searchButton.setVisibility(this.screen != 3 ? 0 : gone);
        // The subtitle is visible only on the tabs screen; elsewhere it is invisible but keeps its
        // space.
        toolbarSubtitle.setVisibility(this.screen != 3 ? 4 : visible);
    }

    /**
     * Called by the PdfView once the document is open. Sets the page count and seek bar, fills
     * the outline (flattened into docBookmarks for prev/next navigation and the chapter label) and
     * this file's bookmarks and quotes, which are found by path or hash and created when missing
     * (as PdfViewerClickListener 13 does for the search history; here a path is enough, since the
     * hash is only known once the file's metadata was read). Then the chrome is shown.
     */
    public final void onDocumentLoaded() {
        PdfFile3 file = this.pdfFile;
        if (file == null) {
            return;
        }
        pageCount = pdfView.getPageCount();
        // The seek bar runs from 0 to pageCount - 1, with 0 as the floor: 20 pages give a maximum
        // of 19, and a single page or an empty document gives 0.
        pageSeekBar.setMax(Math.max(pageCount - 1, 0));
        toolbarTitle.setText(file.getFilename());
        java.util.List toc = pdfView.getTableOfContents();
        addDocBookmarks(toc);
        SectionsAdapter adapter = pagerAdapter;
        adapter.listAdapter.bookmarks.addAll(toc);
        adapter.listAdapter.buildNodes();
        adapter.listAdapter.notifyDataSetChanged();
        PdfLibrary library = PdfLibrary.getInstance();
        // Without a path no record is looked up or created, so both indexes stay -1 and
        // removeBookmark and removeQuote do nothing for this document.
        boolean known = file.getPath() != null;
        bookmarkListIndex = -1;
        quoteIndex = -1;
        if (known) {
            for (Bookmark2 bookmark : library.bookmarks) {
                if (file.getPath().equals(bookmark.getFilepath()) || file.getSha1() != null && file.getSha1().equals(bookmark.getSha1())) {
                    bookmarkListIndex = library.bookmarks.indexOf(bookmark);
                    break;
                }
            }
            if (bookmarkListIndex == -1) {
                library.bookmarks.add(new Bookmark2(file.getPath(), file.getSha1()));
                // A record created here is added at the end of the list, so its index is the last
                // position.
                bookmarkListIndex = library.bookmarks.size() - 1;
            }
            for (Quote2 quote : library.quotes) {
                if (file.getPath().equals(quote.getFilepath()) || file.getSha1() != null && file.getSha1().equals(quote.getSha1())) {
                    quoteIndex = library.quotes.indexOf(quote);
                    break;
                }
            }
            if (quoteIndex == -1) {
                library.quotes.add(new Quote2(file.getPath(), file.getSha1()));
                quoteIndex = library.quotes.size() - 1;
            }
            adapter.bookmarkAdapter.items.addAll(library.bookmarks.get(bookmarkListIndex).getBookmarkList());
            adapter.bookmarkAdapter.notifyDataSetChanged();
            // Each quote goes both into the tab list and into pdfView's overlay list, in the
            // record's order, which removeQuote relies on when it matches positions.
            for (Quote2.QuoteData data : library.quotes.get(quoteIndex).getQuotes()) {
                adapter.quoteAdapter.items.add(data);
                addQuoteView(data);
            }
            adapter.quoteAdapter.notifyDataSetChanged();
        }
        adapter.notifyItemChanged(0);
        adapter.notifyItemChanged(1);
        adapter.notifyItemChanged(2);
        pageSeekBar.setProgress(currentPage);
        // The label is one-based: a current page of 4 in 20 pages reads "5 / 20".
        pageText.setText(currentPage + 1 + " / " + pageCount);
        // Leaving fullscreen shows the toolbar, bottom bar and page panel for the freshly loaded
        // document.
        setFullscreen(false);
        updateSaveButton();
    }

    // Outline entries in reading order, children after their parent.
    private void addDocBookmarks(java.util.List bookmarks) {
        for (Object item : bookmarks) {
            DocBookmark bookmark = (DocBookmark) item;
            docBookmarks.add(bookmark);
            if (bookmark.hasChildren()) {
                // Recursion goes as deep as the outline, and each child is added right after its
                // parent.
                addDocBookmarks(bookmark.getChildren());
            }
        }
    }

    /**
     * Shows the selected match position, one-based, against the total number of matches: before
     * any selection searchIndex is -1, so ten matches show as 0 and 10. The read happens while
     * holding the lock on searchPages.
     */
    public final void updateSearchCount() {
        synchronized (searchPages) {
            String string = getContext().getString(2131886493, Integer.valueOf(searchIndex + 1),
                    Integer.valueOf(searchPages.size()));
            searchCountText.setText(string);
            return;
        }
    }
}
