package ru.quavilio.simplepdfreader.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.billing.BillingManager;
import app.common.PrefKeys;
import app.core.AppHelper;
import app.core.DialogManager;
import ru.quavilio.simplepdfreader.Injector;
import app.core.PdfLibrary;
import app.listeners.ActivityActions;
import app.listeners.ColumnCountSelectedListener;
import app.listeners.DelayedAction;
import app.listeners.FileActionClickListener;
import app.listeners.LibraryEventListener;
import app.listeners.MainMenuClickListener;
import app.listeners.MainUiActions;
import app.listeners.MediaScanListener;
import app.listeners.PdfActionListener;
import app.listeners.PrefSwitchClickListener;
import app.listeners.PreviewSwitchClickListener;
import app.listeners.ToolbarClickListener;
import app.pdf.list.MixedItemAdapter;
import app.pdf.list.PageImageAdapter;
import app.pdf.list.PdfListAdapter;
import app.pdf.list.PdfPrintAdapter;
import app.pdf.list.PdfSectionAdapter;
import app.tasks.ShareFileState;
import app.tasks.ImageExporter;
import app.tasks.PageRenderTask;
import app.tasks.PdfFileLoader;
import app.tasks.PdfFileScanner;
import app.tasks.FileScanStepRunnable;
import app.tasks.MetadataExtractRunnable;
import app.tasks.ProgressDialogController;
import app.tasks.ShareFileTask;
import app.util.FileUtils;
import app.listeners.FileListListener;
import app.tasks.UriPathResolver;
import io.github.obriza.colorpickerview.ColorPickerView;
import app.tasks.FileLoadListener;
import ru.quavilio.simplepdfreader.App;
import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.ads.AdsManager;
import ru.quavilio.simplepdfreader.ads.InterstitialType;
import ru.quavilio.simplepdfreader.customview.PdfMetaEditor;
import ru.quavilio.simplepdfreader.customview.PdfViewer;
import ru.quavilio.simplepdfreader.model.ImageConverterSettings;
import ru.quavilio.simplepdfreader.model.PdfFile3;

/**
 * The launcher and the host of every screen: the library, the viewer, settings and the image and
 * metadata screens. currentView picks the screen shown in the content area; the listeners in
 * app.listeners switch it and call back here.
 */
public class MainActivity extends AppCompatActivity {
    /** Read by the listeners before they call in; it carries no value of its own. */
    public static final int DEFAULT_CONST = 0;

    // Screens (currentView). 9 and 10 are set by the main menu before a document opens; they show
    // the library like any other number not listed here.
    public static final int VIEW_LIBRARY = 0;
    public static final int VIEW_READER = 1;
    public static final int VIEW_ABOUT = 2;
    public static final int VIEW_SETTINGS = 3;
    public static final int VIEW_PRO = 4;
    public static final int VIEW_FOLDER = 5;
    public static final int VIEW_IMAGES = 6;
    public static final int VIEW_FILE_INFO = 7;
    public static final int VIEW_PROFILE = 11;
    public static final int VIEW_METADATA = 12;

    /** Sent by BookDownloaderService (a local broadcast) when a background download ends. */
    public static final String ACTION_COMPLETE_DOWNLOAD = "ru.quavilio.simplepdfreader.COMPLETE_DOWNLOAD";
    /** BookDownloaderActivity hands a downloaded file over with this action. */
    public static final String ACTION_BOOK_DOWNLOAD_COMPLETE = "ru.quavilio.simplepdfreader.BOOK_DOWNLOAD_COMPLETE";
    /** A row of the home-screen widget was tapped: extras COMMAND="CLICK", ITEM=the PdfFile3. */
    public static final String ACTION_PDF_CLICK = "ACTION_PDF_CLICK";

    public AdsManager adsManager;
    public BillingManager statsController;
    public final MainUiActions uiActions = new MainUiActions(this);
    public final ActivityActions activityActions = new ActivityActions(this);

    // Views of the main layout
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public CoordinatorLayout snackbarParent;
    public View searchToolbar;
    public View searchBarView;
    public EditText searchEdit;
    public TextView titleView;
    public TextView menuButton;
    public TextView backButton;
    public TextView filterMenu;
    public TextView editMenu;
    public TextView sortButton;
    public ProgressBar searchProgress;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public PdfSectionAdapter pagerAdapter;
    public View libraryLayout;
    public View progressLayout;
    public TextView statusText;
    public TextView hintText;
    /** The files of one folder (screen 5). */
    public RecyclerView fileList;
    public View imagesLayout;
    public RecyclerView imagesList;
    public ImageView selectAllButton;
    public View aboutLayout;
    public View settingsLayout;
    public View proLayout;
    public View profileLayout;
    public TextView proStatusText;
    public View fileInfoLayout;
    public ImageView fileInfoCover;
    public TextView fileInfoName;
    public TextView fileInfoPath;
    public TextView fileInfoSize;
    public ProgressBar progressBar;
    public View shareButton;
    public View printButton;
    public View openWithButton;
    public View infoButton;
    public View deleteButton;
    public PdfMetaEditor metaEditor;
    public PdfViewer pdfViewer;
    /** The banner's container; adLayout is the second place an ad view is put. */
    public ViewGroup adContainer;
    public ViewGroup adLayout;
    /** Covers the window while an ad loads or images are exported or a document is saved. */
    public View loadingView;
    public View debugLogger;
    public ImageView authorColorView;
    public TextView excludedTotalText;
    public TextView recentCountText;
    public TextView bookmarkCountText;
    public MixedItemAdapter dirFilterAdapter;
    public MixedItemAdapter excludeAdapter;
    public final HashMap<String, TextView> priceViews = new HashMap<>();

    // State
    public int currentView = VIEW_LIBRARY;
    /** The screen nav_profile was opened from; back returns there. */
    public int profileFrom = VIEW_LIBRARY;
    /** The document being opened or shown; the password dialog retries it. */
    public PdfFile3 currentFile;
    /** The file the info screen shows. */
    public PdfFile3 infoFile;
    /** The folder whose files screen 5 lists. */
    public String currentFolder;
    /** What the password dialog's answer is for: 0 open, 1 convert to images, 2 edit metadata. */
    public int pendingAction = -1;
    public ImageConverterSettings pendingConvertSettings;
    public boolean pendingOpen;
    public boolean isFromIntent;
    public boolean checkPermission;
    public boolean isFromRecent;
    public boolean hasStoragePermission;
    /** Ads were off when the activity started, so no banner was made that would need removing. */
    public boolean adsRemoved;
    public int debugTapCount;
    public boolean allSelected;
    // Sort modes per tab (0 name, 1 size, 2 date); the recent tab keeps its own order.
    public int allFilesSortMode;
    public int favoritesSortMode;
    public int foldersSortMode;

