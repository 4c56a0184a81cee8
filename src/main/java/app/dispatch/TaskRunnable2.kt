package app.dispatch

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Trace
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.k_2
import androidx.activity.o_2
import androidx.fragment.app.N_2
import app.billing.BillingManager
import app.cache.ImageCacheManager
import app.common.ExportDoneMessage
import app.compat.Compat
import app.compat.LifecycleCallbacks
import app.core.AppHelper
import app.core.DialogManager
import app.core.MenuActionListener
import app.core.PdfLibrary
import app.core.PreviewLoader
import app.dialog.DialogParams
import app.execution.TaskExecutor
import app.graphics.TypefaceHelper
import app.io.FontFiles
import app.listeners.ActivityActions
import app.listeners.ActivityPresenter
import app.listeners.MainUiActions
import app.listeners.ToolbarClickListener
import app.listeners2.DocumentSaveTask
import app.listeners2.MetaSaveThread
import app.loaders.FileTask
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
import java.io.File
import java.lang.ref.WeakReference
import ru.quavilio.simplepdfreader.activity.MainActivity
import ru.quavilio.simplepdfreader.customview.PdfViewer
import ru.quavilio.simplepdfreader.model.PdfFile3

/**
 * Runnable whose action is picked by kind; payload must be the type that branch casts to, or the
 * cast throws ClassCastException. Any kind outside 0..28 is treated as a CarouselLayoutManager.
 */
class TaskRunnable2(val kind: Int, val payload: Any?) : Runnable {

