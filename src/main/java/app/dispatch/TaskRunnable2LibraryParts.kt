// Library leftovers cut from TaskRunnable2.kt: androidx / Play services / billing /
// WorkManager / protobuf internals that no app job reaches. Kept as text only; not built
// (pom.xml not-built list). The app part lives on in TaskRunnable2.kt.

// ----
import android.app.Activity

// ----
import android.os.Build
import android.os.Trace

// ----
import androidx.activity.k_2
import androidx.activity.o_2
import androidx.fragment.app.N_2

// ----
import app.common.TaskResultMessage
import app.compat.Compat
import app.compat.LifecycleCallbacks

// ----
import app.dialog.DialogParams
import app.execution.TaskExecutor
import app.graphics.TypefaceHelper
import app.io.FontFiles

// ----
import app.listeners.ActivityPresenter

// ----
import app.runtime.Casts
import app.scheduling.TaskScheduler
import app.support.AlertDialogBuilder
import app.support.WorkerFutureCallback
import app.text.MetadataReader
import app.utils.FileUtils
import com.google.android.gms.internal.ads.Hc
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.textfield.TextInputLayout
import io.github.obriza.colorpickerview.ColorPickerView

// ----
 * cast throws ClassCastException. Any kind outside 0..28 is treated as a CarouselLayoutManager.

// ----
            0 -> (payload as IconToggleDelegate).animateIcon(true)
            1 -> (payload as DropdownIconDelegate).let { val popupShowing = it.autoCompleteView.isPopupShowing; it.setIconChecked(popupShowing); it.popupShowing = popupShowing }
            2 -> (payload as TextInputLayout).d.requestLayout()
            3 -> {
                val a = payload as Activity
                if (!a.isFinishing) {
                    // API 28 and up recreate correctly; older levels go through the reflective
                    // workaround.
                    if (Build.VERSION.SDK_INT >= 28) a.recreate() else legacyRecreate(a, Build.VERSION.SDK_INT)
                }
            }

// ----
            8 -> { val t = payload as MainUiActions; DialogManager.getInstance().attach(t.activity) }
            9 -> { val t = payload as ActivityActions; DialogManager.getInstance().attach(t.activity) }
            10 -> { val t = payload as ActivityPresenter; DialogManager.getInstance().attach(t.activity) }

// ----
                    val skuList = ArrayList<String>(AppHelper.getInstance().getPurchases())

// ----
                            val mgr = DialogManager.getInstance(); mgr.dismissDialog()
                            val builder = AlertDialogBuilder(a)

// ----
                            (builder.params as DialogParams).view = view

// ----
                            mgr.showDialog(builder)

// ----
                                AppHelper.getInstance().setPurchases(skuList)

// ----
                                val active = AppHelper.getInstance().getPurchases()

// ----
                            AppHelper.getInstance().setPurchases(skuList)

// ----
            14 -> { val t = payload as MetaSaveThread; t.host.presenter?.let { val act = it.activity; act.hiddenFilesSwitch.visibility = View.VISIBLE; act.drawerLayout.setDrawerLockMode(1) } }
            15 -> { val t = payload as PdfViewer; t.pdfView.jumpTo(t.currentPage, false) }
            16 -> { val t = payload as DocumentSaveTask; t.viewer.uiActions?.let { val act = it.activity; act.hiddenFilesSwitch.visibility = View.VISIBLE; act.drawerLayout.setDrawerLockMode(1) } }
            17 -> { val t = payload as ColorPickerView; t.h(t.color); t.j(t.c) }

// ----
                val t = payload as FileTask

