package app.measurement;

import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

import binder.BinderStub;

/**
 * Binder callback that hands one bundle from the remote service to a thread blocked in
 * waitForBundle.
 */
public final class BundleReceiver extends BinderStub {

    public boolean ready;
    public final AtomicReference<Object> result;

    public BundleReceiver() {
        super(3);

        // Bind IBundleReceiver interface
        attachInterface(this, "com.google.android.gms.measurement.api.internal.IBundleReceiver");

        // Atomic container for the received bundle
        result = new AtomicReference<>();
    }

    // Unwrap a typed value stored under key "r"; rethrows on a type mismatch
    public static final Object getTypedExtra(Class<?> clazz, Bundle bundle) {
        Object value = null;

        if (bundle != null) {
            // Values are read only from key "r"; a missing bundle or key returns null.
            value = bundle.get("r");

            if (value != null) {
                try {
                    value = clazz.cast(value);
                } catch (ClassCastException e) {
                    Log.w(
                        "AM",
                        "Unexpected object type. Expected, Received: "
                                + clazz.getCanonicalName()
                                + ", "
                                + value.getClass().getCanonicalName(),
                        e);
                    // The mismatch is logged and then rethrown, so callers still see the
                    // exception.
                    throw e;
                }
            }
        }

        return value;
    }

    // Wait until the bundle arrives or the timeout expires
    public final Bundle waitForBundle(long timeout) {
        synchronized (result) {
            // The ready flag covers delivery that happens before the wait, so that case does not
            // block for the whole timeout.
            if (!ready) {
                try {
                    result.wait(timeout);
                } catch (InterruptedException e) {
                    return null;
                }
            }

            return (Bundle) result.get();
        }
    }

    // Store the bundle and wake a waiting thread
    public final void deliverBundle(Bundle bundle) {
        // Holding the monitor while setting the value and flag makes both visible to the woken
        // waiter.
        synchronized (result) {
            try {
                result.set(bundle);
                ready = true;
            } finally {
                // notify wakes a single waiter, so one receiver serves one waiting thread.
                result.notify();
            }
        }
    }
}
