/*
 * Downloads the file named by a service intent's URI into the public Downloads directory on a
 * background thread, showing a progress notification and then a completion notification.
 * onStartCommand hands each intent to handleIntent. handleIntent checks the URI and the target
 * path, rejects a URL already being downloaded, and opens a file that already exists; otherwise it
 * calls startDownload. The download thread reports through two handlers on the main looper, which
 * update notifications, send a local completion broadcast and lower the active-task count. The
 * service stops itself once that count returns to zero.
 */
package ru.quavilio.simplepdfreader.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;

public class BookDownloaderService extends Service {
  /**
   * Holds each URL from the moment startDownload begins until its completion handler runs, so a
   * second request for the same URL only shows a toast.
   */
  private final Set<String> downloadingUrls =
      Collections.synchronizedSet(new HashSet<String>());
  /**
   * IDs of progress notifications still on screen; the completion handler removes its own ID, and
   * onDestroy cancels whatever is left.
   */
  private final Set<Integer> notificationIds = new HashSet<>();
  /**
   * Counts intents being handled plus downloads still running; reaching zero in
   * decrementActiveTasks calls stopSelf.
   */
  private final AtomicInteger activeTasks = new AtomicInteger();

  /**
   * On success the media scanner is asked to index the file as a PDF, and tapping the notification
   * opens it in MainActivity. On failure the tap carries an empty intent. Auto-cancel removes the
   * notification once tapped.
   */
  private Notification buildCompletionNotification(final File file, final boolean success) {
    if (success) {
      MediaScannerConnection.scanFile(
          getApplicationContext(),
          new String[] { file.getAbsolutePath() },
          new String[] { "application/pdf" },
          null);
    }
    final String contentText = success
        ? getString(R.string.file_downloaded_successfully)
        : getString(R.string.error_file_downlaod);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(
        this, FOREGROUND_CHANNEL_ID);
    builder.setAutoCancel(true);
    builder.setSmallIcon(R.mipmap.ic_launcher);
    builder.setContentText(contentText);
    final Intent completeIntent = success ?
        createOpenFileIntent(file, true) : new Intent();
    builder.setContentIntent(
        PendingIntent.getActivity(
            this,
            0,
            completeIntent, 0));
    return builder.build();
  }

  /**
   * Starts with empty percentage text and an indeterminate bar; the progress handler in
   * startDownload later edits this same RemoteViews through the built notification's contentView.
   */
  private Notification buildProgressNotification(final String fileName) {
    RemoteViews layout =
        new RemoteViews(getPackageName(), R.layout.download_notification);
    layout.setTextViewText(R.id.download_notification_title, fileName);
    // Both text views use black from Lollipop on and white before it; the two conditions are
    // written in opposite order but give the same result.
    layout.setTextColor(
        R.id.download_notification_title,
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Color.BLACK : Color.WHITE);
    layout.setTextViewText(R.id.download_notification_progress_text, "");
    layout.setTextColor(
        R.id.download_notification_progress_text,
        Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? Color.WHITE : Color.BLACK);
    layout.setProgressBar(
        R.id.download_notification_progress_bar,
        100, 0, true);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(
        this, FOREGROUND_CHANNEL_ID);
    builder.setOngoing(true);
    builder.setWhen(System.currentTimeMillis());
    builder.setContent(layout);
    builder.setSmallIcon(R.mipmap.ic_launcher);
    builder.setContentIntent(
        PendingIntent.getActivity(
            this,
            0,
            new Intent(), 0));
    return builder.build();
  }

