// Library leftovers cut from AppHelper.java: androidx / Play services / billing /
// WorkManager / protobuf internals that no app job reaches. Kept as text only; not built
// (pom.xml not-built list). The app part lives on in AppHelper.java.

// ----
import app.accessibility.NodeInfo;
import app.accessibility.NodeProviderApi26;
import app.accessibility.NodeProviderLegacy;
import app.accessibility.PageText;

// ----
import app.api.ApiStatusException;

import app.appset.AppSetIdClient;
import app.appset.CompositeFactory;

import app.backend.BackendContextFactory;

import app.clock.WallClock;

import app.common.TaggedFactory;
import app.common.TaggedRunnable;

import app.data.BackendRegistryFactory;

import app.di.ProviderRef;

import app.inject.CachedProvider;
import app.inject.InstanceProvider;

import app.menu.MenuEntry;
import app.menu.MenuItemHolder;
import app.menu.MenuModel;
import app.menu.MenuPopup;

import app.os.HandlerApi28;

import app.profile.ProfileResultListener;

import app.result.ActivityResultListener;

import app.scheduling.SchedulerFactory;

import app.support.TaggedHolder;

import app.tasks.LockedReleaser;
import app.tasks.TaskContinuation;
import app.tasks.TaskHandle;

import app.time.TimeSource;

import app.transport.ExecutorFactory;
import app.transport.TransportComponent;

import app.viewmodel.ModelExtras;
import app.viewmodel.ModelInitializer;

import app.widget.ComponentBuilder;
import app.widget.HoverListener;
import app.widget.PagerListener;
import app.widget.UploaderFactory;

import app.work.WorkInitializerFactory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.J;
import androidx.lifecycle.P_2;
import androidx.lifecycle.S_2;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.google.android.gms.internal.ads.Pd;
import com.google.android.gms.internal.play_billing.o_2;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

// ----
 * One class serves many callback interfaces; the meaning of wrapped depends on which constructor
 * built the instance, and each method casts it to the type it needs.