// ----
                if ((t.target as WeakReference<*>?)?.get() != null) {

// ----
                    opts.inSampleSize = FileUtils.calculateInSampleSize(probe, FileUtils.screenWidth() / 8, FileUtils.screenHeight() / 8)

// ----
                    (t.poster as ImageCacheManager).post(TaskResultMessage(t, 10, bitmap))

// ----
                    (t.cacheManager as ImageCacheManager).post(TaskResultMessage(t, 14, image))

// ----
            21 -> { val r = payload as k_2; r.b?.run(); r.b = null }
            22 -> o_2.b(payload as o_2)
            23 -> {
                val t = payload as androidx.emoji2.text.p_2
                // Nothing is done when the callback has already been cleared.
                synchronized(t.d) { if (t.h == null) return }
                try {
                    val result = t.d()
                    val status = result.resultCode
                    if (status == 2) synchronized(t.d) {}
                    // Any non-zero result code aborts the load; it is reported through onFailed
                    // below.
                    if (status != 0) throw RuntimeException("fetchFonts result is not OK. ($status)")
                    val repo: Hc
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val typeface = TypefaceHelper.impl.createFromFontInfo(t.a, arrayOf(result), 0)
                        val buffer = FontFiles.mapFile(t.a, result.uri)
                        // Both the typeface and the mapped buffer are required to build the
                        // metadata repo.
                        if (buffer == null || typeface == null) throw RuntimeException("Unable to open file.")
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            repo = Hc(typeface, MetadataReader.read(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read under the lock, since it may be cleared concurrently.
                    synchronized(t.d) { t.h?.onLoaded(repo) }
                    t.b()
                } catch (th: Throwable) {
                    synchronized(t.d) { t.h?.onFailed(th) }
                    t.b()
                }
            }
            24 -> { val frag = payload as androidx.fragment.app.w_2; frag.U.e.c(frag.d); frag.d = null }
            25 -> { val evt = payload as N_2; evt.m.forEach { Casts.checkType(it); throw NullPointerException() } }
            26 -> {
                val ev = payload as androidx.lifecycle.D_2
                // With a zero counter ON_PAUSE is dispatched and recorded; ON_STOP below follows
                // only after that pause was recorded.
                if (ev.b == 0) { ev.c = true; ev.f.d(androidx.lifecycle.l_2.ON_PAUSE) }
                if (ev.a == 0 && ev.c) { ev.f.d(androidx.lifecycle.l_2.ON_STOP); ev.d = true }
            }
            27 -> (payload as com.google.android.material.timepicker.e_2).m()
            // Schedules the follow-up work on the scheduler's own executor instead of running it
            // on this thread.
            28 -> { val selector = payload as TaskScheduler; (selector.executor as TaskExecutor).execute(DispatchRunnable(11, selector)) }
            else -> (payload as CarouselLayoutManager).p0()

// ----
    }

    // Relaunches the activity through reflection on the activity thread, falling back to recreate()
    private fun legacyRecreate(activity: Activity, sdk: Int) {
        // Only API 26 and 27 use the relaunch-by-reflection path; every other level below 28 ends
        // up in plain recreate().
        val isOreo = sdk == 26 || sdk == 27
        val resumeMethod = Compat.requestRelaunchActivity
        // On API 26/27 without the relaunch method there is nothing to invoke, so the normal
        // recreate() is used at once.
        if (isOreo && resumeMethod == null) { activity.recreate(); return }
        // When neither stop-method variant resolved, the reflective path is abandoned before any
        // callbacks are registered.
        if (Compat.performStopActivity2Params == null && Compat.performStopActivity3Params == null) { activity.recreate(); return }
        try {
            val token = Compat.tokenField.get(activity)
            val thread = Compat.mainThreadField.get(activity)
            if (token != null && thread != null) {
                val app = activity.application
                val callbacks = LifecycleCallbacks(activity)
                // The lifecycle callbacks are registered before the relaunch so they see the new
                // activity's events.
                app.registerActivityLifecycleCallbacks(callbacks)
                val handler = Compat.mainHandler
                // Posted to the main handler before the relaunch call, so it runs only after this
                // method returns.
                handler.post(WorkerFutureCallback(callbacks, token, 3, false))
                try {
                    if (isOreo) {
                        // Argument list matches the relaunch signature for API 26/27; a mismatch
                        // throws and falls through to recreate() below.
                        resumeMethod!!.invoke(thread, token, null, null, 0, false, null, null, false, false)
                    } else {
                        activity.recreate()
                    }
                } finally {
                    // Runs even if the relaunch throws, so the callbacks posted earlier are always
                    // followed by this cleanup post.
                    handler.post(WorkerFutureCallback(app, callbacks, 4, false))
                }
                return
            }
        } catch (ignore: Throwable) {
        }
        // Reached when the token or thread is null or any reflective step throws.
        activity.recreate()
