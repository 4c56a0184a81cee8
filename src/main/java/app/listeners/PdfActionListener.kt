/*
 * Routes activity results and Play update checks back to MainActivity, with the constructor's
 * action code choosing the branch in each callback. For results, 0 opens a returned Uri or shows
 * an error toast when it is null. Codes 1 and 2 ask the activity to handle a permission result,
 * and any other code shows a success or error toast chosen by the result code. For update info, 4
 * may start a flexible update flow and queue a follow-up check with action 9, while other codes
 * report a ready update by install status. onItemChecked toggles a page and refreshes the
 * selection count.
 */
package app.listeners

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.common.PrefKeys
import app.pdf.list.PageImageAdapter
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import ru.quavilio.simplepdfreader.R
import ru.quavilio.simplepdfreader.activity.MainActivity
import ru.quavilio.simplepdfreader.model.PageImage

class PdfActionListener(
    @JvmField val activity: MainActivity,
    @JvmField val action: Int,
) :
	ActivityResultCallback<Any?>,
	OnSuccessListener<Any?> {

	public override fun onActivityResult(o: Any?) {
        when (action)
        {
            0 ->
            {
                // A null Uri leads to the error toast instead of opening a document.
                val buri = (o as Uri?)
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
                // The cast is to a non-null type, so a null result throws here, unlike the
                // nullable casts in the branches above.
                val result = (o as ActivityResult)
                val p = MainActivity.DEFAULT_CONST

                val code = result.resultCode
                val s = when (code)
                {
                    Activity.RESULT_OK ->
                    {
                        R.string.dialog_success
                    }
                    Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER ->
                    {
                        R.string.dialog_error
                    }
                    else ->
                    {
                        // Any other result code returns without a toast.
                        return
                    }
                }
                PrefKeys.showToast(activity, s, 1)
            }
        }
    }

	override fun onSuccess(info: Any?) {
        // Only AppUpdateInfo is accepted, and anything else fails the cast.
        val info = info as AppUpdateInfo
        when (action)
        {
            4 ->
            {
                val p = MainActivity.DEFAULT_CONST
                if (info.updateAvailability() == 2)
                {

                    // 0 is the flexible update type
                    if (info.isUpdateTypeAllowed(0))
                    {
                        val launcher = activity.updateLauncher
                        // The manager starts the flow once per info, so a repeated callback with
                        // the same info never starts it twice.
                        if (launcher != null)
                        {
                            activity.updateManager.startUpdateFlowForResult(info, launcher, AppUpdateOptions.defaultOptions(0))
                        }
                        // re-check the update state once the info task completes
                        val task = activity.updateManager.appUpdateInfo
                        // Action 9 takes the else branch below, so the follow-up check only looks
                        // at the install status.
                        val listener = PdfActionListener(activity, 9)
                        task.addOnSuccessListener(listener)
                        return
                    }
                }
                // Reached when the flexible path did not return, and only availability 3 then
                // calls onUpdateReady.
                if (info.updateAvailability() == 3)
                {
                    activity.onUpdateReady()
                }
            }
            else ->
            {
                val p = MainActivity.DEFAULT_CONST
                if (info.installStatus() == 11)
                {
                    activity.onUpdateReady()
                }
            }
        }
    }

    public fun onItemChecked(position: Int, isChecked: Boolean) {
        // Without an adapter, the call does nothing.
        if (activity.imagesList.adapter != null) {
            val pageAdapter = activity.imagesList.adapter as PageImageAdapter
            val page = pageAdapter.pages[position] as PageImage
            page.setChecked(isChecked)
            pageAdapter.notifyItemChanged(position, "UPDATE_ITEM")
            // The title shows the checked count after this change, so 3 checked pages become 4
            // when another one is ticked.
            activity.setToolbarTitle(activity.getString(
                R.string.selected,
                (activity.imagesList.adapter as PageImageAdapter).getCheckedPages().size
            ))
        }
	}

}
