// Library leftovers cut from PdfViewResultTask.java: androidx / Play services / billing /
// WorkManager / protobuf internals that no app job reaches. Kept as text only; not built
// (pom.xml not-built list). The app part lives on in PdfViewResultTask.java.

// ----
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.IBinder;
import android.os.IInterface;

// ----
import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.api.ClientConnection;
import app.appset.AppSetException;
import app.appset.AppSetIdClient;
import app.appsetinfo.AppSetIdInfo;
import app.billing.PurchaseResponder;
import app.billingclient.BillingClientCore;
import app.text.emoji.ErrorCodeHolder;
import app.text.emoji.ErrorCodes;
import app.text.emoji.ErrorReporter;
import app.billingclient.ProductDetailsListener;
import app.billingclient.PurchasesQueryListener;
import app.billingclient.PurchasesUpdateListener;
import app.billingclient.ResponseTracker;
import app.callback.ValueConsumer;
import app.common.AccessorProxy;
import app.common.AccountAccessor;
import app.common.AccountAccessorStub;
import app.common.FolderBinding;
import app.common.Preconditions;
import app.constraints.ConstraintObserver;
import app.coroutinecontext.EmptyContext;
import app.coroutines.CoroutineErrors;
import app.dispatch.TaskQueueDispatcher;
import app.font.FontCallback;
import app.futures.ListenableFutureHolder;
import app.core.AppHelper;

// ----
import app.pdferrors.PageRenderError;
import app.recreation.RecreationHelper;
import app.recreation.RecreationTracker;
import app.render.PageCache;
import app.scheduler.TaskScheduler;
import app.scheduling.DelayedScheduler;
import app.serial.SerialQueue;
import app.state.PartCache;
import app.state.StateSource;
import app.strings.Strings;
import app.tasks.CompleteListener;
import app.tasks.ContinuationFunction;
import app.tasks.DirectExecutor;
import app.tasks.FailureListener;
import app.tasks.ListenerQueue;
import app.tasks.LockedHolder;
import app.tasks.LockedReleaser;
import app.tasks.SuccessListener;
import app.tasks.Task;
import app.tasks.TaskExecutors;
import app.tasks.TaskSource;
import app.tasks.WrappedExecutionException;
import app.work.WorkLogger;
import app.work.WorkerRetryResult;
import app.util.WorkSpecRecord;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zak;

// ----
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

// ----
    /**
     * Always builds the type 18 task, which logs a failed consume and then reports FAILURE to
     * listener.
     */
    public PdfViewResultTask(BillingClientCore util, PurchaseResponder listener, ResponseTracker tracker) {
        type = 18;
        this.data = util;
        this.target = listener;
    }


// ----
    /**
     * Unlike the three-argument constructor, the first argument here goes into data and the second
     * into target.
     */
    public PdfViewResultTask(Object target, Object data, int type, boolean v) {
        this.type = type;
        this.data = target;
        this.target = data;
    }