    // Background work
    public PdfFileScanner fileScanner;
    public PdfFileLoader fileLoader;
    public ImageExporter imageExporter;
    public ProgressDialogController progressDialog;

    // Import of a picked or shared Uri into the private folder: documentOpener reports its steps
    // here (UriPathResolver, DownloadStepRunnable, ProgressEvent).
    public final UriPathResolver documentOpener = new UriPathResolver();
    public AlertDialog importDialog;
    public ProgressBar importProgress;

    public ActivityResultLauncher<String[]> filePicker;
    public ActivityResultLauncher<Intent> settingsLauncher;
    public ActivityResultLauncher<String> permissionLauncher;
    public ActivityResultLauncher<IntentSenderRequest> updateLauncher;
    public AppUpdateManager updateManager;

    /** A background download finished: the new file is looked for with a scan. */
    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Scans only with storage access, and not while the activity is finishing.
            if (!isFinishing() && hasStoragePermission) {
                scanFiles();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The dialog presenter is process-wide, so the newest activity replaces an older one's.
        DialogManager.getInstance().presenter = activityActions;
        // Read before the views are set up, because updateViews below hides the library without
        // it.
        hasStoragePermission = checkStoragePermission();
        // Read once. Later purchases go through onProStatusChanged, and the banner observer below
        // depends on this start value.
        adsRemoved = FileUtils.hasProAccess() || FileUtils.isAdsRemoved();

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        snackbarParent = findViewById(R.id.snackbar_parent);
        searchToolbar = findViewById(R.id.main_toolbar);
        searchBarView = findViewById(R.id.search_bar);
        searchEdit = findViewById(R.id.search_edit);
        titleView = findViewById(R.id.title_view);
        menuButton = findViewById(R.id.menu_button);
        backButton = findViewById(R.id.back_button);
        filterMenu = findViewById(R.id.search_button);
        editMenu = findViewById(R.id.view_type_button);
        sortButton = findViewById(R.id.sort_button);
        searchProgress = findViewById(R.id.search_progress);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        libraryLayout = findViewById(R.id.library_layout);
        progressLayout = findViewById(R.id.progress_layout);
        statusText = findViewById(R.id.status_text);
        hintText = findViewById(R.id.hint_text);
        fileList = findViewById(R.id.file_list);
        imagesLayout = findViewById(R.id.images_layout);
        imagesList = findViewById(R.id.images_list);
        selectAllButton = findViewById(R.id.select_all_button);
        aboutLayout = findViewById(R.id.about_layout);
        settingsLayout = findViewById(R.id.settings_layout);
        proLayout = findViewById(R.id.pro_layout);
        profileLayout = findViewById(R.id.profile_layout);
        proStatusText = findViewById(R.id.pro_status_text);
        fileInfoLayout = findViewById(R.id.file_info_layout);
        fileInfoCover = findViewById(R.id.file_info_cover);
        fileInfoName = findViewById(R.id.file_info_name);
        fileInfoPath = findViewById(R.id.file_info_path);
        fileInfoSize = findViewById(R.id.file_info_size);
        progressBar = findViewById(R.id.share_progress);
        shareButton = findViewById(R.id.share_button);
        printButton = findViewById(R.id.print_button);
        openWithButton = findViewById(R.id.open_with_button);
        infoButton = findViewById(R.id.info_button);
        deleteButton = findViewById(R.id.delete_button);
        metaEditor = findViewById(R.id.meta_editor);
        pdfViewer = findViewById(R.id.pdf_viewer);
        adContainer = findViewById(R.id.ad_container);
        adLayout = findViewById(R.id.ad_layout);
        loadingView = findViewById(R.id.loading_view);
        debugLogger = findViewById(R.id.debug_logger);
        authorColorView = findViewById(R.id.author_color_view);
        excludedTotalText = findViewById(R.id.excluded_total_text);
        recentCountText = findViewById(R.id.files_count_text);
        bookmarkCountText = findViewById(R.id.authors_count_text);
        // The keys must match the product ids in getSkuPrices; applySkuPrices updates only the
        // views named here.
        priceViews.put("donate_1_dollar", (TextView) findViewById(R.id.donate_1_price));
        priceViews.put("donate_5_dollars", (TextView) findViewById(R.id.donate_5_price));
        priceViews.put("donate_10_dollars", (TextView) findViewById(R.id.donate_10_price));
        priceViews.put("donate_20_dollars", (TextView) findViewById(R.id.donate_20_price));
        priceViews.put("tb_pro_sub_week", (TextView) findViewById(R.id.pro_week_price));
        priceViews.put("tb_pro_one_time", (TextView) findViewById(R.id.pro_one_time_price));

        // Library: four tabs over the section pager
        pagerAdapter = new PdfSectionAdapter(this, allFilesSortMode, favoritesSortMode, foldersSortMode,
                new LibraryEventListener(this));
        viewPager.setAdapter(pagerAdapter);
        // Titles follow the page order (0 all, 1 recent, 2 favourites, 3 folders). An adapter with
        // more than four pages would index past this array.
        final int[] tabTitles = {R.string.tab_all, R.string.tab_recent, R.string.tab_favorites, R.string.tab_folders};
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(tabTitles[position])).attach();
        fileList.setLayoutManager(new LinearLayoutManager(this));
        imagesList.setLayoutManager(new GridLayoutManager(this, 3));
        navigationView.setNavigationItemSelectedListener(new FileListListener(navigationView));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each tab filters its own section
                if (searchBarView.getVisibility() == View.VISIBLE) {
                    pagerAdapter.search(tabLayout.getSelectedTabPosition(), s.toString());
                }
            }
        });

        // Toolbar and screen buttons (MainMenuClickListener kinds)
        menuButton.setOnClickListener(new MainMenuClickListener(this, 1));
        backButton.setOnClickListener(new MainMenuClickListener(this, 2));
        sortButton.setOnClickListener(new MainMenuClickListener(this, 3));
        findViewById(R.id.search_clear).setOnClickListener(new MainMenuClickListener(this, 4));
        filterMenu.setOnClickListener(v -> openSearch());
        editMenu.setOnClickListener(v -> toggleViewType());
        findViewById(R.id.images_share).setOnClickListener(new MainMenuClickListener(this, 5));
        findViewById(R.id.images_save).setOnClickListener(new MainMenuClickListener(this, 6));
        selectAllButton.setOnClickListener(new MainMenuClickListener(this, 7));
        // Both scan buttons use the same kind 8.
        findViewById(R.id.scan_button).setOnClickListener(new MainMenuClickListener(this, 8));
        findViewById(R.id.settings_scan_button).setOnClickListener(new MainMenuClickListener(this, 8));
        findViewById(R.id.about_rate).setOnClickListener(new MainMenuClickListener(this, 10));
        findViewById(R.id.about_share).setOnClickListener(new MainMenuClickListener(this, 11));
        findViewById(R.id.about_feedback).setOnClickListener(new MainMenuClickListener(this, 14));
        findViewById(R.id.about_link_1).setOnClickListener(new MainMenuClickListener(this, 15));
        findViewById(R.id.about_link_2).setOnClickListener(new MainMenuClickListener(this, 16));
        findViewById(R.id.about_version).setOnClickListener(new MainMenuClickListener(this, 17));
        findViewById(R.id.open_file_button).setOnClickListener(new MainMenuClickListener(this, 28));
        findViewById(R.id.settings_permission).setOnClickListener(new MainMenuClickListener(this, 19));
        findViewById(R.id.permission_button).setOnClickListener(new MainMenuClickListener(this, 102));
        findViewById(R.id.info_last_open).setOnClickListener(new MainMenuClickListener(this, 20));
        findViewById(R.id.info_scan_autorun).setOnClickListener(new MainMenuClickListener(this, 21));
        findViewById(R.id.info_scroll_volume).setOnClickListener(new MainMenuClickListener(this, 22));
        findViewById(R.id.info_preview).setOnClickListener(new MainMenuClickListener(this, 23));
        findViewById(R.id.info_night_mode).setOnClickListener(new MainMenuClickListener(this, 24));
        findViewById(R.id.info_columns).setOnClickListener(new MainMenuClickListener(this, 25));

        // Settings: each switch row flips its switch (odd kinds), the switch itself saves (even)
        SharedPreferences prefs = (SharedPreferences) AppHelper.getInstance().wrapped;
        MaterialSwitch lastOpenSwitch = findViewById(R.id.switch_last_open);
        lastOpenSwitch.setChecked(prefs.getBoolean("PREF_SAVE_LAST_OPEN", false));
        lastOpenSwitch.setOnClickListener(new PrefSwitchClickListener(lastOpenSwitch, 0));
        findViewById(R.id.row_last_open).setOnClickListener(new PrefSwitchClickListener(lastOpenSwitch, 1));
        MaterialSwitch autorunSwitch = findViewById(R.id.switch_scan_autorun);
        autorunSwitch.setChecked(prefs.getBoolean("PREF_FILE_SCAN_AUTORUN", false));
        autorunSwitch.setOnClickListener(new PrefSwitchClickListener(autorunSwitch, 3));
        findViewById(R.id.row_scan_autorun).setOnClickListener(new PrefSwitchClickListener(autorunSwitch, 2));
        MaterialSwitch volumeSwitch = findViewById(R.id.switch_scroll_volume);
        volumeSwitch.setChecked(prefs.getBoolean("PREF_SCROLL_VOLUME", false));
        volumeSwitch.setOnClickListener(new PrefSwitchClickListener(volumeSwitch, 4));
        findViewById(R.id.row_scroll_volume).setOnClickListener(new PrefSwitchClickListener(volumeSwitch, 5));
        MaterialSwitch previewSwitch = findViewById(R.id.switch_preview);
        // Unlike the other switches, the preview defaults to on.
        previewSwitch.setChecked(prefs.getBoolean("PREF_SHOW_PREVIEW", true));
        previewSwitch.setOnClickListener(new PreviewSwitchClickListener(this, previewSwitch, 0));
        findViewById(R.id.row_preview).setOnClickListener(new PreviewSwitchClickListener(this, previewSwitch, 1));
        MaterialSwitch nightSwitch = findViewById(R.id.switch_night_mode);
        nightSwitch.setChecked(prefs.getBoolean("PREF_NIGHT_MODE", false));
        nightSwitch.setOnClickListener(new PreviewSwitchClickListener(this, nightSwitch, 2));
        findViewById(R.id.row_night_mode).setOnClickListener(new PreviewSwitchClickListener(this, nightSwitch, 3));
        Spinner columnSpinner = findViewById(R.id.column_spinner);
        ArrayAdapter<String> columns = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[]{"1", "2", "3", "4", "5"});
        columnSpinner.setAdapter(columns);
        // Stored column counts map to spinner positions 0 to 4 and are clamped. A count of 7
        // selects "5", and 0 selects "1".
        columnSpinner.setSelection(Math.max(0, Math.min(4,
                prefs.getInt("PREF_COLUMN_COUNT", getResources().getInteger(R.integer.grid_columns)) - 1)), false);
        columnSpinner.setOnItemSelectedListener(new ColumnCountSelectedListener(this, columnSpinner));
        dirFilterAdapter = new MixedItemAdapter(PdfLibrary.getInstance().dirFilterList, new PdfActionListener(this, 6));
        excludeAdapter = new MixedItemAdapter(PdfLibrary.getInstance().excludeList, new PdfActionListener(this, 7));
        RecyclerView dirFilterList = findViewById(R.id.dir_filter_list);
        dirFilterList.setLayoutManager(new LinearLayoutManager(this));
        dirFilterList.setAdapter(dirFilterAdapter);
        RecyclerView excludeList = findViewById(R.id.exclude_list);
        excludeList.setLayoutManager(new LinearLayoutManager(this));
        excludeList.setAdapter(excludeAdapter);
        excludedTotalText.setText(String.valueOf(prefs.getInt("PREF_FILE_SCAN_EXCLUDED_TOTAL", 0)));
        // The colour is ARGB; the default is opaque cyan when none is stored.
        authorColorView.setImageDrawable(new ColorDrawable(prefs.getInt("PREF_AUTHOR_COLOR", 0xFF00FFFF)));
        authorColorView.setOnClickListener(v -> showColorPicker());

        // Pro screens (ToolbarClickListener kinds)
        findViewById(R.id.donate_5_button).setOnClickListener(new ToolbarClickListener(this, 0));
        findViewById(R.id.donate_10_button).setOnClickListener(new ToolbarClickListener(this, 1));
        findViewById(R.id.donate_20_button).setOnClickListener(new ToolbarClickListener(this, 2));
        findViewById(R.id.profile_pro_button).setOnClickListener(new ToolbarClickListener(this, 3));
        findViewById(R.id.pro_week_button).setOnClickListener(new ToolbarClickListener(this, 4));
        findViewById(R.id.donate_1_button).setOnClickListener(new ToolbarClickListener(this, 7));
        // adsManager is assigned further down; the lambda reads the field only when the button is
        // clicked.
        findViewById(R.id.rewarded_button).setOnClickListener(v -> adsManager.showRewarded());

        // File info screen
        shareButton.setOnClickListener(v -> shareFile(infoFile));
        printButton.setOnClickListener(v -> printFile(infoFile));
        openWithButton.setOnClickListener(v -> openWith(infoFile));
        infoButton.setOnClickListener(v -> fileAction(infoFile, 7));
        deleteButton.setOnClickListener(v -> fileAction(infoFile, 5));

        pdfViewer.setHost(uiActions);
        metaEditor.callbacks = activityActions;
        if (PdfLibrary.getInstance().debugLogger) {
            debugLogger.setVisibility(View.VISIBLE);
            Injector.instance.get().enabled = true;
        }

        // Ads, billing, in-app update and the Activity Result launchers
        adsManager = new AdsManager(this, uiActions);
        // Without this observer the ads manager does not follow the lifecycle; the rewarded button
        // still calls it.
        if (!adsRemoved) {
            getLifecycle().addObserver(adsManager);
        }
        statsController = new BillingManager(activityActions);
        // Activity Result launchers must be registered before the activity is started, so they
        // belong in onCreate and not in a later click.
        filePicker = registerForActivityResult(new ActivityResultContracts.OpenDocument(),
                (ActivityResultCallback) new PdfActionListener(this, 0));
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                (ActivityResultCallback) new PdfActionListener(this, 1));
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                (ActivityResultCallback) new PdfActionListener(this, 2));
        updateLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                (ActivityResultCallback) new PdfActionListener(this, 3));
        updateManager = AppUpdateManagerFactory.create(this);
        updateManager.getAppUpdateInfo().addOnSuccessListener(new PdfActionListener(this, 4));

        // Only local broadcasts reach this receiver. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter(ACTION_COMPLETE_DOWNLOAD));
        documentOpener.attach(this);
        updateCounts();
        updateViews();

        if (hasStoragePermission && prefs.getBoolean("PREF_FILE_SCAN_AUTORUN", false)) {
            scanFiles();
        }
        loadMetadata(PdfLibrary.getInstance().allFiles);
        // An intent that names a document wins; the last file is reopened only when handleIntent
        // returns false.
        if (!handleIntent(getIntent()) && prefs.getBoolean("PREF_SAVE_LAST_OPEN", false)) {
            // Reopens the file that was open when the app was left
            String lastPath = prefs.getString("LAST_OPEN_FILEPATH", null);
            // A last file deleted meanwhile is skipped silently, and the library stays on screen.
            if (lastPath != null && new File(lastPath).exists()) {
                // The last file goes straight to the viewer without addToLibrary. openDocument
                // still adds it to the recent list.
                currentFile = new PdfFile3(lastPath);
                openDocument(null);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first intent after a recreate.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission may have been granted in the system settings meanwhile
        hasStoragePermission = checkStoragePermission();
        updateViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The place is saved only while a document is shown, before the lists below are written.
        if (currentView == VIEW_READER && currentFile != null) {
            pdfViewer.saveState();
        }
        // The viewer changes these records in memory only; they are stored here
        PdfLibrary library = PdfLibrary.getInstance();
        AppHelper.getInstance().saveList("PREF_INFO_PDF_V2", library.infoFiles);
        AppHelper.getInstance().saveList("PREF_BOOKMARKS_LIST_V2", library.bookmarks);
        AppHelper.getInstance().saveList("PREF_QUOTES_LIST_V2", library.quotes);
        AppHelper.getInstance().saveList("PREF_PDF_SEARCH_HISTORY_LIST_V2", library.searchHistory);
        // So are the file lists after the file menu's actions (favourites, recent, rename, delete)
        AppHelper.getInstance().saveList("PREF_PDF_ALL_V3", library.allFiles);
        AppHelper.getInstance().saveList("PREF_PDF_RECENT_V3", library.recentFiles);
        AppHelper.getInstance().saveList("PREF_PDF_BOOKMARKS_V3", library.bookmarkFiles);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        documentOpener.detach();
        // The background tasks only lose their listener; they are not stopped, and their results
        // no longer reach this activity.
        if (fileScanner != null) {
            fileScanner.listener = null;
        }
        if (fileLoader != null) {
            fileLoader.listener = null;
        }
        if (imageExporter != null) {
            imageExporter.listener = null;
        }
        activityActions.dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            goBack(true);
        }
    }

    /** With PREF_SCROLL_VOLUME the volume keys turn the pages of the open document. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys are consumed even on the first or last page. On page 0, VOLUME_UP
        // computes -1, the page stays put and the volume is not changed.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && currentView == VIEW_READER && pdfViewer.pdfFile != null
                && ((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_SCROLL_VOLUME", false)) {
            int page = pdfViewer.currentPage + (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? 1 : -1);
            if (page >= 0 && page < pdfViewer.pageCount) {
                pdfViewer.goToPage(page);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Request 101: the in-app file picker (FilePickerLauncher) returns the chosen path. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("result_file_path");
            if (path != null) {
                File file = new File(path);
                if (file.isDirectory()) {
                    // A folder was picked: it joins the scanned folders
                    ArrayList dirs = PdfLibrary.getInstance().dirFilterList;
                    // A folder that is already listed is not added again, but the empty
                    // placeholders are still refreshed below.
                    if (!dirs.contains(path)) {
                        dirs.add(path);
                        AppHelper.getInstance().saveFileScanFilterList(dirs);
                        dirFilterAdapter.items.add(path);
                        dirFilterAdapter.notifyItemInserted(dirFilterAdapter.items.size() - 1);
                    }
                    updateFilterState();
                } else {
                    openDocument(addToLibrary(new PdfFile3(path)));
                }
            }
        }
    }

    /**
     * VIEW intents (a PDF from another app or a finished download), BOOK_DOWNLOAD_COMPLETE and the
     * widget's ACTION_PDF_CLICK open their document; false when the intent names none.
     */
    public boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        if (ACTION_PDF_CLICK.equals(action) && "CLICK".equals(intent.getStringExtra("COMMAND"))) {
            PdfFile3 item = (PdfFile3) intent.getSerializableExtra("ITEM");
            intent.setAction(null);
            if (item != null) {
                isFromIntent = true;
                openDocument(item);
                return true;
            }
        } else if ((Intent.ACTION_VIEW.equals(action) || ACTION_BOOK_DOWNLOAD_COMPLETE.equals(action))
                && intent.getData() != null) {
            Uri uri = intent.getData();
            // The intent is used once, so a recreated activity does not open it again
            intent.setAction(null);
            isFromIntent = true;
            if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
                // A failed download hands over the path of the file it deleted: that one only
                // shows the load error and stays out of the library.
                PdfFile3 file = new PdfFile3(uri.getPath());
                // A path that no longer exists is still handed to the viewer to show its load
                // error, but it is not added to the library.
                openDocument(new File(uri.getPath()).exists() ? addToLibrary(file) : file);
            } else {
                // Content and other Uris are copied into the private folder first;
                // onDocumentResolved opens the copy.
                documentOpener.open(this, uri);
            }
            return true;
        }
        return false;
    }

    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 30) {
            // All-files access, asked for the primary external storage
            return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
        }
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Requests 102 and 103 ask for storage access after a confirm dialog. */
    public void requestPermission(int requestCode) {
        DialogManager.getInstance().showConfirmDialog(this, settingsLauncher, permissionLauncher);
    }

    /** Back from the permission request or the all-files-access screen. */
    public void handlePermissionResult() {
        hasStoragePermission = checkStoragePermission();
        if (currentView == VIEW_READER) {
            // The library is brought up to date when the document is closed
            checkPermission = hasStoragePermission;
            return;
        }
        updateViews();
        if (hasStoragePermission) {
            scanFiles();
        } else {
            PrefKeys.showToast(this, R.string.isNotPdf, 0);
        }
    }

    public void openFileChooser() {
        filePicker.launch(new String[]{"application/pdf"});
    }

    // Screens

    /** Shows the views of currentView and hides the others. */
    public void updateViews() {
        int view = currentView;
        // Only 0, 9 and 10 count as the library. Any other unlisted number, such as 8, hides every
        // content view and shows the back button.
        boolean library = view == VIEW_LIBRARY || view == 9 || view == 10;
        libraryLayout.setVisibility(library && hasStoragePermission ? View.VISIBLE : View.GONE);
        progressLayout.setVisibility(library && !hasStoragePermission ? View.VISIBLE : View.GONE);
        if (library && !hasStoragePermission) {
            statusText.setText(R.string.permission_needed);
            hintText.setText(R.string.permission_hint);
        }
        fileList.setVisibility(view == VIEW_FOLDER ? View.VISIBLE : View.GONE);
        imagesLayout.setVisibility(view == VIEW_IMAGES ? View.VISIBLE : View.GONE);
        aboutLayout.setVisibility(view == VIEW_ABOUT ? View.VISIBLE : View.GONE);
        settingsLayout.setVisibility(view == VIEW_SETTINGS ? View.VISIBLE : View.GONE);
        proLayout.setVisibility(view == VIEW_PRO ? View.VISIBLE : View.GONE);
        profileLayout.setVisibility(view == VIEW_PROFILE ? View.VISIBLE : View.GONE);
        fileInfoLayout.setVisibility(view == VIEW_FILE_INFO ? View.VISIBLE : View.GONE);
        metaEditor.setVisibility(view == VIEW_METADATA ? View.VISIBLE : View.GONE);
        pdfViewer.setVisibility(view == VIEW_READER ? View.VISIBLE : View.GONE);
        // The viewer has its own toolbar
        searchToolbar.setVisibility(view == VIEW_READER || searchBarView.getVisibility() == View.VISIBLE
                ? View.GONE : View.VISIBLE);
        if (view == VIEW_READER) {
            searchBarView.setVisibility(View.GONE);
        }
        menuButton.setVisibility(library ? View.VISIBLE : View.GONE);
        backButton.setVisibility(library ? View.GONE : View.VISIBLE);
        filterMenu.setVisibility(library ? View.VISIBLE : View.GONE);
        editMenu.setVisibility(library ? View.VISIBLE : View.GONE);
        sortButton.setVisibility(library ? View.VISIBLE : View.GONE);
        adContainer.setVisibility(view == VIEW_READER ? View.GONE : View.VISIBLE);
        drawerLayout.setDrawerLockMode(library ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (view == VIEW_PRO || view == VIEW_PROFILE) {
            updateProViews();
        }
    }

    public void showScreen(int view) {
        // closeSearch runs before currentView changes; updateViews then sets the toolbar for the
        // new screen.
        closeSearch();
        currentView = view;
        updateViews();
        // The title is reset on every switch, so callers that want another title set it after
        // showScreen, as goBack and showImages do.
        setToolbarTitle(null);
    }

    /** The title of the current screen; null gives the screen's own name. */
    public void setToolbarTitle(String title) {
        if (title == null) {
            int res;
            switch (currentView) {
                case VIEW_ABOUT:
                    res = R.string.nav_about;
                    break;
                case VIEW_SETTINGS:
                    res = R.string.nav_settings;
                    break;
                case VIEW_PRO:
                case VIEW_PROFILE:
                    res = R.string.nav_profile;
                    break;
                case VIEW_METADATA:
                    res = R.string.metadata_title;
                    break;
                default:
                    res = R.string.app_name;
            }
            title = getString(res);
        }
        titleView.setText(title);
    }

    /** Selects one of the library's tabs (0 all, 1 recent, 2 favourites, 3 folders). */
    public void showPage(int page) {
        if (currentView != VIEW_LIBRARY) {
            showScreen(VIEW_LIBRARY);
        }
        viewPager.setCurrentItem(page, false);
    }

    /**
     * One step back: search bar, then the screen (the viewer handles its own panels), then, from
     * the library, the app is left when exit is true.
     */
    public void goBack(boolean exit) {
        if (searchBarView.getVisibility() == View.VISIBLE) {
            closeSearch();
            return;
        }
        switch (currentView) {
            case VIEW_READER:
                pdfViewer.handleBack();
                break;
            case VIEW_PRO:
                showScreen(VIEW_PROFILE);
                break;
            case VIEW_PROFILE:
                // Returning to the pro screens from the profile would bounce between them, so the
                // library is shown instead.
                showScreen(profileFrom == VIEW_PRO || profileFrom == VIEW_PROFILE ? VIEW_LIBRARY : profileFrom);
                break;
            case VIEW_FILE_INFO:
                // A document still open in the viewer comes first, then the folder list when the
                // file came from there, else the library.
                showScreen(pdfViewer.pdfFile != null ? VIEW_READER : isFromRecent ? VIEW_FOLDER : VIEW_LIBRARY);
                if (currentView == VIEW_FOLDER) {
                    setToolbarTitle(currentFolder);
                }
                break;
            case VIEW_IMAGES:
                allSelected = false;
                // Dropping the adapter lets the grid release the page images; they start out
                // checked when shown again.
                imagesList.setAdapter(null);
                showScreen(VIEW_LIBRARY);
                break;
            case VIEW_SETTINGS:
                // Opened from the viewer's menu: back to the open document
                if (pdfViewer.pdfFile != null) {
                    showScreen(VIEW_READER);
                    break;
                }
            // VIEW_SETTINGS falls through to here when no document is open, so it also resets
            // isFromRecent and returns to the library.
            case VIEW_METADATA:
            case VIEW_FOLDER:
            case VIEW_ABOUT:
                isFromRecent = false;
                showScreen(VIEW_LIBRARY);
                break;
            // This covers the library itself and the unlisted numbers 9 and 10, which only go to
            // the library. Leaving the app needs exit to be true.
            default:
                if (currentView != VIEW_LIBRARY) {
                    showScreen(VIEW_LIBRARY);
                } else if (exit) {
                    requestExit(0);
                }
        }
    }

    /** Leaves the app (nav_exit passes 2); an open document keeps its place first. */
    public void requestExit(int reason) {
        if (currentView == VIEW_READER && currentFile != null) {
            pdfViewer.saveState();
        }
        finish();
    }

    /**
     * Night mode (the preview switch's other kinds): stored and applied; AppCompat recreates the
     * screen (ActivityCompat.recreate).
     */
    public void applyOption(boolean enabled) {
        AppHelper.getInstance().saveBoolean("PREF_NIGHT_MODE", enabled);
        AppCompatDelegate.setDefaultNightMode(enabled ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** The author colour of the file rows; OK stores it (pdf.list.RowClickListener 8). */
    public void showColorPicker() {
        DialogManager dialogs = DialogManager.getInstance();
        dialogs.dismiss();
        View view = getLayoutInflater().inflate(R.layout.dialog_author_color, null, false);
        ColorPickerView picker = view.findViewById(R.id.color_picker);
        view.findViewById(R.id.btnPositive).setOnClickListener(new app.pdf.list.RowClickListener(dialogs, 8, picker));
        view.findViewById(R.id.btnNegative).setOnClickListener(v -> dialogs.dismiss());
        dialogs.show(new AlertDialog.Builder(this).setView(view));
    }

    /** List or grid rows for the file tabs (PREF_FILES_TYPE). */
    public void toggleViewType() {
        SharedPreferences prefs = (SharedPreferences) AppHelper.getInstance().wrapped;
        // Unset counts as the list (true), so the first toggle stores false and switches to the
        // grid.
        AppHelper.getInstance().saveBoolean("PREF_FILES_TYPE", !prefs.getBoolean("PREF_FILES_TYPE", true));
        // The folder tab (3) has no list or grid rows
        for (int i = 0; i < 3; i++) {
            // The payload lets the pages rebind in place instead of being rebuilt.
            pagerAdapter.notifyItemChanged(i, "UPDATE_VIEW_TYPE");
        }
    }

    // Library search

    public void openSearch() {
        if (currentView != VIEW_LIBRARY) {
            showScreen(VIEW_LIBRARY);
        }
        searchToolbar.setVisibility(View.GONE);
        searchBarView.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();
    }

    /** Hides the search bar; every tab shows its whole list again. */
    public void closeSearch() {
        if (searchBarView.getVisibility() != View.VISIBLE) {
            return;
        }
        searchEdit.setText("");
        // Every tab, not only the selected one, is reset, because each tab may hold an earlier
        // query.
        for (int tab = 0; tab < 4; tab++) {
            pagerAdapter.search(tab, "");
        }
        searchEdit.clearFocus();
        searchBarView.setVisibility(View.GONE);
        searchToolbar.setVisibility(currentView == VIEW_READER ? View.GONE : View.VISIBLE);
    }

    public void showInfo(String message) {
        Snackbar.make(snackbarParent, message, Snackbar.LENGTH_LONG).show();
    }

    // Folder scan and metadata extraction

    /** Looks for PDFs on the device (FileScanStepRunnable); found files reach the lists. */
    public void scanFiles() {
        // An earlier scan stops reporting to this activity. It is not cancelled here.
        if (fileScanner != null) {
            fileScanner.listener = null;
        }
        fileScanner = new PdfFileScanner(this, App.workerPool, App.fileStore);
        // With folders chosen in the settings only those are searched, else the whole device
        fileScanner.scanSelected = !PdfLibrary.getInstance().dirFilterList.isEmpty();
        fileScanner.scanAll = !fileScanner.scanSelected;
        fileScanner.attach(new LibraryEventListener(this));
        App.workerPool.execute(new FileScanStepRunnable(fileScanner, 0));
    }

    /** The scan ended: the library is stored, progress off, counters and placeholders brought up to date. */
    public void refreshList() {
        AppHelper.getInstance().saveList("PREF_PDF_ALL_V3", PdfLibrary.getInstance().allFiles);
        searchProgress.setVisibility(View.GONE);
        updateCounts();
        for (int i = 0; i < 4; i++) {
            pagerAdapter.notifyItemChanged(i, "CHECK_PLACEHOLDER");
        }
        loadMetadata(PdfLibrary.getInstance().allFiles);
    }

    /** Reads hash, page count, metadata and cover of the files that have none yet (PdfFileLoader). */
    public void loadMetadata(ArrayList files) {
        ArrayList todo = new ArrayList();
        for (PdfFile3 file : (ArrayList<PdfFile3>) files) {
            if (file.getSha1() == null) {
                todo.add(file);
            }
        }
        // With nothing to read, a loader that is already running keeps its listener and goes on
        // reporting.
        if (todo.isEmpty()) {
            return;
        }
        // The previous loader loses its listener but is not cancelled here; only the new one
        // reports back.
        if (fileLoader != null) {
            fileLoader.listener = null;
        }
        fileLoader = new PdfFileLoader(this, App.workerPool, App.fileStore);
        fileLoader.files.addAll(todo);
        fileLoader.attach(new FileLoadListener(this));
        App.workerPool.execute(new MetadataExtractRunnable(fileLoader, 0));
    }

    public void updateCounts() {
        // The counts are refreshed after every change to the lists, including the scan's end and
        // deletions.
        recentCountText.setText(PdfLibrary.getInstance().getAllCount());
        bookmarkCountText.setText(PdfLibrary.getInstance().getAuthorCount());
    }

    /** A scan folder or exclude term was added or removed. */
    public void updateFilterState() {
        findViewById(R.id.dir_filter_empty).setVisibility(dirFilterAdapter.items.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.exclude_empty).setVisibility(excludeAdapter.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // Opening and closing documents

    /**
     * A file missing on the device cannot be opened: the click ends with a message. Returns true
     * when the click is handled here.
     */
    public static boolean tryOpenInViewer(MainActivity activity, PdfFile3 file) {
        // true means the click is used up by the message; false lets the caller go on opening the
        // file.
        if (!new File(file.getPath()).exists()) {
            PrefKeys.showToast(activity, R.string.errorCantLoadPdf, 1);
            return true;
        }
        return false;
    }

    /** A cover tap shows the file's screen with that cover. */
    public static void openPreview(MainActivity activity, ImageView cover, PdfFile3 file) {
        activity.openFileInfo(file);
        Drawable drawable = cover.getDrawable();
        if (drawable != null) {
            activity.fileInfoCover.setImageDrawable(drawable);
        }
    }

    /** A row of the folder list was tapped: closing the document returns to that folder. */
    public void openFileView(PdfFile3 file) {
        isFromRecent = true;
    }

    /** A row of the library was tapped: the document opens once the interstitial is over. */
    public void openPdf(PdfFile3 file) {
        pendingOpen = true;
        isFromRecent = false;
    }

    /**
     * Shows the viewer with the file (currentFile when null): it joins the recent list and, with
     * PREF_SAVE_LAST_OPEN, is reopened on the next start.
     */
    public void openDocument(PdfFile3 file) {
        if (file != null) {
            // The viewer works on a PdfFile3.copy of the passed file, not on the caller's object.
            currentFile = PdfFile3.copy(file);
        }
        // Cleared even when there is nothing to open, so a waiting open from the library does not
        // repeat.
        pendingOpen = false;
        if (currentFile == null) {
            return;
        }
        // contains and indexOf go by PdfFile3.equals, so an equal record already in the list
        // counts as present.
        if (!PdfLibrary.getInstance().recentFiles.contains(currentFile)) {
            PdfLibrary.getInstance().addFile(currentFile, "PREF_PDF_RECENT_V3");
            AppHelper.getInstance().saveList("PREF_PDF_RECENT_V3", PdfLibrary.getInstance().recentFiles);
            // Section 1 is the recent tab, which gets the updated list.
            pagerAdapter.setSectionList(PdfLibrary.getInstance().recentFiles, 1);
        }
        if (((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_SAVE_LAST_OPEN", false)) {
            AppHelper.getInstance().putString("LAST_OPEN_FILEPATH", currentFile.getPath());
        }
        closeSearch();
        currentView = VIEW_READER;
        updateViews();
        // From here, the password dialog's answer retries opening this document.
        pendingAction = 0;
        pdfViewer.openDocument(currentFile, null);
    }

    /** The viewer lets go of its document (before another one opens). */
    public void closeDocument() {
        if (pdfViewer.pdfFile != null) {
            pdfViewer.saveState();
        }
        // The state is saved only when a document was loaded, but the viewer is always closed.
        pdfViewer.closeDocument();
    }

    /** Leaves the viewer; with showAd an interstitial may come first (AdsManager CLOSE_DOC). */
    public void closeViewer(boolean showAd) {
        setLoading(false);
        adsManager.showInterstitial(InterstitialType.CLOSE_DOC, showAd);
    }

    /**
     * Back to the library after a document opened from an intent, or after storage access was
     * granted while it was open: the lists are brought up to date.
     */
    public void reloadDocument() {
        hasStoragePermission = checkStoragePermission();
        showScreen(VIEW_LIBRARY);
        pagerAdapter.refreshAll();
        updateCounts();
        // The device is searched once if no search ran yet in this activity
        if (hasStoragePermission && fileScanner == null) {
            scanFiles();
        }
    }

    /** Back to the library, after the storage access is checked again. */
    public void checkStorage() {
        hasStoragePermission = checkStoragePermission();
        showScreen(VIEW_LIBRARY);
    }

    /** Back to the library without storage access: it shows the permission request. */
    public void openDefault() {
        showScreen(VIEW_LIBRARY);
    }

    /** Back in the folder list (screen 5) with the file that was open in view. */
    public void openFile(PdfFile3 file) {
        setToolbarTitle(currentFolder);
        RecyclerView.Adapter adapter = fileList.getAdapter();
        if (file != null && adapter instanceof PdfListAdapter) {
            int position = ((PdfListAdapter) adapter).displayItems.indexOf(file);
            if (position != -1) {
                fileList.scrollToPosition(position);
            }
        }
    }

    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** The adapter of the folder list (screen 5), in the list or grid mode of the library. */
    public PdfListAdapter getFolderAdapter() {
        boolean isList = ((SharedPreferences) AppHelper.getInstance().wrapped).getBoolean("PREF_FILES_TYPE", true);
        return new PdfListAdapter(this, isList, new LibraryEventListener(this));
    }

    /** The file is added to the library (all documents) unless it is there already. */
    public PdfFile3 addToLibrary(PdfFile3 file) {
        PdfLibrary library = PdfLibrary.getInstance();
        // An equal file already in the library returns the stored record, which keeps its read
        // metadata, instead of the new one.
        int index = library.allFiles.indexOf(file);
        if (index != -1) {
            return (PdfFile3) library.allFiles.get(index);
        }
        library.addFile(file, "PREF_PDF_ALL_V3");
        AppHelper.getInstance().saveList("PREF_PDF_ALL_V3", library.allFiles);
        pagerAdapter.addFile(file);
        updateCounts();
        // Only the new file is read; loadMetadata skips it if it already has a hash.
        loadMetadata(new ArrayList(Collections.singletonList(file)));
        return file;
    }

    // File info screen and file actions

    public void openFileInfo(PdfFile3 file) {
        infoFile = file;
        // The placeholder replaces any cover from an earlier file; openPreview then sets the
        // tapped cover.
        fileInfoCover.setImageResource(R.drawable.pdf_placeholder);
        fileInfoName.setText(file.getFilename());
        fileInfoPath.setText(file.getPath());
        fileInfoSize.setText(FileUtils.formatFileSize(file.getSize()));
        showScreen(VIEW_FILE_INFO);
        // Set after showScreen, which would otherwise reset the title to the app name.
        titleView.setText(file.getFilename());
    }

    /** Copies the file into the cache and shares it (ShareFileTask); the buttons wait meanwhile. */
    public void shareFile(PdfFile3 file) {
        ShareFileState state = new ShareFileState(App.workerPool, App.fileStore);
        state.listener = activityActions;
        // A weak reference, so the copy task does not keep a finished activity reachable.
        state.contextReference = new WeakReference<>(this);
        state.targetFileName = file.getFilename();
        state.sourceFilePath = file.getPath();
        App.workerPool.execute(new ShareFileTask(state, 0));
    }

    public void printFile(PdfFile3 file) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // Without a print service or with the file gone, nothing happens and no message is shown.
        if (printManager != null && new File(file.getPath()).exists()) {
            printManager.print("Document", new PdfPrintAdapter(file.getPath(), file.getFilename()),
                    new PrintAttributes.Builder().build());
        }
    }

    /** Offers the apps that can show a PDF. */
    public void openWith(PdfFile3 file) {
        // The authority must match the FileProvider declared for this package; getUriForFile
        // throws for files outside its configured paths.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(file.getPath()));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
        } catch (ActivityNotFoundException e) {
            PrefKeys.showToast(this, R.string.app_uri_link_not_supported_error, 1);
        }
    }

    /** The file menu's actions (FileActionClickListener) for the info screen, which has no popup to close. */
    public void fileAction(PdfFile3 file, int mode) {
        // The popup is only there to satisfy the constructor; the click passes no view.
        new FileActionClickListener(this, new PopupWindow(this), file, mode).onClick(null);
    }

    /** The file is gone from the device: it leaves every list (the media store is told too). */
    public void onFileDeleted(File file, PdfFile3 pdfFile) {
        removeFromLibrary(pdfFile);
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null,
                new MediaScanListener(this, file, pdfFile));
    }

    public void removeFromLibrary(PdfFile3 pdfFile) {
        PdfLibrary library = PdfLibrary.getInstance();
        // The file leaves the all, recent and favourites lists and its bookmarks and quotes, so
        // nothing points to the deleted path.
        library.removeFile(pdfFile, "PREF_PDF_ALL_V3");
        library.removeFile(pdfFile, "PREF_PDF_RECENT_V3");
        library.removeFile(pdfFile, "PREF_PDF_BOOKMARKS_V3");
        library.removeBookmark(pdfFile);
        library.removeQuote(pdfFile);
        pagerAdapter.removeFile(pdfFile);
        if (fileList.getAdapter() instanceof PdfListAdapter) {
            ((PdfListAdapter) fileList.getAdapter()).removeFile(pdfFile);
        }
        updateCounts();
        if (currentView == VIEW_FILE_INFO) {
            // exit is false, so deleting from the info screen goes back one screen but never
            // closes the app.
            goBack(false);
        }
    }

    // Page images (screen 6)

    /** Renders every page to an image (PageRenderTask) behind a progress dialog. */
    public static void convertToImages(MainActivity activity, ImageConverterSettings settings, String password) {
        activity.activityActions.dismissDialog();
        ProgressDialogController controller = new ProgressDialogController(activity, App.workerPool, App.fileStore);
        controller.listener = activity.activityActions;
        controller.settings = settings;
        // The password travels in the controller's title field.
        controller.title = password;
        activity.progressDialog = controller;
        controller.dialog.show();
        controller.host.execute(new PageRenderTask(controller, 0));
    }

    /** The images of dir in a grid (after converting a document). */
    public void showImages(File dir) {
        // The page images start out checked (PageImage)
        allSelected = true;
        PageImageAdapter adapter = new PageImageAdapter(dir.getAbsolutePath(), new PdfActionListener(this, 5));
        imagesList.setAdapter(adapter);
        selectAllButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_select_all_checked));
        showScreen(VIEW_IMAGES);
        // The count comes from the adapter, so it shows every page as checked when the grid opens.
        setToolbarTitle(getString(R.string.images_selected, adapter.getCheckedPages().size()));
    }

    // Metadata editor (screen 12) and password retries

    /** Viewer menu entry: the app settings. */
    public void handleMenu() {
        showScreen(VIEW_SETTINGS);
    }

    // Pro, donations and in-app update

    public void updateProViews() {
        boolean pro = FileUtils.hasProAccess();
        proStatusText.setText(pro ? R.string.pro_active : R.string.pro_inactive);
        applySkuPrices(statsController.getSkuPrices());
    }

    /** Shows the store's price under each product button; products the store did not list keep theirs. */
    public void applySkuPrices(HashMap prices) {
        for (String sku : priceViews.keySet()) {
            String price = (String) prices.get(sku);
            // A product the store did not list keeps its previous text.
            if (price != null) {
                priceViews.get(sku).setText(price);
            }
        }
    }

    public void onProPurchased() {
        onProStatusChanged();
    }

    /**
     * The bought products changed: with Pro or ads removed the ads stop and the toolbar and menu
     * show the new state (DelayedAction 3); otherwise the ads run again (DelayedAction 4).
     */
    public void onProStatusChanged() {
        // runOnUiThread runs at once when already on the UI thread; otherwise the action is posted
        // there.
        runOnUiThread(new DelayedAction(this, FileUtils.hasProAccess() || FileUtils.isAdsRemoved() ? 3 : 4));
    }

    public void refreshToolbar() {
        setToolbarTitle(null);
    }

    public void refreshMenu() {
        if (currentView == VIEW_PRO || currentView == VIEW_PROFILE) {
            updateProViews();
        }
    }

    /** Counts one more donation of the amount the key names (PREF_DONATE_*_COUNT). */
    public void applyDonation(String key) {
        AppHelper prefs = AppHelper.getInstance();
        // The stored count goes up by one; 2 becomes 3, and a missing key becomes 1.
        prefs.saveInt(((SharedPreferences) prefs.wrapped).getInt(key, 0) + 1, key);
        PrefKeys.showToast(this, R.string.donation_thanks, 1);
    }

    /** An update was downloaded (in-app update): it is installed now. */
    public void onUpdateReady() {
        updateManager.completeUpdate();
    }

    // Uri import (documentOpener)

    /** The import started: shows a progress dialog that waits for the first percentage. */
    public void onImportStarted() {
        if (importDialog == null) {
            importProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            importProgress.setMax(100);
            // Indeterminate until setImportProgress reports a percentage.
            importProgress.setIndeterminate(true);
            // The user cannot cancel it; only onDocumentResolved dismisses it.
            importDialog = new AlertDialog.Builder(this).setView(importProgress).setCancelable(false).create();
        }
        importDialog.show();
    }

    /** Import progress in percent; -1 while the length is unknown. */
    public void setImportProgress(int progress) {
        if (importProgress != null) {
            // -1 keeps the bar spinning; 40 shows 40 of 100.
            importProgress.setIndeterminate(progress < 0);
            if (progress >= 0) {
                importProgress.setProgress(progress);
            }
        }
    }

    /** The import ended: the private copy is opened, or the failure is reported. */
    public void onDocumentResolved(String path, boolean success) {
        if (importDialog != null) {
            importDialog.dismiss();
            // Once cleared, a late progress call is ignored and the next import builds a fresh
            // dialog.
            importDialog = null;
            importProgress = null;
        }
        if (success) {
            // The private copy joins the library before it opens, like a file picked from the
            // device.
            openDocument(addToLibrary(new PdfFile3(path)));
        } else {
            PrefKeys.showToast(this, R.string.import_failed, 1);
        }
    }
}
