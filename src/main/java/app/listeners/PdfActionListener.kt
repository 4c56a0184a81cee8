package app.listeners

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import app.listeners2.ActionListener
import app.pdf.list.PageImageAdapter
import app.result.ResultCallback
import app.tasks.SuccessCallbackEntry
import app.tasks.SuccessListener
import app.tasks.TaskRunners
import app.update.UpdateInfo
import app.util.PrefKeys
import ru.quavilio.simplepdfreader.R
import ru.quavilio.simplepdfreader.activity.MainActivity
import ru.quavilio.simplepdfreader.model.PageImage

/**
 * action picks the branch: 0 opens a picked Uri, 1 and 2 re-run permission handling, 4 reacts to
 * update info, and other values fall to the else branches.
 */
class PdfActionListener(
    private val activity: MainActivity,
    private val action: Int,
) :
	ResultCallback,
	SuccessListener,
	ActionListener {

	public override fun onResult(o: Any?) {
        when (action)
        {
            0 ->
            {
                val buri = (o as Uri?)
                // A null Uri means nothing was picked; only the error toast is shown.
                if (buri == null)
                {
                    val p = MainActivity.DEFAULT_CONST
                    PrefKeys.showToast(activity, R.string.error_popup_menu_pdf, 1)
                }
                else
                {
                    activity.documentOpener.open(activity, buri)
                }
            }
            1 ->
            {
                val result = (o as ActivityResult?)
                val p = MainActivity.DEFAULT_CONST
                activity.handlePermissionResult()
            }
            2 ->
            {
                val granted = (o as Boolean?)
                val p = MainActivity.DEFAULT_CONST
                activity.handlePermissionResult()
            }
            else ->
            {
                val result = (o as ActivityResult)
                val p = MainActivity.DEFAULT_CONST

                val code = result.resultCode
                val s = when (code)
                {
                    Activity.RESULT_OK ->
                    {
                        R.string.dialog_success
                    }
                    // RESULT_FIRST_USER is reported like a cancel; any other result code returns
                    // without a toast.
                    Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER ->
                    {
                        R.string.dialog_error
                    }
                    else ->
                    {
                        return
                    }
                }
                PrefKeys.showToast(activity, s, 1)
            }
        }
    }

	override fun onSuccess(info: Any?) {
        val info = info as UpdateInfo
        when (action)
        {
            4 ->
            {
                val p = MainActivity.DEFAULT_CONST
                if (info.availability == 2)
                {

                    val c = info.updateIntent
                    if (c != null)
                    {
                        val launcher = activity.updateLauncher
                        // flowStarted is set before launching, so a repeated callback with the
                        // same info never starts the flow twice.
                        if (launcher != null && !info.flowStarted)
                        {
                            info.flowStarted = true
                            val intentSenderRequest = IntentSenderRequest(c.intentSender, null, 0, 0)
                            launcher.launch(intentSenderRequest)
                        }
                        // re-check the update state once the info task completes
                        val task = activity.updateManager.requestUpdateInfo()
                        // Action 9 falls to the else branch of onSuccess, which only checks
                        // installStatus 11.
                        val listener = PdfActionListener(activity, 9)
                        task.listenerQueue.enqueue(SuccessCallbackEntry(TaskRunners.main, listener))
                        task.notifyListeners()
                        // Returning here skips the availability 3 check below.
                        return
                    }
                }
                if (info.availability == 3)
                {
                    activity.onUpdateReady()
                }
            }
            else ->
            {
                val p = MainActivity.DEFAULT_CONST
                if (info.installStatus == 11)
                {
                    activity.onUpdateReady()
                }
            }
        }
    }

    public fun setPageChecked(position: Int, isChecked: Boolean) {
        // Does nothing while the list has no adapter; position must be within pages.
        if (activity.converterList.adapter != null) {
            val pageAdapter = activity.converterList.adapter as PageImageAdapter
            val page = pageAdapter.pages[position] as PageImage
            page.setChecked(isChecked)
            // Refreshes just this row with a payload, then the title shows the new checked count.
            pageAdapter.updateItem(position, "UPDATE_ITEM")
            activity.setTitleText(activity.getString(
                R.string.selected,
                (activity.converterList.adapter as PageImageAdapter).getCheckedPages().size
            ))
        }
	}

}
