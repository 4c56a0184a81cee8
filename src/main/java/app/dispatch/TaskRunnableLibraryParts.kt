// Library leftovers cut from TaskRunnable.kt: androidx / Play services / billing /
// WorkManager / protobuf internals that no app job reaches. Kept as text only; not built
// (pom.xml not-built list). The app part lives on in TaskRunnable.kt.

// ----
import C1.ApiClientConnection
import C1.BottomSheetHolder
import C1.ConnectionHelper
import C1.ConnectionOwner
import C1.ConnectionResultHolder
import C1.WorkerFutureCallback
import E.StringFormatter
import I0.WorkLogger
import I0.WorkerFailureResult
import I0.WorkerRetryResult
import J0.WorkManagerHolder
import J1.ExecutorLog
import N0.ConstraintsTracker
import N1.AppSetIdClient
import O.ViewCompatHolder
import P3.ToolbarClickListener
import S0.TaskExecutor
import U.ScrollAnimator
import W0.BillingLogEvents
import W0.BillingResults
import W0.BillingServiceConnection
import X.SlidingSheetHelper
import Z1.LockedHolder
import Z1.LockedReleaser
import a0.DrawerLayoutParams
import a0.DrawerScrollHelper
import android.content.Context
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent

// ----
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView.SearchAutoComplete
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData

// ----
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.work.Worker
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.android.gms.ads.internal.client.zzew
import com.google.android.gms.ads.internal.util.client.zzm
import com.google.android.gms.common.ConnectionResult
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import f3.Injector
import h.ExpandableDrawable
import i3.TextUtil

// ----
import java.util.Collections
import m.TintedTextView
import p1.AdHolder
import r0.AnimatedFloatHolder

// ----
 * Runs one of many small deferred actions, chosen by kind; target is cast to the type that kind
 * expects, so a mismatched pair fails with a ClassCastException when run, not when built.

// ----

   // the owner is not kept; a runnable built this way always has kind 4
   constructor(owner: ConnectionOwner, helper: ConnectionHelper) : this(4, helper)

   /**
    * Holds the outer holder's lock while reading its delegate, so the release is not raced by code
    * that takes the same lock; a null delegate means nothing is released.
    */
   private fun notifyLockedListener() {
      synchronized((this.target as LockedHolder).lock) {
         val inner = (this.target as LockedHolder).delegate as LockedHolder?
         if (inner != null) {
            (inner.delegate as LockedReleaser).release()
         }
         return
      }
   }

   /**
    * The pending value is taken and reset to NOT_SET under the data lock, and set outside it, so a
    * later post during dispatch is queued again and not lost.
    */
   @Suppress("UNCHECKED_CAST")
   private fun postPendingValue() {
      val pendingValue = synchronized((this.target as LiveData<Any?>).mDataLock) {
         val value = (this.target as LiveData<Any?>).mPendingData
         (this.target as LiveData<Any?>).mPendingData = LiveData.NOT_SET
         value
      }
      (this.target as LiveData<Any?>).setValue(pendingValue)
   }

// ----
         (binding.logList as RecyclerView).h0(lastPosition)

// ----
      logger.c.postDelayed(this, 2000L)

// ----
         0 -> {
            // Clicks the end icon and then skips its pressed-state animation.
            val endIcon: View = (this.target as TextInputLayout).c.g
            endIcon.performClick()
            endIcon.jumpDrawablesToCurrentState()
         }
         1 -> (this.target as ApiClientConnection).handleConnected()
         2 -> {
            val client = ((this.target as TaskExecutor).connection as ApiClientConnection).client
            client.disconnect(client.javaClass.name + " disconnecting because it was signed out.")
         }
         3 -> (this.target as ConnectionResultHolder).resultListener.deliverResult(ConnectionResult(4))
         // A runnable of kind 4 always throws when run.
         4 -> throw NullPointerException()

// ----
               val session = pdfView.formSession

// ----
                  val activeSession = pdfView.formSession

// ----
                  val data = PdfFormData(activeSession.document, activeSession.formHandle, cursorFlag)
                  activeSession.renderer.showCursor(data)
                  pdfView.redrawForm()

// ----
               pdfView.cursorHandler.postDelayed(pdfView.cursorBlinkRunnable, 600L)