// ----
public class AppHelper implements PageText, TaskContinuation, ActivityResultListener, InstanceProvider, HoverListener,
        S_2, ComponentBuilder, PagerListener, ProfileResultListener {

// ----
    public ArrayList getBoughtProducts() {

// ----
    public boolean handleResult(int virtualViewId, int action, Bundle arguments) {
        return false;
    }
    public NodeInfo findOfferB(int virtualViewId) {
        return null;
    }
    public NodeInfo findOfferA(int virtualViewId) {
        return null;
    }


// ----

    @Override
    public void scheduleRemoval(final MenuModel act, MenuEntry dismiss) {
        final MenuPopup mp = (MenuPopup) wrapped;

        // All pending callbacks are cleared first, so only the latest removal request stays
        // queued.
        mp.handler.removeCallbacksAndMessages(null);
        final ArrayList<MenuItemHolder> showing = mp.showingMenus;
        int size = showing.size();
        int index = -1;
        for (int j = 0; j < size; j++) {
            if (act == showing.get(j).menu) {
                index = j;
                break;
            }
        }
        // A menu not among those on screen is ignored.
        if (index == -1) {
            return;
        }

        final int nextIndex = index + 1;
        final MenuItemHolder next = nextIndex < showing.size() ? showing.get(nextIndex) : null;

        Runnable runnable = new TaggedRunnable(this, next, dismiss, act, 4);

        long uptime = SystemClock.uptimeMillis() + 200;
        mp.handler.postAtTime(runnable, act, uptime);
    }

    @Override
    public Object then(TaskHandle act) {
        CompositeFactory factory = (CompositeFactory) wrapped;
        // Success or cancellation passes through unchanged; only failures are examined.
        if (act.isSuccessful() || ((LockedReleaser) act).canceled) {
            return act;
        }

        Exception exception = act.getException();

        if (exception instanceof ApiStatusException) {
            int statusCode = ((ApiStatusException) exception).status.code;

            // These status codes retry through the client; 43000 and 15 become failures with a
            // readable message; any other error is returned as is.
            if (statusCode == 43001 || statusCode == 43002 || statusCode == 43003 || statusCode == 17) {
                AppSetIdClient client = (AppSetIdClient) factory.client;
                return client.requestInfo();
            } else if (statusCode == 43000) {
                Exception e = new Exception("Failed to get app set ID due to an internal error. Please try again later.");
                LockedReleaser failed = new LockedReleaser();
                failed.setException(e);
                return failed;
            } else if (statusCode == 15) {
                Exception e = new Exception("The operation to get app set ID timed out. Please try again later.");
                LockedReleaser failed = new LockedReleaser();
                failed.setException(e);
                return failed;
            }
        }

        return act;
    }

    @Override
    public void onResultReceived(int code, Serializable data) {
        String message = "";
        switch(code) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }

        // Codes 6 to 8 are failures and carry a Throwable in data; the rest are logged only at
        // debug level.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", message, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", message);
        }
        ((ProfileInstallReceiver) this.wrapped).setResultCode(code);
    }

    @Override
    public void onScrollStateChanged(int state) {

    }

    @Override
    public void onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float offset) {

    }

    @Override
    public void cancelRemoval(MenuModel menu, MenuEntry item) {
        MenuPopup popup = (MenuPopup) wrapped;
        popup.handler.removeCallbacksAndMessages(menu);
    }

    @Override
    public boolean perform(View arg1) {
        Pd pd = (Pd) wrapped;
        // Moves the pager one page forward, but only while the flag r on the tracked pager is set.
        int nextItem = ((ViewPager2) arg1).getCurrentItem() + 1;
        ViewPager2 pager = (ViewPager2) pd.e;
        if (pager.r) {
            pager.b(nextItem);
        }
        return true;
    }

    @Override
    public void onResult(Object value) {
        ActivityResult result = (ActivityResult) value;
        ProxyBillingActivityV2 activity = (ProxyBillingActivityV2) this.wrapped;
        Intent data = result.b;
        // The billing response code is sent back to the receiver, if one is set, before the
        // activity finishes.
        int responseCode = o_2.c(data, "ProxyBillingActivityV2").a;
        ResultReceiver receiver = activity.w;
        if (receiver != null) {
            receiver.send(responseCode, data == null ? null : data.getExtras());
        }
        int resultCode = result.a;
        // Logs unless the result is OK (-1) and the billing code is 0.
        if (resultCode != -1 || responseCode != 0) {
            o_2.f("ProxyBillingActivityV2", "External offer dialog finished with resultCode: " + resultCode + " and" +
                    " billing's responseCode: " + responseCode);
        }
        activity.finish();
    }

    @Override
    public P_2 a(Class modelClass) {
        throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory" +
                " requires `CreationExtras` to be passed into `create` method.");
    }

    /**
     * The model is built only when some initializer matches the class; otherwise an
     * IllegalArgumentException names it.
     */
    @Override
    public P_2 b(Class headerType, ModelExtras viewHolderType) {
        ModelInitializer[] initializers = (ModelInitializer[])wrapped;
        P_2 viewModel = null;
        for (ModelInitializer initializer: initializers) {
            if (initializer.modelClass.equals(headerType)) {
                viewModel = (P_2) J.e.invoke(viewHolderType);
            }
        }
        if (viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given " + "class " +
                    headerType.getName());
        }
        return viewModel;
    }

    @Override
    public Object get() {
        Context context = (Context) ((PdfJson) wrapped).value;
        WallClock wallClock = new WallClock(16);
        TimeSource timeSource = new TimeSource(15);
        return new BackendContextFactory(context, wallClock, timeSource);
    }

    @Override
    public TransportComponent createComponent() {

        // Fails early when no Context was given, since every provider below is built from it.
        Context context = (Context) wrapped;
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        TransportComponent comp = new TransportComponent();
        comp.executor = CachedProvider.of(ExecutorFactory.INSTANCE);
        PdfJson pm = new PdfJson(context);
        comp.context = pm;
        AppHelper helper = new AppHelper(pm);
        // Providers are wrapped in CachedProvider so each dependency is created once and shared.
        comp.backendRegistry = CachedProvider.of(new BackendRegistryFactory(pm, helper, 14, false));
        comp.storeConfig = new TaggedHolder(19, comp.context);
        ProviderRef dba = CachedProvider.of(new TaggedFactory(19, comp.context));
        ProviderRef eventStore = CachedProvider.of(new CompositeFactory(comp.storeConfig, 14, dba));
        comp.eventStore = eventStore;
        TimeSource we = new TimeSource(14);
        PdfJson contextHolder = comp.context;
        AppSetIdClient client = new AppSetIdClient(contextHolder, eventStore, we, 25);
        ProviderRef test1 = comp.executor;
        ProviderRef test2 = comp.backendRegistry;
        SchedulerFactory recentFilesLocalData = new SchedulerFactory(test1, test2, client, eventStore, eventStore, 16);
        UploaderFactory newTestModel = new UploaderFactory();
        newTestModel.context = contextHolder;
        newTestModel.backendRegistry = test2;
        newTestModel.eventStore = eventStore;
        newTestModel.workScheduler = client;
        newTestModel.executor = test1;
        newTestModel.guard = eventStore;
        newTestModel.metricsStore = eventStore;
        WorkInitializerFactory tm = new WorkInitializerFactory(test1, eventStore, client, eventStore, false);
        comp.runtime = CachedProvider.of(new AppSetIdClient(recentFilesLocalData, newTestModel, tm, 22));
        return comp;
    }

// ----
    public AppHelper(TaggedHolder holder) {
        wrapped = (com.google.android.gms.internal.play_billing.e_2) holder.value;
    }

    // the type decides what this helper wraps: a main-thread handler, a node provider or the preferences

// ----
            case 3: {
                Looper looper = Looper.getMainLooper();
                Handler handler;
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = HandlerApi28.createAsync(looper);
                } else {
                    // Before API 28 the async Handler constructor is hidden, so it is reached by
                    // reflection; if that fails, a normal synchronous Handler is used.
                    try {
                        Constructor declaredConstructor = Handler.class.getDeclaredConstructor(Looper.class,
                                Handler.Callback.class, Boolean.TYPE);
                        Object[] array = new Object[3];
                        array[0] = looper;
                        array[1] = null;
                        array[2] = true;
                        handler = (Handler) declaredConstructor.newInstance(array);

                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                        handler = new Handler(looper);
                    } catch (InvocationTargetException e) {
                        // Exceptions thrown inside the constructor are rethrown unwrapped, so
                        // callers see the real cause.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    }
                }
                wrapped = handler;
                return;
            }
            case 7:
                if (Build.VERSION.SDK_INT >= 26) {
                    wrapped = new NodeProviderApi26(this);
                } else {
                    wrapped = new NodeProviderLegacy(this);
                }
                return;
