/*
 * Holds a back-press callback's enabled flag, an action code and an owner that is a
 * FragmentManager or a BackHost. The FragmentManager constructor starts disabled with action 2,
 * and the BackHost one starts enabled. setEnabled stores the flag, then runs
 * enabledChangedCallback.
 */
package app.listeners

import android.util.Log
import androidx.fragment.app.FragmentManager
import app.back.BackHost
import app.dispatch.TaskRunnable2
import java.util.concurrent.CopyOnWriteArrayList

class BackPressCallback(enabled: Boolean) {

	var enabledChangedCallback: (() -> Unit)? = null

	public constructor(fragmentManager: FragmentManager) : this(false) {
		// Runs after the primary constructor and the property initializers, so it replaces the
		// defaults of action and owner.
		action = 2
		owner = fragmentManager
	}

	public constructor(host: BackHost, action: Int) : this(true) {
		this.action = action
		owner = host
	}

	/**
	 * Writing this field directly skips enabledChangedCallback.
	 */
	@JvmField
	var isEnabled: Boolean = enabled
	private var action: Int = 0
	private var owner: Any? = null
	val callbacks = CopyOnWriteArrayList<Any>()

	fun handleBackCancelled() {
        if (action == 2) {
            val loggable = Log.isLoggable("FragmentManager", 3)
            val fragmentManager = owner as FragmentManager
            if (loggable) {
                Log.d("FragmentManager", "handleOnBackCancelled. PREDICTIVE_BACK = ${true} fragment manager $fragmentManager")
            }
            val record = fragmentManager.h
            if (record != null) {
                record.r = false
                val runnable = TaskRunnable2(25, fragmentManager)
                if (record.p == null) {
                    record.p = ArrayList()
                }
                record.p.add(runnable)
                fragmentManager.h.d(false)
                fragmentManager.z(true)
                fragmentManager.C()
            }
            // Cleared whether or not a record was present.
            fragmentManager.h = null
        }
    }

    fun onStart() {}

	public fun setEnabled(enabled: Boolean) {
		isEnabled = enabled
		enabledChangedCallback?.invoke()
	}

}