// ----
         6 -> {
            val worker = this.target as Worker
            // Every Throwable from doWork completes the future exceptionally, so the future is
            // always completed.
            try {
               val result = worker.doWork()
               worker.mFuture.set(result)
            } catch (e: Throwable) {
               worker.mFuture.setException(e)
            }
         }
         7 -> {
            val client = this.target as AppSetIdClient
            val lastUsed = AppSetIdClient.getAppSetPreferences(client.context as Context).getLong("app_set_id_last_used_time", -1L)
            val expiry: Long
            // A stored time of -1 means never used; then the ID is not expired.
            if (lastUsed != -1L) {
               // 33696000000 ms is 390 days of 86400000 ms after the last use.
               expiry = lastUsed + 33696000000L
            } else {
               expiry = -1L
            }
            if (expiry != -1L && System.currentTimeMillis() > expiry) {
               val context = client.context as Context
               // A failed commit only logs; the last-used time below is still removed.
               if (!AppSetIdClient.getAppSetPreferences(context).edit().remove("app_set_id").commit()) {
                  val packageName = (context.packageName as String?).toString()
                  Log.e("AppSet",
                     if (packageName.length != 0) "Failed to clear app set ID generated for App " + packageName
                     else "Failed to clear app set ID generated for App ")
               }
               if (!context.getSharedPreferences("app_set_id_storage", 0).edit().remove("app_set_id_last_used_time")
                     .commit()) {
                  val packageName = (context.packageName as String?).toString()
                  Log.e("AppSet",
                     if (packageName.length != 0) "Failed to clear app set ID last used time for App " + packageName
                     else "Failed to clear app set ID last used time for App ")
               }
            }
         }

