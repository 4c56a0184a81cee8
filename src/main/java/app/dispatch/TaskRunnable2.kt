/*
 * Runs one of several UI, billing and file jobs chosen by the integer kind, with the object to act
 * on passed as an untyped payload that each branch casts back. Purchase branches first check that
 * the owning activity is not finishing. They then either record the purchase locally when debugPro
 * is set, or hand a product id to the activity's statsController. Branches 18 and 20 produce
 * bitmaps and return them through a posted TaskResultMessage, while branch 19 prunes a folder
 * against a document list. Nothing is kept between runs; every input comes from the payload and
 * app singletons.
 */
package app.dispatch

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.billing.BillingManager
import app.cache.ImageCacheManager
import app.core.AppHelper
import app.core.DialogManager
import app.core.MenuActionListener
import app.core.PdfLibrary
import app.core.PreviewLoader
import app.listeners.ActivityActions
import app.listeners.MainUiActions
import app.listeners.ToolbarClickListener
import ru.quavilio.simplepdfreader.customview.listeners.DocumentSaveTask
import ru.quavilio.simplepdfreader.customview.listeners.MetaSaveThread
import app.loaders.FileTask
import app.util.FileUtils
import app.tasks.TaskExecutor
import java.io.File
import java.lang.ref.WeakReference
import app.tasks.TaskResultMessage
import ru.quavilio.simplepdfreader.activity.MainActivity
import ru.quavilio.simplepdfreader.customview.PdfViewer
import ru.quavilio.simplepdfreader.model.PdfFile3

/**
 * Runnable whose action is picked by kind; payload must be the type that branch casts to, or the
 * cast throws ClassCastException. A kind with no branch does nothing.
 */
class TaskRunnable2(val kind: Int, val payload: Any?) : Runnable {

