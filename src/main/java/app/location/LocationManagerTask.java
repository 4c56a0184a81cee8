/*
 * Wraps a call on a LocationManager as a FunctionWithThrowable: apply casts its argument to
 * LocationManager and hands it, with the stored r_2 owner, to r_2.b when variant is 0 and to r_2.a
 * for any other variant.
 */
package app.location;

import android.location.LocationManager;

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable;
import io.appmetrica.analytics.location.impl.r_2;

public final class LocationManagerTask implements FunctionWithThrowable {
    public final int variant;

    public final r_2 owner;

    public LocationManagerTask(r_2 owner, int variant) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final Object apply(Object obj) {
        switch (variant) {
            case 0:
                return r_2.b(this.owner, (LocationManager) obj);
            default:
                return r_2.a(this.owner, (LocationManager) obj);
        }
    }
}