// ----
            case 0:
                FilePickerLauncher helper = (FilePickerLauncher) target;
                // If no connection is registered for this key, the result is dropped.
                ApiConnection api = (ApiConnection) ((ApiManager) helper.closeable).connections.get((ApiKey) helper.requestCode);
                if (api != null) {
                    ConnectionResult result = (ConnectionResult) data;
                    // Only a zero value leads to registration; any other result goes straight to
                    // handleFailure.
                    if (result.b == 0) {
                        helper.registered = true;
                        ClientConnection client = (ClientConnection) helper.activity;
                        // Sign-in clients must wait for the accessor and scopes that the sign-in
                        // result stores on the helper. Until then nothing is requested.
                        if (client.requiresSignIn()) {
                            if (helper.registered) {
                                AccountAccessor accessor = (AccountAccessor) helper.currentPath;
                                if (accessor != null) {
                                    client.getRemoteService(accessor, (Set) helper.hideFilter);
                                }
                            }
                        } else {
                            // Other clients use their own scopes. A SecurityException from the
                            // broker disconnects the client and reports ConnectionResult(10)
                            // instead of propagating.
                            try {
                                client.getRemoteService(null, client.getScopes());
                            } catch (SecurityException e) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                                client.disconnect("Failed to get service from broker.");
                                api.handleFailure(new ConnectionResult(10), null);
                            }
                        }
                    } else {
                        api.handleFailure(result, null);
                    }
                }

                break;

            case 1:
                // A null pending value means there is nothing to deliver.
                PendingValue forceClose = (PendingValue) data;
                ListenerSlot source = (ListenerSlot) target;
                Object prev = forceClose.value;
                if (prev != null) {
                    source.deliver(prev);
                }

                break;

            case 2:
                zak update = (zak) data;
                ConnectionResult creation = update.b;
                // Each nonzero result on the way in ends in deliverFailure with that result.
                if (creation.b == 0) {
                    zav version = update.c;
                    Preconditions.checkNotNull(version);
                    ConnectionResult socket = version.c;
                    if (socket.b == 0) {
                        FilePickerLauncher signInHelper = ((ConnectionResultHolder) target).helper;
                        IBinder councilNo = version.b;
                        AccountAccessor compat = null;
                        if (councilNo != null) {
                            int next = AccountAccessorStub.marker;
                            IInterface runNo = councilNo.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                            AccountAccessor fix;
                            // Uses the local interface when the binder lives in this process;
                            // otherwise wraps the binder in a proxy.
                            if (runNo instanceof AccountAccessor) {
                                fix = (AccountAccessor) runNo;
                            } else {
                                fix = new AccessorProxy(councilNo, "com.google.android.gms.common.internal.IAccountAccessor", 1);
                            }
                            compat = fix;
                        }

                        signInHelper.getClass();
                        Set scopes;
                        // Both an accessor and scopes are required. If either is missing, the
                        // helper fails with ConnectionResult(4).
                        if (compat == null || (scopes = ((ConnectionResultHolder) target).scopes) == null) {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                            signInHelper.deliverFailure(new ConnectionResult(4));
                        } else {
                            // Stores the accessor and scopes so a later zero result can request
                            // the service. The service is requested now only if the helper is
                            // already registered.
                            signInHelper.currentPath = compat;
                            signInHelper.hideFilter = scopes;
                            if (signInHelper.registered) {
                                ((ClientConnection) signInHelper.activity)
                                        .getRemoteService(compat, scopes);
                            }
                        }
                    } else {
                        Log.wtf("SignInCoordinator",
                                "Sign-in succeeded with resolve account failure: ".concat(String.valueOf(socket)),
                                new Exception());
                        ((ConnectionResultHolder) target).
                                helper.deliverFailure(socket);
                    }
                } else {
                    ((ConnectionResultHolder) target).
                            helper.deliverFailure(creation);
                }

                ((ConnectionResultHolder) target).
                        client.disconnect();

                break;

            case 3:
                ((RecreationTracker) data).activity = target;
                break;

            case 4:
                Application app = (Application) data;
                app.unregisterActivityLifecycleCallbacks((RecreationTracker) target);
                break;

            case 5:
                try {
                    if (RecreationHelper.performStopWithReason != null) {
                        RecreationHelper.performStopWithReason.invoke(data, target, false, "AppCompat recreation");
                    } else {
                        RecreationHelper.performStop.invoke(data, target, false);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown. Subclasses and other exceptions are swallowed or logged.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable t) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                }

                break;

            case 6:
                // Runs up to 16 queued tasks, then hands itself back to the scheduler.
                int count = 0;
                TaskQueueDispatcher queue;
                // A task that throws goes to the coroutine error handler, so the remaining queued
                // tasks still run.
                do {
                    try {
                        ((Runnable) data).run();
                    } catch (Throwable t) {
                        CoroutineErrors.handle(EmptyContext.INSTANCE, t);
                    }

                    queue = (TaskQueueDispatcher) target;
                    Runnable runnable = queue.pollTask();
                    if (runnable == null) {
                        // With an empty queue the loop ends without rescheduling itself.
                        return;
                    }

                    data = runnable;
                } while (++count < 16);

                // After 16 tasks the queue gives way by dispatching this same runnable again. data
                // already holds the next task.
                TaskScheduler dispatcher = queue.scheduler;
                dispatcher.getClass();
                dispatcher.dispatch(queue, this);
                return;


