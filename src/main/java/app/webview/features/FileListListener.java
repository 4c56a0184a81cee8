package app.webview.features;

import app.appmenu.AppMenuListener;
import app.billing.BillingManager;
import app.core.AppHelper;
import app.core2.ConnectionHelper2;
import app.core2.ServiceCallbacks;
import app.di.AppModule;
import app.di.ModuleFactory;
import app.download.ItemInfo;
import app.exec.ExecutorFactory;
import app.helpers.ToStringHelper;
import app.ids.AppSetIdClient;
import app.inject.Provider;
import app.inject.ProviderUtils;
import app.listeners.ActivityActions;
import app.listeners.LibraryEventListener;
import app.location.LocationCallbacks;
import app.menu.MenuModel;
import app.menu.MenuPresenter;
import app.menu.SelectionPoint;
import app.nav.ActivityRef;
import app.pdf.list.PdfItemListener;
import app.pdf.list.PdfSectionAdapter;
import app.prefs.PrefKeys;
import app.progress.ProgressListener;
import app.recycler.ItemAnimatorImpl;
import app.recycler.LayoutManagerImpl;
import app.recycler.LayoutParamsImpl;
import app.recycler.RecyclerListener;
import app.recycler.ViewHolder;
import app.tasks.TaskExecutor;
import app.text.PageText;
import app.ui.WindowHolder;
import app.util.ResultHandler;
import app.util2.FileUtils;
import app.webview.JsMessage;
import view.InsetsCompat;
import view.ScrollListener;
import view.ViewCompatHolder;
import view.WindowInsets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.internal.ads.Bt;
import com.google.android.gms.internal.ads.Hc;
import com.google.android.gms.internal.ads.Pd;
import com.google.android.gms.internal.ads.Xn;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.InvocationHandler;
import java.util.HashMap;
import java.util.Objects;
import java.util.WeakHashMap;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.PdfFile3;

/**
 * One object serves many unrelated callbacks. Each method casts target to the type it needs, so an
 * instance only works for callbacks matching what target holds; any other call fails with
 * ClassCastException.
 */
