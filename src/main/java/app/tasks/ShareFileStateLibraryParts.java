// Library leftovers cut from ShareFileState.java: the Google Mobile Ads
// ad-overlay internals of this merged class (constructors, postToHandler, Bk.b) that no app job reaches.
// Kept as text only; not built (pom.xml not-built list). The file-share state lives on in
// ShareFileState.java.

// ----
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.overlay.zzn;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.ads.internal.util.zzt;
import com.google.android.gms.ads.internal.zzk;
import com.google.android.gms.ads.internal.zzu;
import com.google.android.gms.internal.ads.Bk;
import com.google.android.gms.internal.ads.C9;
import com.google.android.gms.internal.ads.Cg;
import com.google.android.gms.internal.ads.Eo;
import com.google.android.gms.internal.ads.Of;
import com.google.android.gms.internal.ads.Tx;
import com.google.android.gms.internal.ads.Wu;
import com.google.android.gms.internal.ads.Yu;
import com.google.android.gms.internal.ads.Zu;
import com.google.android.gms.internal.ads.dv;
import com.google.android.gms.internal.ads.ej;
import com.google.android.gms.internal.ads.hv;
import com.google.android.gms.internal.ads.js;
import com.google.android.gms.internal.ads.ms;
import com.google.android.gms.internal.ads.qv;
import com.google.android.gms.internal.ads.ss;
import com.google.android.gms.internal.ads.te;
import com.google.android.gms.internal.ads.tn;
import com.google.android.gms.internal.ads.wk;
import com.google.android.gms.internal.ads.yk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.WeakHashMap;


// ----
     * Empty collections in the fields, with no listener or executor role.
     */
    public ShareFileState() {
        // Each field starts as an empty mutable collection; the WeakHashMap in contextReference
        // lets its keys be collected once nothing else refers to them.
        this.context = new HashMap<>();
        this.executor = new HashMap<>();
        this.listener = new HashMap<>();
        this.targetFileName = new HashSet<>();
        this.mimeType = new HashSet<>();
        this.sourceFilePath = new HashSet<>();
        this.sharedFileUri = new HashMap<>();
        this.contextReference = new WeakHashMap<>();
    }

    /**

// ----

    /**
     * The field names do not match their use here: listener holds te, targetFileName js,
     * mimeType Of, sourceFilePath ss, sharedFileUri C9 and contextReference Eo.
     */
    public ShareFileState(Context context, VersionInfoParcel versionInfoParcel, te adSource, js adConfig, Of adWebView, ss requestInfo, boolean useOverlaySettings, C9 overlaySettings, Eo overlayListener) {
        // Every argument is stored as given; resultPending keeps the boolean that later decides,
        // in b, whether overlaySettings is read at all.
        this.context = context;
        this.executor = versionInfoParcel;
        this.listener = adSource;
        this.targetFileName = adConfig;
        this.mimeType = adWebView;
        this.sourceFilePath = requestInfo;
        this.sharedFileUri = overlaySettings;
        this.resultPending = useOverlaySettings;
        this.contextReference = overlayListener;
    }

    /**
     * targetFileName holds a fixed service name, mimeType an empty list, and context the
     * result of dv.e.
     */
    public ShareFileState(Context appContext, Tx overlayConfig) {
        Tx defaultConfig = Wu.c;
        this.mimeType = new ArrayList<>();
        this.executor = appContext;
        this.listener = overlayConfig;
        this.targetFileName = "OverlayDisplayService";
        // The app context goes in executor and the overlay config in listener, so these two fields
        // hold different kinds of values than in the other constructors.
        this.context = dv.e(new tn(28, (byte) 0));
        // The Yu receives this instance; every other field has already been set by this point.
        this.sourceFilePath = new Yu(this);
    }

    /**
     * Casts context to qv and posts the runnable, wrapped in a Zu with this state and 0, to the
     * handler it returns; on an instance whose context holds a HashMap, as after the no-argument
     * constructor, the cast throws ClassCastException.
     */
    public void postToHandler(Runnable runnable) {
        ((Handler) ((qv) this.context).zza_3()).post(new Zu(this, runnable, 0));
    }

    @Override
    public void b(boolean enabled, Context context, ej eventListener) {
        // Each cast in b relies on the fields being filled by the nine-argument constructor; with
        // another constructor's values, such as a HashMap in listener, a ClassCastException
        // follows.
        wk adComponent = (wk) hv.f0((te) this.listener);
        ((Of) this.mimeType).Q(true);
        C9 overlaySettings = (C9) this.sharedFileUri;
        boolean useOverlaySettings = this.resultPending;
        // With resultPending false the three settings values fall back to false, false and 0.0f
        // and overlaySettings is never read, so it may then be null.
        boolean settingsEnabled = useOverlaySettings ? overlaySettings.c(false) : false;
        zzu.zzp();
        boolean contextState = zzt.zzI((Context) this.context);
        boolean settingsState;
        if (useOverlaySettings) {
            synchronized (overlaySettings) {
                settingsState = overlaySettings.b;
            }
        } else {
            settingsState = false;
        }
        float settingsValue = useOverlaySettings ? overlaySettings.a() : 0.0f;
        js adConfig = (js) this.targetFileName;
        boolean version = adConfig.O;
        // The fifth argument is fixed at -1 and the last at false, while enabled is passed
        // straight through from the caller.
        zzk overlayOptions = new zzk(settingsEnabled, contextState, settingsState, settingsValue, -1, enabled, version, false);
        // eventListener is optional: for null the zzf call is skipped and null is handed on into
        // the overlay parcel.
        if (eventListener != null) {
            eventListener.zzf();
        }
        zzu.zzi();
        yk overlayComponent = (yk) ((Cg) adComponent).L.zzb();
        int orientation = adConfig.Q;
        ms adInfo = adConfig.s;
        String name = adInfo.b;
        // The stored listener reaches the parcel only when adConfig.i0 is set; otherwise null
        // takes its place.
        Eo overlayListener = adConfig.i0 ? (Eo) this.contextReference : null;
        String requestName = ((ss) this.sourceFilePath).f;
        Of adWebView = (Of) this.mimeType;
        VersionInfoParcel versionInfoParcel = (VersionInfoParcel) this.executor;
        String configName = adConfig.B;
        String infoName = adInfo.a;
        // The parcel's first and third slots are null, and zzn.zza gets the caller's context, not
        // the stored one, together with the fixed true.
        zzn.zza(context, new AdOverlayInfoParcel(null, overlayComponent, null, adWebView, orientation, versionInfoParcel, configName, overlayOptions, name, infoName, requestName, eventListener, overlayListener), true);
    }