// ----
            if (!(listener.activity as MainActivity).isFinishing()) {
               (listener.activity as MainActivity).dialogController.dismiss()

// ----
            if (!(listener.activity as MainActivity).isFinishing()) {
               (listener.activity as MainActivity).dialogController.dismiss()

// ----
         10 -> {
            val helper = this.target as ScrollAnimator
            // Each step scrolls by elapsed time times eased value times target velocity, then
            // re-posts itself on the next animation frame until stopped.
            if (helper.animating) {
               val needsReset = helper.needsReset
               val scroller = helper.scroller
               // On the first step after a reset, the ramp restarts: start and delta time are now
               // and no stop time is set.
               if (needsReset) {
                  helper.needsReset = false
                  val startTime = AnimationUtils.currentAnimationTimeMillis()
                  scroller.startTime = startTime
                  scroller.stopTime = -1L
                  scroller.deltaTime = startTime
                  scroller.stopValue = 0.5f
               }
               // Stops once the ramp-down after the stop time has passed, or when no further
               // scrolling is wanted.
               if (scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.effectiveRampDown || !helper.shouldAnimate()) {
                  helper.animating = false
               } else {
                  val needsCancel = helper.needsCancel
                  val targetView = helper.targetView
                  if (needsCancel) {
                     helper.needsCancel = false
                     val now = SystemClock.uptimeMillis()
                     // Action 3 is ACTION_CANCEL, sent once so the view drops its own touch
                     // handling while it is scrolled here.
                     val cancel = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0)
                     targetView.onTouchEvent(cancel)
                     cancel.recycle()
                  }
                  // A delta time of 0 means start was never called.
                  if (scroller.deltaTime == 0L) {
                     throw RuntimeException("Cannot compute scroll delta before calling start()")
                  }
                  val currentTime = AnimationUtils.currentAnimationTimeMillis()
                  val value = scroller.getValueAt(currentTime)
                  // For example, 16 ms elapsed, value 0.5 and velocity 10 give 16 * 1.0 * 10 = 160
                  // pixels.
                  val elapsed = currentTime - scroller.deltaTime
                  scroller.deltaTime = currentTime
                  // the value is eased as 4v - 4v^2 before scaling by the velocity
                  val deltaY = (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.targetVelocityY).toInt()
                  helper.listView.scrollListBy(deltaY)
                  // static read of the view animator map before posting
                  val animatorMap = ViewCompatHolder.animatorMap
                  targetView.postOnAnimation(this)
               }
            }
         }
         11 -> (this.target as PdfViewer).progressView.visibility = View.GONE
         12 -> {
            val worker = this.target as ConstraintTrackingWorker
            val className = worker.inputData
               .getString("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
            // Missing class name, a delegate that cannot be built, or no work spec all end with
            // failure, not retry.
            if (TextUtils.isEmpty(className)) {
               WorkLogger.get().error(ConstraintTrackingWorker.TAG, "No worker to delegate to.")
               val failure = WorkerFailureResult()
               worker.mFuture.set(failure)
            } else {
               worker.mDelegate = worker.workerFactory.createWorkerWithDefaultFallback(worker.applicationContext, className, worker.mWorkerParameters)
               if (worker.mDelegate == null) {
                  WorkLogger.get().debug(ConstraintTrackingWorker.TAG, "No worker to delegate to.")
                  val failure = WorkerFailureResult()
                  worker.mFuture.set(failure)
               } else {
                  val workSpec = WorkManagerHolder.getInstance(worker.applicationContext).workDatabase.workSpecDao().getWorkSpec(worker.id.toString())
                  if (workSpec == null) {
                     val failure = WorkerFailureResult()
                     worker.mFuture.set(failure)
                  } else {
                     val constraintsTracker = ConstraintsTracker(worker.applicationContext, worker.taskExecutor, worker)
                     constraintsTracker.replace(Collections.singletonList(workSpec))
                     // Constraints are checked before the delegate starts; unmet constraints
                     // request a retry.
                     if (constraintsTracker.areAllConstraintsMet(worker.id.toString())) {
                        WorkLogger.get().debug(ConstraintTrackingWorker.TAG, TextUtil.concat("Constraints met for delegate ", className))
                        try {
                           val future = worker.mDelegate.startWork()
                           // The delegate's result is forwarded on the background executor once
                           // its future completes.
                           future.addListener(WorkerFutureCallback(worker, 16, future), worker.backgroundExecutor)
                        } catch (e: Throwable) {
                           val logger = WorkLogger.get()
                           val tag = ConstraintTrackingWorker.TAG
                           logger.debug(tag, StringFormatter.concat("Delegated worker ", className, " threw exception in startWork."), e)
                           // Under the worker lock, a startWork exception is retried only when
                           // constraints became unmet meanwhile; otherwise it fails.
                           synchronized(worker.mLock) {
                              if (worker.mAreConstraintsUnmet) {
                                 WorkLogger.get().debug(tag, "Constraints were unmet, Retrying.")
                                 val retry = WorkerRetryResult()
                                 worker.mFuture.set(retry)
                              } else {
                                 val failure = WorkerFailureResult()
                                 worker.mFuture.set(failure)
                              }
                           }
                        }
                     } else {
                        WorkLogger.get()
                           .debug(ConstraintTrackingWorker.TAG,
                              StringFormatter.concat("Constraints not met for delegate ", className, ". Requesting retry."))
                        val retry = WorkerRetryResult()
                        worker.mFuture.set(retry)
                     }
                  }
               }
            }
         }
         13 -> {
            val connection = this.target as BillingServiceConnection
            // Resets to state 0 and drops the service before reporting a timeout, so the next
            // setup starts fresh.
            connection.client.connectionState = 0
            connection.client.service = null
            val timeoutResult = BillingResults.SERVICE_TIMEOUT
            connection.client.logEvent(BillingLogEvents.create(24, 6, timeoutResult))
            connection.notifySetupFinished(timeoutResult)
         }
         14 -> (this.target as SlidingSheetHelper).setDragState(0)
         15 -> notifyLockedListener()
         16 -> {
            val callback = this.target as DrawerScrollHelper
            val edgeSize = callback.dragger.edgeSize
            val absGravity = callback.absGravity
            // Gravity 3 is left and 5 is right; the drawer peeks edgeSize pixels into view from
            // its side.
            val leftEdge = absGravity == 3
            val drawerLayout = callback.drawerLayout
            val drawer: View?
            val peekLeft: Int
            if (leftEdge) {
               drawer = drawerLayout.findDrawerWithGravity(3)
               // For a left drawer, peeks at -width + edgeSize, e.g. width 300 and edge 20 give
               // -280.
               peekLeft = (if (drawer != null) -drawer.width else 0) + edgeSize
            } else {
               drawer = drawerLayout.findDrawerWithGravity(5)
               peekLeft = drawerLayout.width - edgeSize
            }
            // Slides only a drawer not yet peeked that far out and with lock mode 0, unlocked.
            if (drawer != null && (leftEdge && drawer.left < peekLeft || !leftEdge && drawer.left > peekLeft)
                  && drawerLayout.getDrawerLockMode(drawer) == 0) {
               val layoutParams = drawer.layoutParams as DrawerLayoutParams
               callback.dragger.smoothSlideViewTo(drawer, peekLeft, drawer.top)
               layoutParams.isPeeking = true
               drawerLayout.invalidate()
               // The opposite drawer is closed so only one drawer shows at a time.
               val otherDrawer = drawerLayout.findDrawerWithGravity(if (absGravity == 3) 5 else 3)
               if (otherDrawer != null) {
                  drawerLayout.closeDrawer(otherDrawer, true)
               }
               // Children get one cancel event per gesture; the flag keeps it from being sent
               // twice.
               if (!drawerLayout.mChildrenCanceledTouch) {
                  val now = SystemClock.uptimeMillis()
                  val cancel = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0)
                  val childCount = drawerLayout.childCount
                  for (index in 0 until childCount) {
                     drawerLayout.getChildAt(index).dispatchTouchEvent(cancel)
                  }
                  cancel.recycle()
                  drawerLayout.mChildrenCanceledTouch = true
               }
            }
         }
         17 -> postPendingValue()
         18 -> {
            try {
               (this.target as Runnable).run()
            } catch (e: Exception) {
               // An exception from the wrapped task is logged and not rethrown, so the executor
               // thread goes on.
               ExecutorLog.logFailure("Executor", "Background execution failure.", e)
            }
         }
         19 -> {
            val tracker = this.target as BottomSheetHolder
            // Cleared first so the settling step below can post this runnable again.
            tracker.isContinueSettlingRunnablePosted = false
            val behavior = tracker.behavior as BottomSheetBehavior<*>
            val dragHelper = behavior.viewDragHelper
            if (dragHelper != null && dragHelper.continueSettling()) {
               tracker.continueSettlingToState(tracker.targetState)
            } else if (behavior.state == 2) {
               behavior.setStateInternal(tracker.targetState)
            }
         }
         20 -> {
            val drawable = this.target as ExpandableDrawable
            drawable.animate(true)
            drawable.invalidateSelf()
         }

// ----
         22 -> {
            val view = this.target as TintedTextView
            view.pendingHoverRunnable = null
            view.drawableStateChanged()
         }
         23 -> {
            val searchView = this.target as SearchAutoComplete
            // Shows the keyboard only when a request is still pending, then clears it so it is
            // shown once.
            if (searchView.mHasPendingShowSoftInputRequest) {
               (searchView.context.getSystemService("input_method") as InputMethodManager).showSoftInput(searchView, 0)
               searchView.mHasPendingShowSoftInputRequest = false
            }
         }
         24 -> {
            val menuView = (this.target as Toolbar).mMenuView
            if (menuView != null) {
               val presenter = menuView.mPresenter
               if (presenter != null) {
                  presenter.n()
               }
            }
         }
         25 -> {
            val listener = (this.target as AdHolder).adLoader.a
            if (listener != null) {
               try {
                  // Code 1 is reported to the listener; a remote failure is only logged.
                  listener.zze(1)
               } catch (e: RemoteException) {
                  zzm.zzk("Could not notify onAdFailedToLoad event.", e)
               }
            }
         }
         26 -> {
            val listener = (this.target as zzew).a
            if (listener != null) {
               try {
                  listener.zze(1)
               } catch (e: RemoteException) {
                  zzm.zzk("Could not notify onAdFailedToLoad event.", e)
               }
            }
         }
         27 -> {
            val fastScroller = this.target as AnimatedFloatHolder
            val animationState = fastScroller.animationState
            val animator = fastScroller.showHideAnimator
            // Only state 1 or 2 starts hiding; a running show in state 1 is cancelled first, other
            // states return untouched.
            if (animationState != 1) {
               if (animationState != 2) {
                  return
               }
            } else {
               animator.cancel()
            }
            fastScroller.animationState = 3
            // Fades from the current value to 0 over 500 ms, so an interrupted animation does not
            // jump.
            animator.setFloatValues(animator.animatedValue as Float, 0.0f)
            animator.setDuration(500)
            animator.start()
         }
         else -> (this.target as StaggeredGridLayoutManager).F0()
