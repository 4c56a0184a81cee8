package app.download;

import android.text.TextUtils;

import app.core.AppHelper;
import app.webview.features.FileListListener;

import com.google.android.gms.internal.ads.Dp;
import com.google.android.gms.internal.ads.Ep;
import com.google.android.gms.internal.ads.Gp;
import com.google.android.gms.internal.ads.Hp;
import com.google.android.gms.internal.ads.Ix;
import com.google.android.gms.internal.ads.cx;
import com.google.android.gms.internal.ads.js;
import com.google.android.gms.internal.ads.ls;
import com.google.android.gms.internal.ads.os;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import cache.PageCache;
import callbacks.FolderBinding;
import dispatch.CallbackExecutor;
import listeners.DocumentListener;
import listeners.PageListener;
import listeners.PdfListener;
import listeners.ViewListener;
import listeners.ViewerCallback;
import ru.quavilio.pdfium.PdfiumCore;
import ru.quavilio.pdfviewer.PdfView;
import tasks.TaskExecutor;

/**
 * The two constructors use these fields in unrelated ways. The (os, Dp, Ix) one builds a task
 * queue guarded by this object's lock. The PdfView one holds setup values that startLoading casts
 * to listeners.
 */
public final class PdfLoader {
    public Object result;
    public final Object lookup;
    public Object pending;
    public Object running;
    public Object activeKeys;
    public int position;
    public boolean blocking;
    public int count;
    public final Object handler;
    public Object future;
    public String key;
    public Object target;

    /**
     * Each item's list index is its rank, and a lower index wins. position holds the best
     * successful index so far, and is MAX_VALUE while there is none. count caps how many items run
     * at once.
     */
    public PdfLoader(os osVar, Dp dp, Ix ix) {
        this.lookup = new HashMap();
        this.pending = new ArrayList();
        this.running = new ArrayList();
        this.activeKeys = new HashSet();
        this.position = Integer.MAX_VALUE;
        this.blocking = false;
        this.count = ((ls) osVar.b.params).r;
        this.handler = dp;
        this.future = ix;
        this.key = Hp.a(osVar);
        PageCache pageCache = osVar.b;
        for (int i = 0; i < ((List) pageCache.items).size(); i++) {
            ((HashMap) this.lookup).put((js) ((List) pageCache.items).get(i), Integer.valueOf(i));
        }
        ((ArrayList) this.pending).addAll((List) pageCache.items);
    }

    public PdfLoader(PdfView pdfView, FileListListener fileListListener) {
        this.target = pdfView;
        this.handler = new AppHelper(pdfView);
        this.position = 0;
        this.blocking = false;
        this.key = null;
        this.count = 0;
        this.lookup = fileListListener;
    }

    /**
     * Until pdfView.R is set, the loader only parks itself in pdfView.S.
     */
    public void startLoading() {
        PdfView pdfView = (PdfView) this.target;
        if (!pdfView.R) {
            pdfView.S = this;
            return;
        }
        pdfView.A();
        FolderBinding folderBinding = pdfView.u;
        DocumentListener documentListener = (DocumentListener) this.pending;
        ViewerCallback viewerCallback = (ViewerCallback) this.future;
        folderBinding.documentListener = documentListener;
        folderBinding.viewerCallback = viewerCallback;
        folderBinding.getClass();
        FolderBinding folderBinding2 = pdfView.u;
        PdfListener pdfListener = (PdfListener) this.running;
        PageListener pageListener = (PageListener) this.activeKeys;
        folderBinding2.pdfListener = pdfListener;
        folderBinding2.pageListener = pageListener;
        folderBinding2.getClass();
        pdfView.u.getClass();
        FolderBinding folderBinding3 = pdfView.u;
        folderBinding3.getClass();
        folderBinding3.viewListener = (ViewListener) this.result;
        folderBinding3.appHelper = (AppHelper) this.handler;
        pdfView.setSwipeEnabled(true);
        pdfView.setNightMode(false);
        pdfView.B = true;
        PdfView.b(pdfView, this.position);
        pdfView.F = this.blocking;
        PdfView.e(pdfView);
        pdfView.G = true;
        PdfView.f(pdfView, this.count);
        PdfView.a(pdfView);
        PdfView.d(pdfView);
        PdfView.c(pdfView);
        pdfView.setPageSnap(false);
        pdfView.setPageFling(false);
        FileListListener fileListListener = (FileListListener) this.lookup;
        String str = this.key;
        pdfView.h0 = false;
        pdfView.i0 = false;
        pdfView.i();
        // A view may load only once between recycles: p is cleared below, so a second load throws.
        if (!pdfView.p) {
            throw new IllegalStateException("Don't call load on a PDF View without recycling it first.");
        }
        pdfView.p = false;
        CallbackExecutor callbackExecutor = PdfView.s0;
        TaskExecutor taskExecutor = PdfView.r0;
        PdfDownloader pdfDownloader = new PdfDownloader(taskExecutor, callbackExecutor);
        pdfView.q = pdfDownloader;
        PdfiumCore pdfiumCore = pdfView.E;
        pdfDownloader.uri = fileListListener;
        pdfDownloader.success = false;
        // The reference is weak, so a pending download does not keep the view reachable.
        pdfDownloader.callbackRef = new WeakReference<>(pdfView);
        pdfDownloader.path = str;
        pdfDownloader.result = pdfiumCore;
        taskExecutor.execute(new DocumentLoadTask(pdfDownloader, 0));
        pdfView.d = null;
        pdfView.e = null;
        pdfView.f.clear();
    }