    override fun run() {
        when (kind) {
            // Donation kinds 4, 5, 6 and 12 share one pattern. With debugPro set, the matching
            // preference key goes to applyDonation and no purchase flow starts; otherwise the
            // product id goes to launchPurchase.
            4 -> { val a = (payload as ToolbarClickListener).owner as MainActivity; if (!a.isFinishing) { if (PdfLibrary.getInstance().debugPro) a.applyDonation("PREF_DONATE_5_DOLLARS_COUNT") else a.statsController.launchPurchase(a, "donate_5_dollars") } }
            5 -> { val a = (payload as ToolbarClickListener).owner as MainActivity; if (!a.isFinishing) { if (PdfLibrary.getInstance().debugPro) a.applyDonation("PREF_DONATE_10_DOLLARS_COUNT") else a.statsController.launchPurchase(a, "donate_10_dollars") } }
            6 -> { val a = (payload as ToolbarClickListener).owner as MainActivity; if (!a.isFinishing) { if (PdfLibrary.getInstance().debugPro) a.applyDonation("PREF_DONATE_20_DOLLARS_COUNT") else a.statsController.launchPurchase(a, "donate_20_dollars") } }
            7 -> { val a = (payload as ToolbarClickListener).owner as MainActivity; if (!a.isFinishing) a.showScreen(4) }
            // Kinds 8, 9 and 10 differ only in which payload type supplies the activity for the
            // same input dialog.
            8 -> { val t = payload as MainUiActions; DialogManager.getInstance().showInputDialog(t.activity) }
            9 -> { val t = payload as ActivityActions; DialogManager.getInstance().showInputDialog(t.activity) }
            10 -> { val t = payload as ActivityActions; DialogManager.getInstance().showInputDialog(t.activity) }
            // The when below tests yearly ownership first, so a user who owns both a yearly and a
            // weekly id gets the choice dialog, not an upgrade.
            11 -> {
                val a = (payload as ToolbarClickListener).owner as MainActivity
                if (!a.isFinishing) {
                    // This is copied into a new ArrayList so the debug branches can add an id to
                    // it before saving the list back.
                    val skuList = ArrayList<String>(AppHelper.getInstance().getBoughtProducts())
                    val skuYear: String?
                    when {
                        skuList.contains("about_screen_pro_sub_year") || skuList.contains("tb_pro_sub_year")
                            || skuList.contains("pao_pro_sub_year") || skuList.contains("banner_pro_sub_year")
                            || skuList.contains("drawer_menu_pro_sub_year") -> {
                            // Any dialog the manager is showing is dismissed before the new
                            // builder is shown through that same manager.
                            val mgr = DialogManager.getInstance(); mgr.dismiss()
                            val builder = AlertDialog.Builder(a)
                            val view = LayoutInflater.from(a).inflate(2131492919, null, false)
                            builder.setView(view)
                            val tvMonth = view.findViewById<TextView>(2131297116)
                            val tvYear = view.findViewById<TextView>(2131297133)
                            // The two views pass codes 11 and 12, together with the manager, to
                            // MenuActionListener, which handles the choice.
                            tvMonth.setOnClickListener(MenuActionListener(mgr, 11))
                            tvYear.setOnClickListener(MenuActionListener(mgr, 12))
                            mgr.show(builder)
                        }
                        skuList.contains("about_screen_pro_sub_week") || skuList.contains("tb_pro_sub_week")
                            || skuList.contains("drawer_menu_pro_sub_week") || skuList.contains("pao_pro_sub_week")
                            || skuList.contains("banner_pro_sub_week") -> {
                            // With debugPro, the yearly id is added and saved directly, and
                            // onProStatusChanged then updates the activity without any billing
                            // call.
                            if (PdfLibrary.getInstance().debugPro) {
                                skuList.add("tb_pro_sub_year")
                                AppHelper.getInstance().saveBoughtProducts(skuList)
                                a.onProStatusChanged()
                            } else {
                                val c = a.statsController
                                var month: String? = null
                                // This list is read again from AppHelper rather than from skuList.
                                // The when picks the first weekly id in its own order, so owning
                                // both the tb and banner weekly ids yields the tb pair.
                                val active = AppHelper.getInstance().getBoughtProducts()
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
                                    // If no weekly id matched, month stays null and no upgrade is
                                    // launched.
                                    if (month != null) c.launchUpgrade(a, month, skuYear)
                                }
                            }
                        }
                        // This case is reached only when neither a yearly nor a weekly id from the
                        // lists above is owned.
                        PdfLibrary.getInstance().debugPro -> {
                            skuList.add("tb_pro_sub_week")
                            AppHelper.getInstance().saveBoughtProducts(skuList)
                            a.onProStatusChanged()
                        }
                        else -> a.statsController.launchPurchase(a, "tb_pro_sub_week")
                    }
                }
            }
            12 -> { val a = (payload as ToolbarClickListener).owner as MainActivity; if (!a.isFinishing) { if (PdfLibrary.getInstance().debugPro) a.applyDonation("PREF_DONATE_1_DOLLAR_COUNT") else a.statsController.launchPurchase(a, "donate_1_dollar") } }
            // A null billingClient makes this a no-op. A SecurityException from startConnection is
            // reported through onConnectionError instead of propagating.
            13 -> { val m = payload as BillingManager; m.billingClient?.let { try { it.startConnection(m) } catch (e: SecurityException) { m.onConnectionError() } } }
            // Kinds 14 and 16 do the same UI step from different save objects: they show the
            // loading view and set drawer lock mode 1. The step is skipped when no callbacks or
            // host is attached.
            14 -> { val t = payload as MetaSaveThread; t.editor.callbacks?.let { val act = it.activity; act.loadingView.visibility = View.VISIBLE; act.drawerLayout.setDrawerLockMode(1) } }
            15 -> { val t = payload as PdfViewer; t.pdfView.moveToPage(t.currentPage, false) }
            16 -> { val t = payload as DocumentSaveTask; t.viewer.host?.let { val act = it.activity; act.loadingView.visibility = View.VISIBLE; act.drawerLayout.setDrawerLockMode(1) } }
            18 -> {
                val t = payload as FileTask
                // Once the weakly held target has been collected, the whole decode is skipped.
                if ((t.target as WeakReference<*>?)?.get() != null) {
                    val path = t.path as String
                    // The first pass fills only the dimensions into probe. The second pass decodes
                    // pixels, using an inSampleSize computed from those dimensions.
                    val probe = BitmapFactory.Options().also { it.inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(path, probe)
                    val opts = BitmapFactory.Options()
                    // The requested size is one eighth of the screen in each dimension; for
                    // example, a 1080 by 1920 screen asks for 135 by 240.
                    opts.inSampleSize = FileUtils.calculateInSampleSize(probe, FileUtils.getScreenWidth() / 8, FileUtils.getScreenHeight() / 8)
                    val bitmap = BitmapFactory.decodeFile(t.path as String, opts)
                    // The bitmap returns as message code 10 and is null if decodeFile could not
                    // read the file.
                    t.poster.post(TaskResultMessage(t, 10, bitmap))
                }
            }
            19 -> {
                val t = payload as FileTask
                val dir = File(t.path as String)
                // A missing folder, or one that listFiles cannot read, is left untouched.
                if (dir.exists() && dir.listFiles() != null) {
                    // Delete every file that no longer matches a document in the list
                    dir.listFiles()?.forEach { f ->
                        var keep = false
                        for (item: Any? in t.target as ArrayList<*>) {
                            // Only file names are compared, so a document at /x/a.pdf keeps a file
                            // named a.pdf here. Each file scans the whole list.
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
                    // A collected or null ImageView makes the !! throw. The catch sets failed,
                    // previewsDir stays null, and the rest is skipped without posting anything.
                    previewsDir = File(((t.imageViewRef as WeakReference<*>).get() as ImageView?)!!.context.filesDir, "previews")
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                    failed = true
                }
                if (!failed) {
                    try {
                        // If the folder is absent and mkdirs fails, run returns without posting a
                        // result.
                        if (!previewsDir!!.exists() && !previewsDir.mkdirs()) return
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }
                // Whenever previewsDir is set, a code 14 message goes to the cacheManager
                // executor, even when image is null.
                if (previewsDir != null) {
                    val cacheKey = t.path as String
                    val bmp = File(t.path as String)
                    val imgName = bmp.name
                    // The cache key is the full path, while the file under previews is looked up
                    // by name only.
                    var image = ImageCacheManager.getInstance().cache.get(cacheKey)
                    if (image == null) {
                        val target = File(previewsDir, imgName)
                        if (target.exists()) {
                            // An OutOfMemoryError while decoding leaves image null instead of
                            // ending the run.
                            try { image = PreviewLoader.decodePreview(target) } catch (oom: OutOfMemoryError) { image = null }
                        }
                        if (image != null) {
                            val pool = ImageCacheManager.getInstance().cache
                            // The decoded preview is stored only if the key still has no entry, so
                            // an existing cached bitmap is never replaced.
                            if (pool.get(cacheKey) == null) pool.put(cacheKey, image)
                        }
                    } else {
                        image = ImageCacheManager.getInstance().cache.get(cacheKey)
                    }
                    (t.cacheManager as TaskExecutor).post(TaskResultMessage(t, 14, image))
                }
            }
        }
    }
}
