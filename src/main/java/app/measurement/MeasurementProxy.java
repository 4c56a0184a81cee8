package app.measurement;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side binder proxy; each call writes the interface token, then arguments in the order the
 * service reads them.
 */
public final class MeasurementProxy implements IInterface, IMeasurementService {

    // Remote binder reference
    public final IBinder remote;

    public MeasurementProxy(IBinder binder) {
        remote = binder;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    // Allocate a Parcel with the IMeasurementService interface token
    public final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(
                "com.google.android.gms.measurement.api.internal.IAppMeasurementDynamiteService");
        return parcel;
    }

    // Transact remote call, check for exceptions, recycle parcels
    public final void transactChecked(Parcel parcel, int method) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            // Perform Binder transaction
            remote.transact(method, parcel, reply, 0);

            // Throw RemoteException if reported
            reply.readException();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }
}