// ----
                // The error is dropped if the view is gone or the download was cancelled.
                if (downloader.viewRef.get() != null && !downloader.cancelled) {
                    ((PdfView) downloader.viewRef.get()).onLoadError((Throwable) data);

// ----
                PageCache page = (PageCache) data;
                // The first render moves loadState from 2 to 3. Later renders leave it alone.
                if (view.loadState == 2) {
                    view.loadState = 3;
                    FolderBinding binder = view.callbacks;
                    int index = view.document.pageCount;

// ----
                    PartCache cache = view.partCache;

// ----
                            ((PageCache) ((ArrayList) cache.thumbnails).remove(0)).bitmap.recycle();

// ----
                            PageCache cached = (PageCache) it.next();

// ----
                    view.partCache.add(page);

// ----
                view.redraw();

// ----
                FolderBinding binding = ((RenderHandler) target).view.callbacks;
                PageRenderError pdfFile = (PageRenderError) data;

// ----
                pdfFile.getCause();
                Object fun = binding.listener;

// ----
            case 10:
                DelayedScheduler scheduler = (DelayedScheduler) target;
                WorkSpecRecord record = (WorkSpecRecord) data;
                WorkLogger logger = WorkLogger.get();
                String format = Strings.join("Scheduling work ", record.id);
                String tag = DelayedScheduler.TAG;
                logger.debug(tag, format);
                scheduler.delegate.schedule(record);
                break;

            case 11:
                FontCallback two = (FontCallback) ((AppHelper) data).wrapped;
                // Nothing happens when no callback is wrapped.
                if (two != null) {
                    two.onTypeface((Typeface) target);
                }

                break;

            case 12:
                ((ValueConsumer) data).accept(target);
                break;

            case 13:
                AppSetIdClient appSetClient = (AppSetIdClient) data;
                Context context = (Context) appSetClient.context;
                String appSetId = AppSetIdClient.prefs(context).getString("app_set_id", null);
                long lastUsed = AppSetIdClient.prefs((Context) appSetClient.context).getLong("app_set_id_last_used_time", -1L);
                // The stored ID is reused only until this moment after its last use.
                long expiry;
                // A missing last-used time gives -1 as the expiry. Any current time exceeds it, so
                // a new ID is generated. 33,696,000,000 ms is 390 days.
                if (lastUsed != -1L) {
                    expiry = lastUsed + 33696000000L;
                } else {
                    expiry = -1L;
                }

                TaskSource ctx = (TaskSource) target;
                LockedReleaser pending = ctx.task;
                // A new random ID replaces a missing or expired one.
                if (appSetId == null || System.currentTimeMillis() > expiry) {
                    appSetId = UUID.randomUUID().toString();
                    try {
                        // commit() writes synchronously and returns false on failure, so a failed
                        // write fails the task instead of returning an ID that was not stored.
                        if (!context.getSharedPreferences("app_set_id_storage", 0).edit().putString("app_set_id", appSetId).commit()) {
                            String pkg = String.valueOf(context.getPackageName());
                            Log.e("AppSet", pkg.length() != 0 ? "Failed to store app set ID generated for App ".concat(pkg) : new String("Failed to store app set ID generated for App "));
                            throw new AppSetException("Failed to store the app set ID.");
                        }

                        // The last-used time is refreshed before the creation time is written. If
                        // the second write fails, the task still fails.
                        AppSetIdClient.markUsed(context);
                        SharedPreferences prefs = context.getSharedPreferences("app_set_id_storage", 0);
                        long ts = System.currentTimeMillis();
                        if (!prefs.edit().putLong("app_set_id_creation_time", ts).commit()) {
                            String pkg = String.valueOf(context.getPackageName());
                            Log.e("AppSet", pkg.length() != 0 ? "Failed to store app set ID creation time for App ".concat(pkg) : new String("Failed to store app set ID creation time for App "));
                            throw new AppSetException("Failed to store the app set ID creation time.");
                        }
                    } catch (AppSetException e) {
                        // On any storage failure the task gets the exception and no result is set.
                        pending.setException(e);
                        return;
                    }
                } else {
                    try {
                        // A reused ID only has its last-used time refreshed.
                        AppSetIdClient.markUsed(context);
                    } catch (AppSetException e) {
                        pending.setException(e);
                        return;
                    }
                }

                ctx.setResult(new AppSetIdInfo(appSetId, 1));
                break;

            case 14:
                Iterator iterator = ((ArrayList) data).iterator();

                while (iterator.hasNext()) {
                    ConstraintObserver action = (ConstraintObserver) iterator.next();
                    // Each observer stores the source's current state before its callback receives
                    // it.
                    action.currentValue = ((StateSource) target).state;
                    action.notifyCallback(action.callback, action.currentValue);
                }

                break;

            case 15:
                {
                    SerialQueue lock = (SerialQueue) data;

                    try {
                        ((Runnable) target).run();
                    } finally {
                        // scheduleNext runs even if the task throws, so the serial queue keeps
                        // moving while the exception still propagates.
                        lock.scheduleNext();
                    }

                    return;
                }

            case 16:
                // The check and the completion run under the worker's lock, so no other holder of
                // that lock sees a half-done state.
                synchronized (((ConstraintTrackingWorker) target).g) {
                    if (((ConstraintTrackingWorker) target).h) {
                        ((ConstraintTrackingWorker) target).i.j(new WorkerRetryResult());
                    } else {
                        ((ConstraintTrackingWorker) target).i.l((ListenableFutureHolder) data);
                    }

                    return;
                }

            case 17:
                BillingClientCore billing = (BillingClientCore) data;
                // Cases 17 to 22 log a failure event with a per-operation code before telling the
                // listener.
                ErrorCodeHolder errorCode = ErrorCodes.FAILURE;
                billing.logEvent(ErrorReporter.create(24, 9, errorCode));
                com.google.android.gms.internal.play_billing.c_2 sharedList = com.google.android.gms.internal.play_billing.e_2.b;
                com.google.android.gms.internal.play_billing.h_2 productDetails = com.google.android.gms.internal.play_billing.h_2.e;
                ((PurchasesQueryListener) target).onQueryPurchasesResponse(errorCode, productDetails);
                break;

            case 18:
                billing = (BillingClientCore) data;
                errorCode = ErrorCodes.FAILURE;
                billing.logEvent(ErrorReporter.create(24, 4, errorCode));
                ((PurchaseResponder) target).onConsumeResponse(errorCode);
                break;

            case 19:
                billing = (BillingClientCore) data;
                errorCode = ErrorCodes.FAILURE;
                billing.logEvent(ErrorReporter.create(24, 11, errorCode));
                ((io.appmetrica.analytics.billingv6.impl.p_2) target).onPurchaseHistoryResponse(errorCode, null);
                break;

            case 20:
                billing = (BillingClientCore) data;
                errorCode = ErrorCodes.FAILURE;
                billing.logEvent(ErrorReporter.create(24, 7, errorCode));
                // The listener gets an empty list, never null.
                ArrayList productDetailsList = new ArrayList();
                ((ProductDetailsListener) target).onProductDetailsResponse(errorCode, productDetailsList);
                break;

            case 21:
                billing = (BillingClientCore) data;
                errorCode = ((ErrorCodeHolder) target);
                // Unlike the other billing failures, this one passes on the given code and logs
                // nothing when a listener exists.
                if (((PurchasesUpdateListener) billing.broadcastManager.listener) != null) {
                    ((PurchasesUpdateListener) billing.broadcastManager.listener).onPurchasesUpdated(errorCode, null);
                } else {
                    com.google.android.gms.internal.play_billing.o_2.f("BillingClient", "No valid listener is set in BroadcastManager");
                }

                break;

            case 22:
                billing = (BillingClientCore) data;
                errorCode = ErrorCodes.FAILURE;
                billing.logEvent(ErrorReporter.create(24, 3, errorCode));
                ((PurchaseResponder) target).onAcknowledgeResponse(errorCode);
                break;

            case 23:
                Future future = (Future) data;
                // Acts only while the future is still running. It is cancelled with interruption,
                // then the optional fallback runs. target may be null.
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    com.google.android.gms.internal.play_billing.o_2.f("BillingClient", "Async task is taking too long, cancel it!");
                    Runnable mainThreadRunnable = (Runnable) target;
                    if (mainThreadRunnable != null) {
                        mainThreadRunnable.run();
                    }

                    return;
                }

                return;

            case 24:
                // A cancelled source task cancels the dependent task without calling the
                // continuation.
                if (((LockedReleaser) ((Task) data)).canceled) {
                    ((LockedReleaser) ((LockedHolder) target).listener).cancel();
                } else {
                    Object object;
                    try {
                        object = ((ContinuationFunction) ((LockedHolder) target).lock).then((Task) data);
                    }
                    catch (WrappedExecutionException ex) {
                        // The wrapper is unwrapped so the dependent fails with the original
                        // Exception. A cause that is not an Exception keeps the wrapper.
                        if (ex.getCause() instanceof Exception) {
                            ((LockedReleaser) ((LockedHolder) target).listener).setException((Exception) ex.getCause());
                        } else {
                            ((LockedReleaser) ((LockedHolder) target).listener).setException(ex);
                        }
                        return;
                    } catch (Exception e) {
                        ((LockedReleaser) ((LockedHolder) target).listener).setException(e);
                        return;
                    }
                    ((LockedReleaser) ((LockedHolder) target).listener).setResult(object);
                }

                break;

            case 25:
                LockedHolder holder = (LockedHolder) target;
                Task continuationResult;
                try {
                    continuationResult = (Task) ((AppHelper) holder.lock).apply((Task) data);
                } catch (WrappedExecutionException ex) {
                    if (ex.getCause() instanceof Exception) {
                        ((LockedReleaser) holder.listener).setException((Exception) ex.getCause());
                    } else {
                        ((LockedReleaser) holder.listener).setException(ex);
                    }

                    return;
                } catch (Exception e) {
                    ((LockedReleaser) holder.listener).setException(e);
                    return;
                }

                // A continuation must return a task. Null fails the holder with a
                // NullPointerException.
                if (continuationResult == null) {
                    holder.onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    // The holder is registered on the returned task with the immediate executor,
                    // once for each listener role.
                    DirectExecutor executor = TaskExecutors.IMMEDIATE;
                    LockedReleaser task = (LockedReleaser) continuationResult;
                    ListenerQueue listenerQueue = task.listeners;
                    listenerQueue.add(new LockedHolder((Executor) executor, (SuccessListener) holder));
                    task.flushListeners();
                    listenerQueue.add(new LockedHolder((Executor) executor, (FailureListener) holder));
                    task.flushListeners();
                    listenerQueue.add(new LockedHolder(executor, holder));
                    task.flushListeners();
                }

                return;

            case 26:
                completeTask();
                return;

            case 27:
                failTask();
                return;

            default:
                // The listener is read under the holder's lock, so one cleared under that lock is
                // never called.
                synchronized (((LockedHolder) target).lock) {
                    if (((LockedHolder) target).listener == null) {
                        return;
                    }

                    ((SuccessListener) ((LockedHolder) target).listener).onSuccess(((Task) data).getResult());
                }

// ----

    private void completeTask() {
        synchronized (((LockedHolder) target).lock) {
            CompleteListener task = (CompleteListener) ((LockedHolder) target).listener;
            if (task != null) {
                task.onComplete((Task) data);
            }
        }
    }

    private void failTask() {
        synchronized (((LockedHolder) target).lock) {
            FailureListener listener = (FailureListener) ((LockedHolder) target).listener;
            if (listener != null) {
                Exception thrown = ((Task) data).getException();
                // A task reported as failed must carry an exception.
                Preconditions.checkNotNull(thrown);
                listener.onFailure(thrown);
            }
        }
    }