public class FileListListener implements WebMessageListenerBoundaryInterface,
        ScrollListener,
        PageText,
        ProgressListener,
        ServiceCallbacks,
        PdfItemListener,
        SelectionPoint,
        ResultHandler,
        AppMenuListener,
        RecyclerListener,
        MenuPresenter
{
    /**
     * The runtime type decides which methods are usable: a PdfSectionAdapter for the list
     * callbacks, a ContentProviderClient for query and close, or a message port proxy for ports
     * built in onPostMessage.
     */
    public Object target;

    /**
     * Leaves target null; callers set it afterwards, as onPostMessage does for each message port.
     */
    public FileListListener() {}

    public FileListListener(AppModule provider) {
        // Wires the provider chain and keeps the last provider as the target
        TaskExecutor executor = new TaskExecutor(2, provider);
        // Providers are built in dependency order. helperProvider needs moduleProvider, and
        // clientProvider needs helperProvider and baseModuleProvider, so these lines cannot be
        // reordered.
        Provider moduleProvider = ProviderUtils.create(new ModuleFactory(executor, 1));
        Provider helperProvider = ProviderUtils.create(new ToStringHelper(executor, moduleProvider, 4, false));
        // Same factory as moduleProvider, differing only in the int argument.
        Provider baseModuleProvider = ProviderUtils.create(new ModuleFactory(executor, 0));
        Provider clientProvider = ProviderUtils.create(new AppSetIdClient(helperProvider, baseModuleProvider, executor, 2));
        target = ProviderUtils.create(new ExecutorFactory(2, clientProvider));
    }

    public FileListListener(Object target) {
        this.target = target;
    }

    @Override
    public void loadPreview(PdfFile3 pdfFile, ImageView ivCover) {
        PdfSectionAdapter adapter = (PdfSectionAdapter) this.target;
        // Without a listener there is no activity to open the preview in, so the call does
        // nothing.
        if (adapter.listener != null) {
            MainActivity activity = adapter.listener.activity;
            activity.searchEdit.clearFocus();
            MainActivity.openPreview(activity, ivCover, pdfFile);
        }
    }

    @Override
    public void onMenuStateChanged(MenuModel menuModel, boolean b) {
        // The boolean argument is ignored, so every state change is dispatched.
        WindowHolder windowHolder = (WindowHolder) this.target;
        windowHolder.dispatchMenuChange(menuModel);
    }

    @Override
    public boolean onPreviousClick(View view) {
        // The target is one page before the current one, so it is -1 when the pager is on page 0.
        int i2 = ((ViewPager2) view).getCurrentItem() - 1;
        Pd pd = (Pd) this.target;
        ViewPager2 viewPager2 = (ViewPager2) pd.e;
        // The page changes only when this pager flag is set; the click is reported handled either
        // way.
        if (viewPager2.r) {
            viewPager2.b(i2);
        }
        return true;
    }

    @Override
    public void close() {
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        // A null target makes close a no-op.
        if (contentProviderClient != null) {
            contentProviderClient.release();
        }
    }

    @Override
    public void onSectionChanged(int i) {
        ((PdfSectionAdapter) target).search(i, "SEARCH_STARTED");
    }

    @Override
    public Cursor query(Uri uri, String[] strArr, String[] selectionArgs) {
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        // A missing client and a RemoteException both yield null rather than an exception, so
        // callers must handle null.
        if (contentProviderClient == null) {
            return null;
        }
        try {
            // The selection has one placeholder, bound from selectionArgs; no sort order or
            // cancellation signal is passed.
            return contentProviderClient.query(uri, strArr, "query = ?", selectionArgs, null, null);
        } catch (RemoteException e2) {
            Log.w("FontsProvider", "Unable to query the content provider", e2);
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuModel menu, MenuItem item) {
        ActivityRef ref = ((NavigationView) target).j;
        // Without an activity reference the item is reported unhandled and the drawer is left
        // alone.
        if (ref == null) {
            return false;
        }
        MainActivity activity = (MainActivity) ref;
        if (item.getItemId() == R.id.nav_search) {
            activity.openSearch();
        } else if (item.getItemId() == R.id.nav_settings) {
            FileUtils.initialize(activity);
        } else if (item.getItemId() == R.id.nav_share) {
            // Share app
            Intent intent = new Intent()
                    .setAction(Intent.ACTION_SEND);
            // The calling package goes under both the androidx key and the support key, so a
            // receiver reading either one finds it.
            intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
            intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            ComponentName componentName = null;
            // Walks the ContextWrapper chain down to the first Activity. Reaching a non-wrapper
            // context first leaves componentName null.
            Context context = activity;
            while (true) {
                if (!(context instanceof ContextWrapper)) {
                    break;
                }
                if (context instanceof Activity) {
                    componentName = ((Activity) context).getComponentName();
                    break;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            // Calling-activity extras are added only when an Activity was found in the chain.
            if (componentName != null) {
                intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
                intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
            }
            intent.putExtra(Intent.EXTRA_TEXT, (CharSequence) (activity.getString(R.string.caption3) + " " + activity.getString(R.string.caption4)));
            intent.setType("text/plain");
            CharSequence charSequence = activity.getText(R.string.app_name);
            try {
                // Forces a plain text send: no stream extra, no clip data, and the -2 mask clears
                // bit 0 (FLAG_GRANT_READ_URI_PERMISSION), so the share grants no URI access.
                intent.setAction("android.intent.action.SEND");
                intent.removeExtra("android.intent.extra.STREAM");
                intent.setClipData(null);
                intent.setFlags(intent.getFlags() & -2);
                // If no app can handle the chooser, ActivityNotFoundException is swallowed and
                // nothing is shown.
                activity.startActivity(Intent.createChooser(intent, charSequence));
            } catch (ActivityNotFoundException e) {
            }
        } else if (item.getItemId() == R.id.nav_about) {
            // currentView must be set before refreshView, which reads it.
            activity.currentView = 2;
            activity.refreshView();
            activity.loadList(null);
        } else if (item.getItemId() == R.id.nav_more_apps) {
            Uri s = Uri.parse(activity.getString(R.string.catalog_url));
            Intent intent1 = new Intent(Intent.ACTION_VIEW, s);
            // Resolving first avoids ActivityNotFoundException; with no handler a toast is shown
            // instead.
            if (intent1.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent1);
            } else {
                Toast.makeText(activity, activity.getString(R.string.back), Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == R.id.nav_privacy_policy) {
            FileUtils.openExternalLink(activity);
        } else if (item.getItemId() == R.id.nav_exit) {
            activity.requestExit(2);
        } else if (item.getItemId() == R.id.nav_add) {
            // Both file actions need storage permission; without it only a message is shown.
            if (!activity.hasStoragePermission) {
                PrefKeys.showMessage(activity, R.string.message3, 1);
            } else {
                ConnectionHelper2 dp = new ConnectionHelper2();
                dp.activity = activity;
                // The picker result comes back with request code 101, and browsing starts at the
                // external storage root.
                dp.requestCode = 101;
                dp.currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                dp.closeable = dp.hideFilter = Boolean.TRUE;
                dp.registered = true;
                dp.launchFilePicker();
            }
        } else if (item.getItemId() == R.id.nav_file) {
            if (!activity.hasStoragePermission) {
                PrefKeys.showMessage(activity, R.string.message3, 1);
            } else {
                String[] mimeTypes = new String[]{"application/pdf"};
                activity.filePicker.setMimeTypes(mimeTypes);
            }
        } else if (item.getItemId() == R.id.nav_profile) {
            activity.resetScreen();
            // The previous view is saved before currentView is overwritten, so these two lines
            // must stay in this order.
            activity.profileFrom = activity.currentView;
            activity.currentView = 11;
            activity.refreshView();
            activity.refreshLists();
            BillingManager billingManager = activity.statsController;
            HashMap prices = billingManager.getSkuPrices();
            ActivityActions callback = billingManager.host;
            // Prices are fetched either way but applied only when the billing manager has a host.
            if (callback != null) {
                int i = MainActivity.DEFAULT_CONST;
                MainActivity mainActivity = callback.activity;
                mainActivity.applySkuPrices(prices);
            }
        }
        // Reached for every item id, including ids no branch above matches, and the item is always
        // reported handled.
        activity.drawerLayout.c();
        return true;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) target;
        // Objects.equals tolerates a null stored value. Equal insets skip both the update and the
        // relayout.
        if (!Objects.equals(coordinatorLayout.n, insets)) {
            coordinatorLayout.n = insets;
            boolean z3 = insets.getInsetTop() > 0;
            coordinatorLayout.o = z3;
            // Drawing is skipped only when there is no top inset and no background.
            coordinatorLayout.setWillNotDraw(!z3 && coordinatorLayout.getBackground() == null);
            InsetsCompat insetsCompat = insets.insets;
            if (!insetsCompat.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = coordinatorLayout.getChildAt(i);
                    WeakHashMap weakHashMap = ViewCompatHolder.tags;
                    if (child.getFitsSystemWindows()) {
                        if (((CoordinatorLayout.LayoutParams) child.getLayoutParams()).a != null && insetsCompat.isConsumed()) {
                            break;
                        }
                    }
                }
            }
            coordinatorLayout.requestLayout();
        }
        return insets;
    }

    @Override
    public String[] getSupportedFeatures() {
        // Advertises message listener and array-buffer payload support across the WebView
        // boundary.
        return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
    }

    @Override
    public void onItemClick(PdfFile3 docFile, int position) {
        PdfSectionAdapter adapter = (PdfSectionAdapter) target;
        LibraryEventListener libraryEventListener = adapter.listener;
        if (libraryEventListener != null) {
            MainActivity activity = libraryEventListener.activity;
            // The in-app path below runs only when tryOpenInViewer returns false.
            if (!MainActivity.tryOpenInViewer(activity, docFile)) {
                // Closing the search bar also clears its text and brings the normal toolbar back.
                if (activity.searchBarView.getVisibility() == View.VISIBLE) {
                    activity.searchEdit.setText("");
                    activity.searchBarView.setVisibility(View.GONE);
                    activity.searchToolbar.setVisibility(View.VISIBLE);
                }
                activity.searchEdit.clearFocus();
                activity.currentFile = PdfFile3.copy(docFile);
                // The PDF opens only from view 0, but the ad and the saved tab position run from
                // any view.
                if (activity.currentView == 0) {
                    activity.openPdf(docFile);
                }
                activity.adsManager.showAd(0, true);
                // saveInt takes the value first and the key second.
                AppHelper.getInstance().saveInt(activity.tabLayout.getSelectedTabPosition(), "PREF_CURRENT_LIST");
            }
        }
        // Runs even when the adapter has no listener. The counter defaults to 0, so the first
        // click at position 0 stores 1.
        if (position == 0) {
            AppHelper.getInstance().saveInt(((SharedPreferences) AppHelper.getInstance().preferences).getInt("RATING_READ_COUNT", 0) + 1, "RATING_READ_COUNT");
            adapter.documentAdapter.reloadFiles();
        }
    }

    @Override
    public int getRemainingSpace() {
        LayoutManagerImpl layoutManager = (LayoutManagerImpl) target;
        // Space left for layout: a total of 1000 with 640 used gives 360. The result is not
        // clamped, so it can be negative.
        return layoutManager.totalSpace - layoutManager.getUsedSpace();
    }

    @Override
    public void onRefresh() {
        // The rating flag is cleared before the list refreshes.
        AppHelper.getInstance().saveBoolean("SHOW_RATING_APP", Boolean.FALSE);
        ((PdfSectionAdapter) target).documentAdapter.refreshFiles();
    }

    @Override
    public int getItemLeftOffset(View view) {
        ViewGroup.MarginLayoutParams i = (LayoutParamsImpl) view.getLayoutParams();
        // Left edge minus decoration inset and left margin: left 40, inset 8 and margin 12 give
        // 20.
        return view.getLeft() - ((LayoutParamsImpl) view.getLayoutParams()).insets.left - i.leftMargin;
    }

    @Override
    public void deliverLocation(Object result) {
        // Roles are reversed here: the argument is the callback and target holds the
        // LocationResult.
        LocationCallbacks callback = (LocationCallbacks) result;
        callback.onLocationResult((LocationResult) target);
    }

    @Override
    public void onMenuClosed(MenuModel menuModel) {}

    @Override
    public boolean openMenu(MenuModel arg0) {
        WindowHolder windowHolder = (WindowHolder) target;
        Window.Callback callback = windowHolder.window.getCallback();
        // A window without a callback is skipped, and the menu is reported opened either way.
        if (callback != null) {
            callback.onMenuOpened(108, arg0);
        }
        return true;
    }

    @Override
    public View getViewAt(int index) {
        LayoutManagerImpl layoutManager = (LayoutManagerImpl) target;
        return layoutManager.getChildAt(index);
    }

    @Override
    public void onPostMessage(WebView view, InvocationHandler messageObj, Uri sourceOrigin, boolean isMainFrame, InvocationHandler replyProxyObj) {
        // Raw handlers from the WebView boundary are wrapped in typed proxies before use.
        WebMessageBoundaryInterface msgAdapter =
                (WebMessageBoundaryInterface) FileUtils.newProxy(WebMessageBoundaryInterface.class, messageObj);
        InvocationHandler[] msgPorts = msgAdapter.getPorts();
        FileListListener[] webMsgPorts = new FileListListener[msgPorts.length];
        for (int i = 0; i < msgPorts.length; i++) {
            InvocationHandler portHandler = msgPorts[i];
            // Each port gets its own instance whose target is that port's proxy.
            FileListListener port = new FileListListener();
            port.target = (WebMessagePortBoundaryInterface) FileUtils.newProxy(WebMessagePortBoundaryInterface.class, portHandler);
            webMsgPorts[i] = port;
        }
        JsMessage message;
        // With the payload feature the typed payload is read; otherwise the legacy string data is
        // used.
        if (FeatureRegistry.payloadFeature.isEnabled()) {
            WebMessagePayloadBoundaryInterface msgPayloadAdapter =
                    (WebMessagePayloadBoundaryInterface) FileUtils.newProxy(
                            WebMessagePayloadBoundaryInterface.class,
                            msgAdapter.getMessagePayload());
            // Payload type 0 is a string, 1 an array buffer
            switch (msgPayloadAdapter.getType()) {
                case 1:
                    byte[] data = msgPayloadAdapter.getAsArrayBuffer();
                    message = new JsMessage();
                    // A null array buffer throws NullPointerException. Otherwise the bytes are
                    // dropped and the message only carries type 1.
                    Objects.requireNonNull(data);
                    message.data = null;
                    message.type = 1;
                    break;
                case 0:
                    String data2 = msgPayloadAdapter.getAsString();
                    message = new JsMessage(data2);
                    break;
                // An unknown payload type gives no message, and the call returns without a reply
                // or an error.
                default:
                    message = null;
            }
        } else {
            String data3 = msgAdapter.getData();
            message = new JsMessage(data3);
        }
        if (message != null) {
            JsReplyProxyBoundaryInterface replyProxyAdapter =
                    (JsReplyProxyBoundaryInterface) FileUtils.newProxy(
                            JsReplyProxyBoundaryInterface.class,
                            replyProxyObj);
            JsReplyProxy replyProxy = (JsReplyProxy)
                    replyProxyAdapter.getOrCreatePeer(new PeerCallback(0, replyProxyAdapter));
            Xn xni = (Xn) target;
            int type = message.type;
            // Only string messages get past this check; an array-buffer message throws
            // IllegalStateException here.
            if (type != 0) {
                throw new IllegalStateException(
                        "Wrong data accessor type detected. " + (type != 0 ? type != 1 ? "Unknown" : "ArrayBuffer" : "String")
                                + " expected, but got " + "String");
            }
            String type1 = message.data;
            try {
                // A missing method or data.adSessionId throws JSONException, which is logged and
                // the message dropped. adSessionId is required even for unrecognized methods.
                JSONObject jsonObject = new JSONObject(type1);
                String string = jsonObject.getString("method");
                String string2 = jsonObject.getJSONObject("data").getString("adSessionId");
                // 65535 marks an unknown method, which matches no case and just returns.
                char c = 65535;
                if (string.equals("startSession")) {
                    c = 1;
                } else if (string.equals("finishSession")) {
                    c = 0;
                }
                switch (c) {
                    case 0:
                        // finishSession for an unknown id is ignored. A known session is removed
                        // after the call, so a repeated finish does nothing.
                        Bt bt = (Bt) ((HashMap) ((Hc) xni.b).c).get(string2);
                        if (bt != null) {
                            bt.a();
                            ((HashMap) ((Hc) xni.b).c).remove(string2);
                        }
                        return;
                    case 1:
                        Hc.o((Hc) xni.b, string2);
                }
                return;
            } catch (JSONException e) {
                com.google.android.gms.internal.ads.H_2.u("Error parsing JS message in JavaScriptSessionService.", e);
            }
        }
    }

    @Override
    public int getCount() {
        LayoutManagerImpl layoutManager = (LayoutManagerImpl) target;
        return layoutManager.getItemCount();
    }

    @Override
    public void onItemRemoved(int position) {
        ((PdfSectionAdapter) target).search(position, "SEARCH_COMPLETED");
    }

    @Override
    public int getItemRightOffset(View view) {
        ViewGroup.MarginLayoutParams ml = (LayoutParamsImpl) view.getLayoutParams();
        // Right edge plus decoration inset and right margin: right 200, inset 8 and margin 12 give
        // 220.
        return view.getRight() + ((LayoutParamsImpl) view.getLayoutParams()).insets.right + ml.rightMargin;
    }

    public void animateAppearance(ViewHolder holder, ItemInfo preLayoutInfo, ItemInfo postLayoutInfo) {
        boolean boo;
        RecyclerView recyclerView = (RecyclerView) target;
        // The holder is marked not recyclable before any animation is queued, so it is not reused
        // while animating.
        holder.setIsRecyclable(false);
        ItemAnimatorImpl itemAnimator = (ItemAnimatorImpl) recyclerView.R;
        moved: {
            // A move is animated only when pre-layout info exists and the position changed, e.g.
            // top 20 to 50. Otherwise the holder falls through to fade in.
            if (preLayoutInfo != null) {
                int left = preLayoutInfo.left;
                int top = preLayoutInfo.top;
                int postLayoutLeft = postLayoutInfo.left;
                int postLayoutTop = postLayoutInfo.top;
                if (left != postLayoutLeft || top != postLayoutTop) {
                    boo = itemAnimator.animateMoveInternal(holder, left, top, postLayoutLeft, postLayoutTop);
                    break moved;
                }
            }
            // No movement: fade the holder in as an addition
            itemAnimator.endAnimation(holder);
            holder.itemView.setAlpha(0.0F);
            itemAnimator.pendingAdditions.add(holder);
            boo = true;
        }
        // Animations are scheduled only when the animator reports pending work.
        if (boo) {
            recyclerView.X();
        }
    }

    public void animateMove(ViewHolder holder, ItemInfo preInfo, ItemInfo postInfo) {
        RecyclerView rv = (RecyclerView) target;
        rv.c.l(holder);
        rv.h(holder);
        holder.setIsRecyclable(false);
        ItemAnimatorImpl itemAnimator = (ItemAnimatorImpl) rv.R;
        int i = preInfo.left;
        int i2 = preInfo.top;
        View view = holder.itemView;
        // Without post-layout info, the view's current position is the destination.
        int i3 = postInfo == null ? view.getLeft() : postInfo.left;
        int i4 = postInfo == null ? view.getTop() : postInfo.top;
        boolean boo = false;
        // The view is laid out at the destination first, then animated from the old spot: pre
        // (0,100) to post (0,40) places it at top 40 with its size kept. Removed or unmoved
        // holders end any running animation and are queued in pendingMoves.
        if (!holder.isRemoved() && (i != i3 || i2 != i4)) {
            view.layout(i3, i4, view.getWidth() + i3, view.getHeight() + i4);
            boo = itemAnimator.animateMoveInternal(holder, i, i2, i3, i4);
        } else {
            itemAnimator.endAnimation(holder);
            itemAnimator.pendingMoves.add(holder);
            boo = true;
        }
        if (boo) {
            rv.X();
        }
    }
}