  /**
   * The channel's sound is set to null, so repeated progress updates at default importance make no
   * noise; it is only created on Android O and later, where NotificationChannel exists.
   */
  @TargetApi(Build.VERSION_CODES.O)
  private void createNotificationChannel() {
    final String channelName = "Book Downloader Channel";
    final NotificationChannel ndChannel =
        new NotificationChannel(
            FOREGROUND_CHANNEL_ID,
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT);
    ndChannel.setSound(null, null);
    final NotificationManager manager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager != null) {
      manager.createNotificationChannel(ndChannel);
    }
  }

  private void decrementActiveTasks() {
    if (activeTasks.decrementAndGet() == 0) {
      stopSelf();
    }
  }

  /**
   * The count is raised first, so each early return below balances it with exactly one decrement;
   * only the path that reaches startDownload leaves it raised until the completion handler runs.
   */
  private void handleIntent(Intent intent) {
    incrementActiveTasks();
    final Uri data = intent.getData();
    if (data == null) {
      decrementActiveTasks();
      return;
    }
    intent.setData(null);
    // Bit flags read from the intent; the default of 0 means no toast when the download starts.
    final int notificationFlags =
        intent.getIntExtra(EXTRA_SHOW_NOTIFICATIONS, 0);
    final String url = data.toString();
    if (downloadingUrls.contains(url)) {
      showToast(getString(R.string.file_already_downloading));
      decrementActiveTasks();
      return;
    }
    final List<String> pathSegments = data.getPathSegments();
    if (pathSegments == null || pathSegments.isEmpty()) {
      decrementActiveTasks();
      return;
    }
    // The last path segment becomes the file name, for example "a.pdf" for a URL ending in
    // "/books/a.pdf".
    final String fileName = pathSegments.get(pathSegments.size() - 1);
    if (fileName == null) {
      decrementActiveTasks();
      return;
    }
    final File bookDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    if (!bookDir.exists()) {
      final boolean created = bookDir.mkdirs();
      if (!created) {
        showToast(getString(R.string.cannot_create_directory));
        decrementActiveTasks();
        return;
      }
    }
    final File book = new File(bookDir, fileName);
    // Refuses any name whose canonical path resolves outside the Downloads directory.
    if (!isInsideDirectory(bookDir, book)) {
      showToast(getString(R.string.cannot_create_file));
      decrementActiveTasks();
      return;
    }
    // An existing regular file is opened instead of downloaded again, with fromDownloads false;
    // anything else at that path, such as a directory, fails.
    if (book.exists()) {
      final boolean fileOk = book.isFile();
      if (!fileOk) {
        showToast(getString(R.string.cannot_create_file));
        decrementActiveTasks();
        return;
      }
      startActivity(createOpenFileIntent(book, false));
      decrementActiveTasks();
      return;
    }
    final boolean showStartingNotification = (notificationFlags & SHOW_NOTIFICATION_START) != 0;
    if (showStartingNotification) {
      showToast(getString(R.string.downloading_started));
    }
    startDownload(url, book, book.getName());
  }

  /**
   * Canonical paths resolve ".." and symbolic links. The directory path gets a trailing separator,
   * so "/x/Download" does not match "/x/Download2/a.pdf". Any IOException counts as outside.
   */
  private static boolean isInsideDirectory(File dir, File file) {
    try {
      final String dirPath = dir.getCanonicalPath();
      final String filePath = file.getCanonicalPath();
      return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * fromDownloads is true when the intent comes from a completion notification and false when the
   * file already existed.
   */
  private Intent createOpenFileIntent(File fileToOpen, boolean fromDownloads) {
    Intent completeIntent = new Intent(this, MainActivity.class);
    completeIntent.setAction(Intent.ACTION_VIEW);
    completeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    completeIntent.setData(Uri.fromFile(fileToOpen));
    completeIntent.putExtra(EXTRA_FROM_DOWNLOADS, fromDownloads);
    return completeIntent;
  }

  private void showToast(String text) {
    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
  }

  private void startDownload(final String url,
                             final File target,
                             final String fileName) {
    // The URL is marked before the thread starts, so a repeated intent arriving during the
    // download is caught by handleIntent.
    downloadingUrls.add(url);
    final int notificationId = NotificationIdProvider.getInstance().nextId();
    final Notification notification = buildProgressNotification(fileName);
    final NotificationManager manager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationIds.add(notificationId);
    manager.notify(notificationId, notification);

    // msg.what carries the percentage. A negative value resets the text and the bar to
    // indeterminate. The notification is re-posted under the same ID so it updates in place.
    final Handler progressUpdateHandler = new Handler(getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        int progress = msg.what;
        final RemoteViews contentView = notification.contentView;
        if (contentView == null) {
          return;
        }
        if (progress < 0) {
          contentView.setTextViewText(R.id.download_notification_progress_text, "");
          contentView.setProgressBar(R.id.download_notification_progress_bar, 100, 0, true);
        } else {
          contentView.setTextViewText(
              R.id.download_notification_progress_text,
              progress + "%");
          contentView.setProgressBar(R.id.download_notification_progress_bar, 100, progress, false);
        }
        final NotificationManager manager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);
      }
    };
    // msg.what is 1 for success and 0 for failure. The progress notification is cancelled and
    // replaced by the completion one under the same ID. A local broadcast is sent for either
    // outcome before the task count drops.
    final Handler completionHandler = new Handler(getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        final NotificationManager manager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
        downloadingUrls.remove(url);
        notificationIds.remove(notificationId);
        manager.notify(notificationId, buildCompletionNotification(target, msg.what != 0));
        final Intent completeDownloadIntent =
            new Intent(ACTION_COMPLETE_DOWNLOAD);
        LocalBroadcastManager.getInstance(BookDownloaderService.this).sendBroadcast(completeDownloadIntent);
        decrementActiveTasks();
      }
    };
    Runnable downloadTask = new Runnable() {
      @Override
      public void run() {
        URL u;
        HttpURLConnection urlConnection = null;
        BufferedInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
          u = new URL(url);
          urlConnection = (HttpURLConnection) u.openConnection();
          urlConnection.connect();
          inputStream = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
          outputStream = new FileOutputStream(target);
          // HttpURLConnection returns -1 when the length is unknown, so progress is only reported
          // when it is positive.
          int fileLength = urlConnection.getContentLength();
          byte[] buffer = new byte[8192];
          int bufferLength;
          long downloadSumSize = 0;
          long currentTime;
          long nextUpdateTime = System.currentTimeMillis() + 1000;
          while ((bufferLength = inputStream.read(buffer)) != -1) {
            downloadSumSize += bufferLength;
            if (fileLength > 0) {
              currentTime = System.currentTimeMillis();
              // Progress is reported at most once per second
              if (currentTime > nextUpdateTime) {
                // The long arithmetic keeps large files from overflowing; for example, 2,500,000
                // bytes of 10,000,000 gives 250,000,000 / 10,000,000 = 25.
                progressUpdateHandler.sendEmptyMessage((int) (downloadSumSize * 100 / fileLength));
                nextUpdateTime = currentTime + 1000;
              }
            }
            outputStream.write(buffer, 0, bufferLength);
          }

          // Success is sent only after the loop reaches the end of the stream.
          completionHandler.sendEmptyMessage(1);
        } catch (Exception e) {
          // The partial file is deleted so that a later request downloads again instead of opening
          // it.
          target.delete();
          e.printStackTrace();
          completionHandler.sendEmptyMessage(0);
        } catch (Error e) {
          // Failure is reported before the Error is rethrown, so the notification, the URL set and
          // the task count still settle.
          completionHandler.sendEmptyMessage(0);
          throw e;
        } finally {
          try {
            // Streams are closed whichever way the try block ends; a close failure is only
            // printed.
            if (outputStream != null) {
              outputStream.flush();
              outputStream.close();
            }
            if (inputStream != null) {
              inputStream.close();
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    };
    final Thread downloadThread = new Thread(downloadTask);
    downloadThread.setPriority(Thread.MAX_PRIORITY);
    downloadThread.start();
  }

  /**
   * Every call posts under the fixed ID 1001, so repeated starts replace one foreground
   * notification rather than adding more.
   */
  private void startForegroundNotification() {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
    builder.setContentTitle(getString(R.string.file_downloading_background));
    builder.setSmallIcon(R.mipmap.ic_launcher);
    startForeground(1001, builder.build());
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createNotificationChannel();
      startForegroundNotification();
    }
  }

  /**
   * Only IDs still in notificationIds are cancelled; completion notifications were already removed
   * from the set and stay visible.
   */
  @Override
  public void onDestroy() {
    final NotificationManager manager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    for (Integer notificationId : notificationIds) {
      manager.cancel(notificationId);
    }
    notificationIds.clear();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      stopForeground(true);
    }
    super.onDestroy();
  }

  /**
   * On O and later the service enters the foreground on every start. START_NOT_STICKY keeps the
   * system from recreating it after it is killed.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForegroundNotification();
    }
    handleIntent(intent);
    return START_NOT_STICKY;
  }

  private void incrementActiveTasks() {
    activeTasks.set(activeTasks.get() + 1);
  }

  /**
   * Sent through LocalBroadcastManager after every download, whether it succeeded or failed.
   */
  private static final String ACTION_COMPLETE_DOWNLOAD = "ru.quavilio.simplepdfreader.COMPLETE_DOWNLOAD";
  /**
   * Int extra holding bit flags; SHOW_NOTIFICATION_START (bit 1) turns on the "downloading
   * started" toast.
   */
  private static final String EXTRA_SHOW_NOTIFICATIONS = "ru.quavilio.simplepdfreader.ShowNotifications";
  private static final String EXTRA_FROM_DOWNLOADS = "EXTRA_FROM_DOWNLOADS";
  private static final int SHOW_NOTIFICATION_START = 1;
  private static final String FOREGROUND_CHANNEL_ID = "ForegroundServiceChannel";
}