    /**
     * Starts the first pending item whose key is not already running. Returns null when
     * canStartNext refuses or every candidate's key is busy.
     */
    public synchronized js takeNextTask() {
        if (canStartNext()) {
            for (int i = 0; i < ((ArrayList) this.pending).size(); i++) {
                js jsVar = (js) ((ArrayList) this.pending).get(i);
                String str = jsVar.t0;
                if (!((HashSet) this.activeKeys).contains(str)) {
                    // A v0 item sets blocking, so nothing else starts until it ends.
                    if (jsVar.v0) {
                        this.blocking = true;
                    }
                    // Null and empty keys are never recorded, so such items never block each
                    // other.
                    if (!TextUtils.isEmpty(str)) {
                        ((HashSet) this.activeKeys).add(str);
                    }
                    ((ArrayList) this.running).add(jsVar);
                    return (js) ((ArrayList) this.pending).remove(i);
                }
            }
        }
        return null;
    }

    /**
     * Once nothing below position is pending or running, the best result so far is delivered, even
     * if nothing succeeded.
     */
    public synchronized void onTaskCancelled(js jsVar) {
        this.blocking = false;
        ((ArrayList) this.running).remove(jsVar);
        ((HashSet) this.activeKeys).remove(jsVar.t0);
        if (!isFinished() && !hasPendingWork()) {
            deliverResult();
        }
    }

    /**
     * Keeps the success with the lowest index. Example: the best is at index 3. A success at 1
     * replaces it and the old one goes to handler.g. A success at 5 goes to handler.g itself.
     */
    public synchronized void onTaskSucceeded(Ep ep, js jsVar) {
        this.blocking = false;
        ((ArrayList) this.running).remove(jsVar);
        if (isFinished()) {
            ep.zzr();
            return;
        }
        Integer num = (Integer) ((HashMap) this.lookup).get(jsVar);
        // Unmapped items rank last, yet with no best yet (MAX_VALUE) one is still accepted.
        int intValue = num != null ? num.intValue() : Integer.MAX_VALUE;
        if (intValue > this.position) {
            ((Dp) this.handler).g(jsVar);
            return;
        }
        if ((Ep) this.result != null) {
            ((Dp) this.handler).g((js) this.target);
        }
        this.position = intValue;
        this.result = ep;
        this.target = jsVar;
        if (!hasPendingWork()) {
            deliverResult();
        }
    }

    public synchronized boolean isFinished() {
        return ((Ix) this.future).isDone();
    }

    /**
     * Completes the future with the best success, or with Gp(3, key) when none succeeded.
     */
    public synchronized void deliverResult() {
        ((Dp) this.handler).d((js) this.target);
        Ep ep = (Ep) this.result;
        if (ep != null) {
            ((Ix) this.future).f(ep);
            return;
        }
        cx resultFuture = (Ix) this.future;
        String str = this.key;
        resultFuture.g(new Gp(3, str));
    }

    /**
     * Answers at the first pending item whose index differs from position: true if it is lower,
     * false if higher. With z false, items whose key is running are skipped.
     */
    public synchronized boolean hasPendingBelow(boolean z) {
        Iterator it = ((ArrayList) this.pending).iterator();
        while (it.hasNext()) {
            js jsVar = (js) it.next();
            Integer num = (Integer) ((HashMap) this.lookup).get(jsVar);
            int intValue = num != null ? num.intValue() : Integer.MAX_VALUE;
            if (z || !((HashSet) this.activeKeys).contains(jsVar.t0)) {
                int i = this.position;
                if (intValue < i) {
                    return true;
                }
                if (intValue > i) {
                    return false;
                }
            }
        }
        return false;
    }

    public synchronized boolean hasInProgressBelow() {
        Iterator it = ((ArrayList) this.running).iterator();
        while (it.hasNext()) {
            js jsVar = (js) it.next();
            Integer num = (Integer) ((HashMap) this.lookup).get(jsVar);
            if ((num != null ? num.intValue() : Integer.MAX_VALUE) < this.position) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while an item with a lower index than the current best could still succeed.
     */
    public synchronized boolean hasPendingWork() {
        if (hasPendingBelow(true)) {
            return true;
        }
        return hasInProgressBelow();
    }

    public synchronized boolean canStartNext() {
        if (this.blocking) {
            return false;
        }
        // An exclusive (v0) head item waits for running to empty, and nothing behind it starts
        // first.
        if (((ArrayList) this.pending).isEmpty() || !((js) ((ArrayList) this.pending).get(0)).v0 || ((ArrayList) this.running).isEmpty()) {
            if (!isFinished() && ((ArrayList) this.running).size() < this.count) {
                return hasPendingBelow(false);
            }
            return false;
        }
        return false;
    }
}