    override fun run() {
        when (kind) {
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
            4 -> { val a = (payload as ToolbarClickListener).owner as MainActivity; if (!a.isFinishing) { if (PdfLibrary.getInstance().debugPro) a.applyDonation("PREF_DONATE_5_DOLLARS_COUNT") else a.statsController.launchPurchase(a, "donate_5_dollars") } }
            5 -> { val a = (payload as ToolbarClickListener).owner as MainActivity; if (!a.isFinishing) { if (PdfLibrary.getInstance().debugPro) a.applyDonation("PREF_DONATE_10_DOLLARS_COUNT") else a.statsController.launchPurchase(a, "donate_10_dollars") } }
            6 -> { val a = (payload as ToolbarClickListener).owner as MainActivity; if (!a.isFinishing) { if (PdfLibrary.getInstance().debugPro) a.applyDonation("PREF_DONATE_20_DOLLARS_COUNT") else a.statsController.launchPurchase(a, "donate_20_dollars") } }
            7 -> { val a = (payload as ToolbarClickListener).owner as MainActivity; if (!a.isFinishing) a.showScreen(4) }
            8 -> { val t = payload as MainUiActions; DialogManager.getInstance().attach(t.activity) }
            9 -> { val t = payload as ActivityActions; DialogManager.getInstance().attach(t.activity) }
            10 -> { val t = payload as ActivityPresenter; DialogManager.getInstance().attach(t.activity) }
            11 -> {
                val a = (payload as ToolbarClickListener).owner as MainActivity
                if (!a.isFinishing) {
                    val skuList = ArrayList<String>(AppHelper.getInstance().getPurchases())
                    val skuYear: String?
                    when {
                        // A yearly subscription on any placement already exists, so only the
                        // month/year choice dialog is shown.
                        skuList.contains("about_screen_pro_sub_year") || skuList.contains("tb_pro_sub_year")
                            || skuList.contains("pao_pro_sub_year") || skuList.contains("banner_pro_sub_year")
                            || skuList.contains("drawer_menu_pro_sub_year") -> {
                            val mgr = DialogManager.getInstance(); mgr.dismissDialog()
                            val builder = AlertDialogBuilder(a)
                            val view = LayoutInflater.from(a).inflate(2131492919, null, false)
                            (builder.params as DialogParams).view = view
                            val tvMonth = view.findViewById<TextView>(2131297116)
                            val tvYear = view.findViewById<TextView>(2131297133)
                            tvMonth.setOnClickListener(MenuActionListener(mgr, 11))
                            tvYear.setOnClickListener(MenuActionListener(mgr, 12))
                            mgr.showDialog(builder)
                        }
                        // Weekly owners are offered the yearly upgrade for the same placement; the
                        // check order here differs from the pairing below, but each branch still
                        // pairs a weekly SKU with its own yearly one.
                        skuList.contains("about_screen_pro_sub_week") || skuList.contains("tb_pro_sub_week")
                            || skuList.contains("drawer_menu_pro_sub_week") || skuList.contains("pao_pro_sub_week")
                            || skuList.contains("banner_pro_sub_week") -> {
                            // In debug-pro mode the yearly SKU is added locally instead of going
                            // through billing.
                            if (PdfLibrary.getInstance().debugPro) {
                                skuList.add("tb_pro_sub_year")
                                AppHelper.getInstance().setPurchases(skuList)
                                a.onProStatusChanged()
                            } else {
                                val c = a.statsController
                                var month: String? = null
                                val active = AppHelper.getInstance().getPurchases()
                                if (!active.isEmpty()) {
                                    // Pair the owned weekly subscription with the yearly one of the same placement
                                    when {
                                        active.contains("about_screen_pro_sub_week") -> { skuYear = "about_screen_pro_sub_year"; month = "about_screen_pro_sub_week" }
                                        active.contains("tb_pro_sub_week") -> { skuYear = "tb_pro_sub_year"; month = "tb_pro_sub_week" }
                                        active.contains("pao_pro_sub_week") -> { skuYear = "pao_pro_sub_year"; month = "pao_pro_sub_week" }
                                        active.contains("banner_pro_sub_week") -> { skuYear = "banner_pro_sub_year"; month = "banner_pro_sub_week" }
                                        active.contains("drawer_menu_pro_sub_week") -> { skuYear = "drawer_menu_pro_sub_year"; month = "drawer_menu_pro_sub_week" }
                                        else -> skuYear = null
                                    }
                                    // No upgrade is launched when none of the weekly SKUs is found
                                    // in the re-read purchase list.
                                    if (month != null) c.launchUpgrade(a, month, skuYear)
                                }
                            }
                        }
                        // Reached only with no weekly or yearly SKU owned; debug mode grants the
                        // weekly SKU directly.
                        PdfLibrary.getInstance().debugPro -> {
                            skuList.add("tb_pro_sub_week")
                            AppHelper.getInstance().setPurchases(skuList)
                            a.onProStatusChanged()
                        }
                        else -> a.statsController.launchPurchase(a, "tb_pro_sub_week")
                    }
                }
            }
            12 -> { val a = (payload as ToolbarClickListener).owner as MainActivity; if (!a.isFinishing) { if (PdfLibrary.getInstance().debugPro) a.applyDonation("PREF_DONATE_1_DOLLAR_COUNT") else a.statsController.launchPurchase(a, "donate_1_dollar") } }
            // startConnection may throw SecurityException; it is reported as a connection error
            // instead of crashing. A null client does nothing.
            13 -> { val m = payload as BillingManager; m.billingClient?.let { try { it.startConnection(m) } catch (e: SecurityException) { m.onConnectionError() } } }
            14 -> { val t = payload as MetaSaveThread; t.host.presenter?.let { val act = it.activity; act.hiddenFilesSwitch.visibility = View.VISIBLE; act.drawerLayout.setDrawerLockMode(1) } }
            15 -> { val t = payload as PdfViewer; t.pdfView.jumpTo(t.currentPage, false) }
            16 -> { val t = payload as DocumentSaveTask; t.viewer.uiActions?.let { val act = it.activity; act.hiddenFilesSwitch.visibility = View.VISIBLE; act.drawerLayout.setDrawerLockMode(1) } }
            17 -> { val t = payload as ColorPickerView; t.h(t.color); t.j(t.c) }
            18 -> {
                val t = payload as FileTask
                // Decoding is skipped once the target has been collected, so no work is done for a
                // view that is gone.
                if ((t.target as WeakReference<*>?)?.get() != null) {
                    val path = t.path as String
                    val probe = BitmapFactory.Options().also { it.inJustDecodeBounds = true }
                    // First pass reads only the image bounds; no pixels are allocated.
                    BitmapFactory.decodeFile(path, probe)
                    val opts = BitmapFactory.Options()
                    // Sample size targets one eighth of the screen, e.g. 1080x1920 gives a 135x240
                    // target.
                    opts.inSampleSize = FileUtils.calculateInSampleSize(probe, FileUtils.screenWidth() / 8, FileUtils.screenHeight() / 8)
                    val bitmap = BitmapFactory.decodeFile(t.path as String, opts)
                    (t.cacheManager as ImageCacheManager).post(ExportDoneMessage(t, 10, bitmap))
                }
            }
            19 -> {
                val t = payload as FileTask
                val dir = File(t.path as String)
                // listFiles() returns null for non-directories or on I/O error; such cases delete
                // nothing.
                if (dir.exists() && dir.listFiles() != null) {
                    // Delete every file that no longer matches a document in the list
                    dir.listFiles()?.forEach { f ->
                        var keep = false
                        // Matching is by file name only, so two documents with the same name in
                        // different folders keep a single file.
                        for (item: Any? in t.target as ArrayList<*>) {
                            if (f.name == File((item as PdfFile3).path).name) { keep = true; break }
                        }
                        if (!keep) f.delete()
                    }
                }
            }
            20 -> {
                val t = payload as PreviewLoader
                var previewsDir: File? = null
                var failed = false
                try {
                    // A cleared reference makes this throw NullPointerException, which marks the
                    // load as failed and leaves previewsDir null, so nothing is posted.
                    previewsDir = File(((t.imageViewRef as WeakReference<*>).get() as ImageView?)!!.context.filesDir, "previews")
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                    failed = true
                }
                if (!failed) {
                    try {
                        // If the directory cannot be created, the task returns without posting a
                        // result.
                        if (!previewsDir!!.exists() && !previewsDir.mkdirs()) return
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }
                if (previewsDir != null) {
                    val cacheKey = t.path as String
                    val bmp = File(t.path as String)
                    val imgName = bmp.name
                    var image = ImageCacheManager.getInstance().cache.get(cacheKey)
                    if (image == null) {
                        val target = File(previewsDir, imgName)
                        if (target.exists()) {
                            // Out of memory while decoding is treated as a missing preview; a null
                            // image is still posted.
                            try { image = PreviewLoader.decodePreview(target) } catch (oom: OutOfMemoryError) { image = null }
                        }
                        if (image != null) {
                            val pool = ImageCacheManager.getInstance().cache
                            // Re-checked so a preview cached by another task in the meantime is
                            // not replaced.
                            if (pool.get(cacheKey) == null) pool.put(cacheKey, image)
                        }
                    } else {
                        image = ImageCacheManager.getInstance().cache.get(cacheKey)
                    }
                    (t.cacheManager as ImageCacheManager).post(ExportDoneMessage(t, 14, image))
                }
            }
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
        }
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
    }
}
