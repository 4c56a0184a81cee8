package app.dispatch

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.core.DialogManager
import app.listeners.ToolbarClickListener
import ru.quavilio.simplepdfreader.Injector
import io.github.obriza.debuglogger.ui.DebugLogger
import ru.quavilio.pdfium.PdfFormData
import ru.quavilio.pdfviewer.PdfView
import ru.quavilio.simplepdfreader.activity.MainActivity
import ru.quavilio.simplepdfreader.customview.PdfViewer

/**
 * Runs one of a few small deferred actions, chosen by kind; target is cast to the type that kind
 * expects, so a mismatched pair fails with a ClassCastException when run, not when built. A kind
 * with no branch does nothing.
 */
public class TaskRunnable(val kind: Int, val target: Any?) : Runnable {

   /**
    * Copies pending entries before appending them, so entries added meanwhile stay in the store;
    * the store is cleared only when logging is enabled and the copy was non-empty.
    */
   private fun flushLogs() {
      val storeHolder = Injector.instance
      // Snapshot copy, so the loop below does not walk the shared list while others add to it.
      val pendingLogs = ArrayList(storeHolder.get().logs)
      val enabled = storeHolder.get().enabled
      val logger = this.target as DebugLogger
      if (enabled && !pendingLogs.isEmpty()) {
         for (entry in pendingLogs) {
            val adapter = logger.logAdapter
            val logs = adapter.logs
            logs.add(entry)
            adapter.notifyItemInserted(logs.size - 1)
         }
         val binding = logger.binding
         val adapter = logger.logAdapter
         val lastPosition = adapter.logs.size - 1
         (binding.logList as RecyclerView).scrollToPosition(lastPosition)
         val store = storeHolder.get()
         // Only the shown entries are cleared, under the list's lock; entries added after the
         // copy stay for the next flush.
         synchronized(store.logs) {
            store.logs.subList(0, pendingLogs.size).clear()
         }
      }
      // Always re-posts itself, so flushing repeats every 2 seconds whether or not anything was
      // shown.
      logger.postDelayed(this, 2000L)
   }

   public override fun run() {
      when (this.kind) {
         5 -> {
            val pdfView = this.target as PdfView
            // One blink step: draws the cursor in its current state, flips it, and schedules the
            // next step 600 ms later.
            try {
               val session = pdfView.formHandle
               if (session != null && session.document.isEditable()) {
                  val activeSession = pdfView.formHandle
                  val cursorFlag = if (pdfView.cursorVisible) 1 else 0
                  val data = PdfFormData(activeSession.document, activeSession.formPage, cursorFlag)
                  activeSession.core.showCursor(data)
                  pdfView.redrawForms()
                  // Toggles the flag so the next step draws the other state.
                  pdfView.cursorVisible = pdfView.cursorVisible xor true
               }
               // The next step is scheduled even when the form is not editable, so blinking
               // resumes once it is.
               pdfView.postDelayed(pdfView.initTask, 600L)
            } catch (e: Exception) {
               // a failed blink step is ignored
            }
         }
         8 -> {
            val listener = this.target as ToolbarClickListener
            if (!(listener.owner as MainActivity).isFinishing()) {
               DialogManager.getInstance().dismiss()
            }
         }
         9 -> {
            val listener = this.target as ToolbarClickListener
            if (!(listener.owner as MainActivity).isFinishing()) {
               DialogManager.getInstance().dismiss()
            }
         }
         11 -> (this.target as PdfViewer).panelLayout.visibility = View.GONE
         21 -> flushLogs()
      }
   }
}
