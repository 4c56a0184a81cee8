/*
 * Gathers stateless helpers for a document reader: SHA-1 hashing of files and streams, sampled
 * decoding of a placeholder bitmap, screen and dp metrics, size formatting, intent launches for
 * links, sharing and feedback mail, clearing directory contents, choosing a free download file
 * name, and reading purchase state. All of them sit in a companion object marked @JvmStatic, so
 * Java callers reach them as static methods on FileUtils. Both hash functions feed the raw digest
 * into toHexString. decodeSampledBitmap first reads only the image bounds, passes them to
 * calculateInSampleSize, and then decodes for real. Several helpers read the global App.instance
 * context or the system Resources rather than a passed context.
 */
package app.util

import android.app.Activity
import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.Html
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.tabs.TabLayout
import app.common.PrefKeys
import app.core.AppHelper
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.util.Collections
import java.util.Locale
import ru.quavilio.simplepdfreader.App
import ru.quavilio.simplepdfreader.R

class FileUtils {

    companion object {

        @JvmStatic
        fun mimeTypeForExtension(extension: String): String {
            return when (extension) {
                "cbr" -> "application/x-cbr"
                "cbz" -> "application/x-cbz"
                "doc" -> "application/msword"
                "epub" -> "application/epub+zip"
                "fb2", "fb2.zip" -> "application/x-fictionbook"
                "html" -> "text/html"
                "mobi" -> "application/x-mobipocket-ebook"
                "pdf" -> "application/pdf"
                "rtf" -> "application/rtf"
                "txt" -> "text/plain"
                "xml" -> "application/xml"
                "xps" -> "application/oxps"
                "awz3", "djvu" -> "application/octet-stream"
                else -> "application/octet-stream"
            }
        }

        @JvmStatic
        fun sha1OfFile(file: File): String? {
            try {
                val messageDigest = MessageDigest.getInstance("SHA-1")
                var inputStream: InputStream? = null
                try {
                    // API 26 and newer open the file through NIO; older levels fall back to
                    // FileInputStream. Both yield an InputStream, so the loop below stays the
                    // same.
                    val newInputStream =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Files.newInputStream(file.toPath())
                        else FileInputStream(file)
                    inputStream = newInputStream
                    val buffer = ByteArray(8192)
                    var bytesRead = 0
                    // read returns -1 at end of stream. A read of 0 bytes is skipped rather than
                    // fed to the digest.
                    while (bytesRead != -1) {
                        bytesRead = newInputStream.read(buffer)
                        if (bytesRead > 0) {
                            messageDigest.update(buffer, 0, bytesRead)
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    return null
                } finally {
                    try {
                        inputStream?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                return toHexString(messageDigest.digest())
            } catch (e2: NoSuchAlgorithmException) {
                e2.printStackTrace()
                return null
            }
        }

        @JvmStatic
        fun sha1OfStream(inputStream: InputStream?): String? {
            try {
                val messageDigest = MessageDigest.getInstance("SHA-1")
                try {
                    val buffer = ByteArray(8192)
                    var bytesRead = 0
                    while (bytesRead != -1) {
                        bytesRead = inputStream!!.read(buffer)
                        if (bytesRead > 0) {
                            messageDigest.update(buffer, 0, bytesRead)
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    return null
                }
                return toHexString(messageDigest.digest())
            } catch (e2: NoSuchAlgorithmException) {
                e2.printStackTrace()
                return null
            }
        }

        @JvmStatic
        fun setScreenBrightness(activity: Activity, screenBrightness: Float) {
            val window = activity.window
            val attributes = window.attributes
            attributes.screenBrightness = screenBrightness
            window.attributes = attributes
        }

        @JvmStatic
        fun decodeSampledBitmap(
            resources: Resources?, sampleWidth: Int, sampleHeight: Int
        ): Bitmap? {
            try {
                val options = BitmapFactory.Options()
                // A bounds-only pass fills outWidth and outHeight without allocating pixels.
                // calculateInSampleSize needs those values before the real decode.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeResource(resources, R.drawable.pdf_placeholder, options)

                options.inJustDecodeBounds = false
                options.inSampleSize = calculateInSampleSize(options, sampleWidth, sampleHeight)
                return BitmapFactory.decodeResource(resources, R.drawable.pdf_placeholder, options)
            } catch (e: Exception) {
                return null
            } catch (e2: OutOfMemoryError) {
                // On OutOfMemoryError it retries with both targets halved, which yields a larger
                // sample size and a smaller bitmap. This repeats until a decode fits or an
                // exception ends it with null.
                return decodeSampledBitmap(resources, sampleWidth / 2, sampleHeight / 2)
            }
        }

        @JvmStatic
        fun getToolbarHeight(): Int {
            // A boolean resource flag selects the 64dp height. Otherwise a landscape display
            // (width greater than height) gets 48dp, and portrait gets 56dp.
            if (App.instance.applicationContext.resources.getBoolean(2131034121)) {
                return dpToPx(64)
            }
            if (getScreenWidth() > getScreenHeight()) {
                return dpToPx(48)
            }
            return dpToPx(56)
        }

        @JvmStatic
        fun getScreenHeight(): Int {
            return Resources.getSystem().displayMetrics.heightPixels
        }

        @JvmStatic
        fun getScreenWidth(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }

        /** Height of the system status bar; 0 where the platform defines none. */
        @JvmStatic
        fun getStatusBarHeight(): Int {
            val resources = Resources.getSystem()
            val id = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) resources.getDimensionPixelSize(id) else 0
        }

        @JvmStatic
        fun isLargeFontScale(context: Context): Boolean {
            return context.resources.configuration.fontScale >= 1.3f
        }

        @JvmStatic
        fun isNetworkUnavailable(): Boolean {
            val connectivityManager =
                App.instance.getSystemService("connectivity") as ConnectivityManager
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.activeNetwork == null || connectivityManager.getNetworkCapabilities(
                    connectivityManager.activeNetwork
                ) == null
            } else {
                @Suppress("DEPRECATION")
                connectivityManager.activeNetworkInfo == null || !connectivityManager.activeNetworkInfo!!.isConnectedOrConnecting
            }
        }

        @JvmStatic
        fun isRussianLocale(): Boolean {
            val applicationContext = App.instance.applicationContext
            val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                applicationContext.resources.configuration.locales.get(0)
            } else {
                @Suppress("DEPRECATION")
                applicationContext.resources.configuration.locale
            }
            return locale.language == "ru"
        }

        @JvmStatic
        fun lerp(start: Float, end: Float, fraction: Float): Float {
            return (fraction * end) + ((1.0f - fraction) * start)
        }

        @JvmStatic
        fun singletonList(obj: Any?): List<Any?> {
            return Collections.singletonList(obj)
        }

        @JvmStatic
        fun openExternalLink(context: Context) {
            val currentModeType = (context.getSystemService(
                Context.UI_MODE_SERVICE
            ) as UiModeManager).currentModeType
            val link: String
            // 4 is the television UI mode
            if (4 != currentModeType) {
                val bytes = Base64.decode("", 0)
                link = String(bytes)
            } else {
                val bytes = Base64.decode("", 0)
                link = String(bytes)
            }
            val parse = Uri.parse(link)
            val intent = Intent(
                "android.intent.action.VIEW"
            ).setData(parse)
            intent.addFlags(268435456)
            // A missing handler for the VIEW intent is ignored silently.
            try {
                context.startActivity(intent)
            } catch (unused: ActivityNotFoundException) {
            }
        }

        @JvmStatic
        fun formatFileSize(size: Double): String {
            val df = DecimalFormat("#.##")

            val mb = 1024.0 * 1024.0 // bytes in MB
            val kb = 1024.0 // bytes in KB

            return when {
                size > mb -> {
                    val sizeInMb = size / mb
                    df.format(sizeInMb) + " MB"
                }

                size > kb -> {
                    val sizeInKb = size / kb
                    df.format(sizeInKb) + " KB"
                }

                else -> {
                    df.format(size) + " B"
                }
            }
        }

        @JvmStatic
        fun showPopupMenu(
            activity: Activity, anchor: View?, menuLayout: ScrollView
        ): PopupWindow? {
            // Measuring with no size limit makes measuredHeight the full content height. That
            // height is then capped so a long menu scrolls inside its ScrollView.
            menuLayout.measure(
                View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0)
            )
            val popupWindow = PopupWindow(menuLayout, -2, -2, true)

            // The popup may be at most the screen height minus 100dp.
            val maxPopupHeight = getScreenHeight() - dpToPx(100)

            popupWindow.apply {
                elevation = dpToPx(4).toFloat()
                height = minOf(maxPopupHeight, menuLayout.measuredHeight)
                width = menuLayout.measuredWidth
            }

            val editorTopMargin = dpToPx(8)
            val xOffset = -editorTopMargin
            val yOffset = editorTopMargin

            // The window is built first, but nothing is shown and null is returned if the activity
            // is finishing or there is no anchor. Callers must handle null.
            if (activity.isFinishing || anchor == null) return null

            // The popup is aligned to the anchor's end edge, then shifted 8dp toward the start and
            // 8dp down.
            popupWindow.showAsDropDown(
                anchor, xOffset, yOffset, Gravity.END
            )

            return popupWindow
        }

        @JvmStatic
        fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            if (height > reqHeight || width > reqWidth) {
                val halfHeight = height / 2
                val halfWidth = width / 2

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }

        @JvmStatic
        fun initialize(context: Context) {
        }

        @JvmStatic
        fun toHexString(bytes: ByteArray): String {
            val sb = StringBuilder()
            for (b in bytes) {
                // toInt sign-extends negative bytes, and the 0x0F mask removes those extra bits.
                // For example, byte 0xAF (-81) gives high nibble 10 and low nibble 15, and 10 + 87
                // = 97 is 'a', so the output is "af".
                for (i in 0..1) {
                    // High nibble first, then low nibble
                    val halfOfByte = if (i == 0) b.toInt() ushr 4 and 0x0F else b.toInt() and 0x0F

                    // 0-9 map to '0'-'9', 10-15 map to 'a'-'f'
                    sb.append((if (halfOfByte > 9) halfOfByte + 87 else halfOfByte + 48).toChar())
                }
            }
            return sb.toString()
        }

        @JvmStatic
        fun openUrl(context: Context, url: String) {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.addCategory("android.intent.category.BROWSABLE")
            intent.data = Uri.parse(url)
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
                return
            }
            Toast.makeText(
                context.applicationContext,
                R.string.app_uri_link_not_supported_error,
                Toast.LENGTH_LONG
            ).show()
        }

        /**
         * Offers the app's share text (caption3 and caption4) to the share sheet; without a
         * receiving app nothing is shown.
         */
        @JvmStatic
        fun shareApplication(context: Context) {
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(
                Intent.EXTRA_TEXT,
                context.getString(R.string.caption3) + " " + context.getString(R.string.caption4)
            )
            try {
                context.startActivity(Intent.createChooser(intent, context.getText(R.string.app_name)))
            } catch (unused: ActivityNotFoundException) {
            }
        }

        @JvmStatic
        fun deleteRecursively(path: String) {
            // listFiles() returns null when the path is not a readable directory
            val files = File(path).listFiles() ?: return
            for (file in files) {
                // Recursively delete subdirectories
                if (file.isDirectory) {
                    // Subdirectories are emptied first because File.delete cannot remove a
                    // non-empty directory.
                    deleteRecursively(file.toString())
                }

                // Delete the file itself
                file.delete()
            }
        }

        @JvmStatic
        fun getUniqueDownloadFile(context: Context, originalFileName: String): File? {
            var targetDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )

            // The fallback folder under external storage root is used only when Downloads exists
            // as a path but not on disk.
            if (targetDir != null && !targetDir.exists()) {
                targetDir = File(Environment.getExternalStorageDirectory().absolutePath, "E-Reader Books")
                if (!targetDir.exists() && !targetDir.mkdirs()) {
                    Toast.makeText(context, R.string.app_unable_create_folder, Toast.LENGTH_LONG).show()
                    return null
                }
            }

            // Remove the extension
            var baseName = originalFileName
            // Only the last extension is removed, so "a.fb2.zip" keeps "a.fb2" as its base name.
            if (baseName.lastIndexOf(".") != -1) {
                baseName = baseName.substring(0, baseName.lastIndexOf("."))
            }

            val candidateName = PrefKeys.concat(baseName, ".pdf")
            var targetFile = File(targetDir, candidateName)

            var counter = 1
            // Suffixes count up until a name is free. With "book" as the base name, the candidates
            // after the first are "book(1).pdf", then "book(2).pdf", and so on.
            while (targetFile.exists()) {
                val numberedName = "$baseName($counter).pdf"
                counter++
                targetFile = File(targetDir, numberedName)
            }

            return targetFile
        }

        @JvmStatic
        fun renameFile(file: File, target: File): Boolean {
            // The checks short-circuit in order, so it returns false without trying the rename
            // when there is no parent, the parent is missing, or the file is missing. Otherwise
            // the result is what renameTo reports.
            return file.parentFile != null && file.parentFile!!.exists() && file.exists() && file.renameTo(target)
        }

        @JvmStatic
        fun sendFeedbackEmail(context: Context) {
            val intent = Intent(
                "android.intent.action.SENDTO", Uri.fromParts(
                    "mailto", "feedback@pdfreader.example", null
                )
            )
            intent.putExtra("android.intent.extra.EMAIL", arrayOf("feedback@pdfreader.example"))
            intent.putExtra("android.intent.extra.SUBJECT", "Simple PDF Reader feedback")
            val packageName: String = context.packageName
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val release = Build.VERSION.RELEASE
            val sdkInt: Int = Build.VERSION.SDK_INT
            val body = "<br><br><br><br><br><small>------------------------------------------------------------------------<br> App ID: " +
                packageName + "<br>Manufacturer: " + manufacturer + " Model: " + model + "<br>Android version: " + release + " - " + sdkInt +
                "<br>App version: 9.9.99 - 99<br>Locale: " + Locale.getDefault() + " - " +
                Locale.getDefault().displayLanguage + "<br></small>"

            // The HTML body is turned into styled text, using the flags overload on API 24 and
            // newer.
            intent.putExtra(
                "android.intent.extra.TEXT",
                if (sdkInt >= 24) Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(body)
            )
            try {
                context.startActivity(
                    Intent.createChooser(
                        intent,
                        context.getString(R.string.app_send_feedback)
                    )
                )
            } catch (unused: ActivityNotFoundException) {
                Toast.makeText(context, R.string.app_no_email_client, Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun deleteDirectory(directory: File): Boolean {
            var deleted = true
            val files = directory.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isDirectory) {
                        // Recursive call
                        deleted = deleted and deleteDirectory(file)
                    }
                    if (!file.delete()) {
                        Log.w("DocumentFile", "Failed to delete $file")
                        deleted = false
                    }
                }
            }
            return deleted
        }

        @JvmStatic
        fun setTabTitle(context: Context, tabItem: TabLayout.Tab, titleRes: Int) {
            val inflate = LayoutInflater.from(context).inflate(
                R.layout.layout_progressbar, null
            )
            // Inflating with a null parent drops the root's layout params; setCustomView refreshes
            // the tab.
            inflate.findViewById<TextView>(R.id.progress_txt).setText(titleRes)
            tabItem.setCustomView(inflate)
        }

        /**
         * True when a Pro product (one-time or subscription) is among the bought products.
         */
        @JvmStatic
        fun hasProAccess(): Boolean {
            // Product ids are matched by substring, so "_pro_" anywhere in an id counts.
            return AppHelper.getInstance().getBoughtProducts().any { it.contains("_pro_") }
        }

        /**
         * True when a donation is among the bought products.
         */
        @JvmStatic
        fun isAdsRemoved(): Boolean {
            // Unlike hasProAccess, this one matches a prefix only.
            return AppHelper.getInstance().getBoughtProducts().any { it.startsWith("donate_") }
        }

        @JvmStatic
        fun dpToPx(dp: Int): Int {
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }

    }
}
