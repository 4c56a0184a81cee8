/*
 * Runs BookDownloaderActivity and BookDownloaderService against a loopback HttpServer to check
 * what is saved where, which errors are shown and how a finished book reaches MainActivity; the
 * last test drives PdfWidgetProvider and its row factory by hand. The server counts its requests,
 * so a test can prove that a refused or already saved book never reached the network. It sends the
 * book in two halves with a pause between them, so a download is still running when progress or a
 * repeated request is checked. Each test clears the preferences first, and the server is stopped
 * after each.
 */
package ru.quavilio.simplepdfreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavilio.simplepdfreader.PickersTest.libraryHas;
import static ru.quavilio.simplepdfreader.PickersTest.text;
import static ru.quavilio.simplepdfreader.PickersTest.waitForViewer;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.PdfJson;
import app.core.PdfLibrary;
import ru.quavilio.simplepdfreader.activity.BookDownloaderActivity;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.service.BookDownloaderService;
import widget.PdfWidgetProvider;
import widget.PdfWidgetService;

/** The book downloader (activity and service) against a local HTTP server, and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    /**
     * A fresh server per test, bound to a free loopback port.
     */
    private HttpServer server;
    /**
     * The bytes served for the guide, compared byte for byte with the saved copy.
     */
    private byte[] pdf;
    /**
     * Counts every request, 404s included.
     */
    private final AtomicInteger requests = new AtomicInteger();

    /** Serves /books/Guide.pdf (the second half 1.5 s after the first); anything else is 404. */
    @Before
    public void startServer() throws Exception {
        AppRestart.prefs().edit().clear().commit();
        // Robolectric's user has no external folder; Environment.isExternalStorageManager() reads the first one
        ShadowEnvironment.addExternalDir("primary");
        // The served book is generated in the cache folder, apart from the downloads folder, so a
        // file found in the downloads folder can only be the downloaded copy.
        pdf = Files.readAllBytes(TestPdfs.book(new File(RuntimeEnvironment.getApplication().getCacheDir(), "served"),
                "Guide.pdf", "Guide", "Hal", "one", "two", "three").toPath());
        // Port 0 lets the system pick a free port, which url reads back from the bound address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            if (!exchange.getRequestURI().getPath().equals("/books/Guide.pdf")) {
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // The full length is announced up front, so the downloader can work out a percentage
            // while only the first half has arrived.
            exchange.sendResponseHeaders(200, pdf.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pdf, 0, pdf.length / 2);
                out.flush();
                // The pause holds the connection open halfway through the body, which keeps the
                // download running while a test checks it.
                Thread.sleep(1500);
                out.write(pdf, pdf.length / 2, pdf.length - pdf.length / 2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // A cached pool lets other requests be answered while one handler sleeps, such as the
        // second and third downloads in the service test.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees the port before the next test starts its own server.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static BookDownloaderActivity download(String url) {
        // An ACTION_VIEW intent with the URL as its data, aimed at the downloader activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setClass(RuntimeEnvironment.getApplication(), BookDownloaderActivity.class);
        BookDownloaderActivity activity = Robolectric.buildActivity(BookDownloaderActivity.class, intent).setup().get();
        Screen.settle();
        return activity;
    }

    @Test
    public void downloaderActivityFetchesTheBookWithProgressAndHandsItToTheReader() throws Exception {
        Screen.grantStorage();
        BookDownloaderActivity downloader = download(url("/books/Guide.pdf"));
        // The activity finishes once it has handed the book over.
        Screen.settleUntil("the download", downloader::isFinishing);

        File saved = new File(Screen.downloads(), "Guide.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
        ProgressBar bar = downloader.findViewById(R.id.progressBookDownloader);
        TextView percent = downloader.findViewById(R.id.tvBookDownloaderProgress);
        assertTrue(bar.getProgress() > 0);
        // The percentage text matches the progress bar's value with a percent sign added.
        assertEquals(bar.getProgress() + "%", percent.getText().toString());
        Intent handOver = shadowOf(downloader).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_BOOK_DOWNLOAD_COMPLETE, handOver.getAction());
        assertEquals(Uri.fromFile(saved), handOver.getData());
        assertEquals("application/pdf", handOver.getType());

        // The hand-over intent is launched as given, so the reader opens the saved file and adds
        // it to the library.
        MainActivity reader = Screen.launch(handOver);
        waitForViewer(reader, saved.getAbsolutePath());
        assertTrue(libraryHas(saved.getAbsolutePath()));
    }

    @Test
    public void downloaderActivityRefusesWhatItCannotFetchAndReusesAFinishedFile() throws Exception {
        Screen.grantStorage();
        // An ftp URL and a URL whose path is just "/" are both refused before any request is made,
        // as the zero request count below confirms.
        for (String refused : new String[]{"ftp://127.0.0.1/books/Guide.pdf", url("/")}) {
            BookDownloaderActivity downloader = download(refused);
            assertFalse(refused, downloader.isFinishing());
            assertNull(refused, shadowOf(downloader).getNextStartedActivity());
        }
        assertEquals(0, requests.get());
        // Not even the downloads folder is created for a refused URL.
        assertFalse(Screen.downloads().exists());

        // A book downloaded before is handed over without asking the server
        File old = TestPdfs.book(Screen.downloads(), "Old.pdf", "Old", "Ivy", "x");
        // The server has no /books/Old.pdf, so only the file already saved under that name can be
        // what is handed over.
        BookDownloaderActivity downloader = download(url("/books/Old.pdf"));
        Screen.settleUntil("the hand-over", downloader::isFinishing);
        assertEquals(Uri.fromFile(old), shadowOf(downloader).getNextStartedActivity().getData());
        assertEquals(0, requests.get());
    }

    @Test
    public void downloaderActivityFailuresShowTheirError() throws Exception {
        // Without storage access the all-files screen is asked for; refused, the downloader gives up
        Application app = RuntimeEnvironment.getApplication();
        // The errored mode denies all-files access, so the downloader asks for the settings
        // screen.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        BookDownloaderActivity downloader = download(url("/books/Guide.pdf"));
        ShadowActivity.IntentForResult request = shadowOf(downloader).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.intent.getAction());
        // Takes the same start off the started-activity queue, so later checks of that queue start
        // empty.
        shadowOf(downloader).getNextStartedActivity();
        // A cancelled result stands for the user refusing the access.
        shadowOf(downloader).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(text(R.string.widget_permission_error), ShadowToast.getTextOfLatestToast());
        assertTrue(downloader.isFinishing());
        assertEquals(0, requests.get());

        Screen.grantStorage();
        // A name that leaves the download folder
        downloader = download(url("/books/.."));
        Screen.settleUntil("the error", () -> text(R.string.cannot_create_file).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(downloader).getNextStartedActivity());
        // Nothing to download: the partial file goes, the downloader says so and hands nothing over
        downloader = download(url("/books/Missing.pdf"));
        // The server answers 404 for this path, so the download fails with the download error.
        Screen.settleUntil("the error", () -> text(R.string.error_file_downlaod).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(downloader).getNextStartedActivity());
        // The partial file written before the failure is deleted.
        assertFalse(new File(Screen.downloads(), "Missing.pdf").exists());

        // A file that is gone when the reader gets it shows the load error and stays out of the library
        ShadowToast.reset();
        // Hands the reader a book that was never saved, as a finished download would.
        MainActivity reader = Screen.launch(new Intent(MainActivity.ACTION_BOOK_DOWNLOAD_COMPLETE,
                Uri.fromFile(new File(Screen.downloads(), "Missing.pdf"))).setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals(text(R.string.errorCantLoadPdf), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.VIEW_LIBRARY, reader.currentView);
        // The missing book is kept out of the library.
        assertTrue(PdfLibrary.getInstance().allFiles.isEmpty());
    }

    /**
     * The extra a start command carries, set to 1 in the test that expects the notifications.
     */
    private static final String SHOW_NOTIFICATIONS = "ru.quavilio.simplepdfreader.ShowNotifications";

    private Intent serviceIntent(String path) {
        // The URL to fetch goes in the intent's data, aimed straight at the service class.
        return new Intent(RuntimeEnvironment.getApplication(), BookDownloaderService.class).setData(Uri.parse(url(path)));
    }

    private static List<Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static Notification notificationSaying(int res) {
        // String.valueOf turns a missing text into "null", so a notification without text never
        // matches a resource string.
        return notifications().stream().filter(n -> text(res).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
                .findFirst().orElse(null);
    }

    @Test
    public void downloadServiceFetchesInTheBackgroundNotifiesAndTheLibraryHearsOfIt() throws Exception {
        // The service saves into the public downloads folder, as the path checked below shows.
        File publicDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The library searches the public downloads folder
        AppRestart.prefs().edit().putString("PREF_FILE_SCAN_FILTER_LIST", publicDownloads.getAbsolutePath()).commit();
        MainActivity library = Screen.launch();
        // No scan is running after the launch, so the scan that finds the book later is the one
        // the download sets off.
        assertNull(library.fileScanner);

        BookDownloaderService service = Robolectric.buildService(BookDownloaderService.class,
                serviceIntent("/books/Guide.pdf").putExtra(SHOW_NOTIFICATIONS, 1)).create().startCommand(0, 1).get();
        assertEquals(text(R.string.downloading_started), ShadowToast.getTextOfLatestToast());
        // The foreground notification uses 1001, the id the download notifications from
        // NotificationIdProvider always stay above.
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        // The progress notification (a RemoteViews layout)
        assertTrue(notifications().stream().anyMatch(n -> n.contentView != null));
        // The service stops itself once its only download has ended.
        Screen.settleUntil("the download", () -> shadowOf(service).isStoppedBySelf());

        File saved = new File(publicDownloads, "Guide.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
        Notification done = notificationSaying(R.string.file_downloaded_successfully);
        // The intent saved in the done notification's PendingIntent is the one a tap would send.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(saved), open.getData());
        assertTrue(open.getBooleanExtra("EXTRA_FROM_DOWNLOADS", false));
        // COMPLETE_DOWNLOAD reached the library, which searched and found the book
        Screen.settleUntil("the library's scan", () -> libraryHas(saved.getAbsolutePath()));

        // The notification opens the book
        MainActivity reader = Screen.launch(open);
        waitForViewer(reader, saved.getAbsolutePath());
    }

    @Test
    public void downloadServiceRefusesRepeatsReportsFailuresAndOpensWhatItHas() throws Exception {
        ServiceController<BookDownloaderService> controller = Robolectric.buildService(BookDownloaderService.class,
                serviceIntent("/books/Guide.pdf")).create().startCommand(0, 1);
        BookDownloaderService service = controller.get();
        ShadowToast.reset();
        // The same URL again while the first download is paused halfway is refused with a toast,
        // not queued.
        controller.withIntent(serviceIntent("/books/Guide.pdf")).startCommand(0, 2);
        assertEquals(text(R.string.file_already_downloading), ShadowToast.getTextOfLatestToast());
        // A URL with no file name is refused without notification checks here; only the two
        // accepted downloads are waited for.
        controller.withIntent(serviceIntent("/")).startCommand(0, 3);
        controller.withIntent(serviceIntent("/books/Missing.pdf")).startCommand(0, 4);
        // The service stops itself only after both accepted downloads have ended, one saved and
        // one failed.
        Screen.settleUntil("both downloads", () -> shadowOf(service).isStoppedBySelf());

        File publicDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertFalse(new File(publicDownloads, "Missing.pdf").exists());
        assertNotNull(notificationSaying(R.string.error_file_downlaod));
        assertNotNull(notificationSaying(R.string.file_downloaded_successfully));
        // A book that is there already is opened at once
        int asked = requests.get();
        controller.withIntent(serviceIntent("/books/Guide.pdf")).startCommand(0, 5);
        Intent open = shadowOf(service).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(publicDownloads, "Guide.pdf")), open.getData());
        // The default of true makes this pass only when the extra is present and set to false.
        assertFalse(open.getBooleanExtra("EXTRA_FROM_DOWNLOADS", true));
        assertEquals(asked, requests.get());
    }

    @Test
    public void widgetListsTheLibraryAndATappedRowOpensItsBook() throws Exception {
        File alpha = TestPdfs.book(Screen.downloads(), "Alpha.pdf", "Alpha", "Jo", "a");
        File beta = TestPdfs.book(Screen.downloads(), "Beta.pdf", "Beta", "Jo", "b");
        AppRestart.prefs().edit().putString("PREF_PDF_ALL_V3", new PdfJson().toJson(new ArrayList<>(Arrays.asList(
                new PdfFile3(alpha.getAbsolutePath()), new PdfFile3(beta.getAbsolutePath()))))).commit();
        // The restart loads the two stored books into the library the widget lists.
        Application app = (Application) AppRestart.restart();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);

        // Creating the widget runs PdfWidgetProvider.onUpdate, which sets the list's adapter
        // intent and click template.
        int id = shadowOf(manager).createWidget(PdfWidgetProvider.class, R.layout.widget_pdf_list);
        ListView list = shadowOf(manager).getViewFor(id).findViewById(R.id.widget_list);
        // The same widget id extra the provider puts on its service intent.
        Intent bind = new Intent(app, PdfWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(PdfWidgetService.class, bind).create().get()
                .onGetViewFactory(bind);
        rows.onCreate();
        // Called in the order a launcher uses, onCreate then onDataSetChanged, before the rows are
        // counted and read.
        rows.onDataSetChanged();
        // The launcher fills the list from the factory, each row marked as a collection child
        list.setAdapter(new ArrayAdapter<Object>(app, 0, new Object[rows.getCount()]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = rows.getViewAt(position);
                // addFlags is called by reflection, as the test cannot reach it as an ordinary
                // call.
                ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
                return row.apply(parent.getContext(), parent);
            }
        });
        // The list creates its child views only once measured and laid out; 1000 pixels of height
        // make room for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1000);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Beta.pdf", ((TextView) row.findViewById(R.id.widget_file_name)).getText().toString());
        // Each row shows the file's name and its full path.
        assertEquals(beta.getAbsolutePath(), ((TextView) row.findViewById(R.id.widget_file_path)).getText().toString());

        // The click merges the provider's template intent with the row's own fill-in, giving the
        // action and extras checked below.
        list.performItemClick(row, 1, 1);
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_PDF_CLICK, tapped.getAction());
        assertEquals("CLICK", tapped.getStringExtra("COMMAND"));
        MainActivity reader = Screen.launch(tapped);
        // The tapped row's intent opens the second book in the reader.
        waitForViewer(reader, beta.getAbsolutePath());
    }
}
