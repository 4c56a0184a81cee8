/*
 * Sends one of five requests that each carry only a BundleReceiver, through which the measurement
 * service returns its answer. Kinds 0 to 3 map to transaction codes 21, 19, 22 and 16, and any
 * other kind maps to 17. Apart from the code, every branch writes the same parcel. cancel delivers
 * a null bundle for every kind, so a thread blocked in waitForBundle wakes and reads null instead
 * of waiting for its timeout. Each branch requires owner.service to be set, or checkNotNull throws
 * before any parcel is obtained.
 */
package app.measurement;

import android.os.Parcel;
import android.os.RemoteException;

import common.Preconditions;

public final class ReceiverTask extends BaseTask {
  public final MeasurementClient owner;
  public final int kind;
  public final BundleReceiver receiver;

  /**
   * Values of kind outside 0 to 3 are not rejected; they all fall to code 17.
   */
  public ReceiverTask(MeasurementClient owner, BundleReceiver receiver, int kind) {
    super(owner, true);
    this.kind = kind;
    this.owner = owner;
    this.receiver = receiver;
  }

  @Override
  public final void cancel() {
    // All cases do the same thing, so whichever kind was queued, cancelling releases the
    // receiver's waiter.
    switch (kind) {
      case 0: {
        receiver.deliverBundle(null);
        return;

      }
      case 1: {
        receiver.deliverBundle(null);
        return;
      }
      case 2: {
        receiver.deliverBundle(null);
        return;
      }
      case 3: {
        receiver.deliverBundle(null);
        return;
      }
      default: {
        receiver.deliverBundle(null);
      }
    }
  }

  @Override
  public final void run() throws RemoteException {
    switch (kind) {
      case 0: {
        IMeasurementService param = owner.service;
        Preconditions.checkNotNull(param);
        BundleReceiver param2 = receiver;
        MeasurementProxy proxy = (MeasurementProxy) param;
        Parcel parcel = proxy.newRequestParcel();
        ParcelWriter.writeValue(parcel, param2);
        proxy.transactChecked(parcel, 21);
        return;
      }
      case 1: {
        IMeasurementService param = owner.service;
        Preconditions.checkNotNull(param);
        BundleReceiver param2 = receiver;
        MeasurementProxy proxy = (MeasurementProxy) param;
        Parcel parcel = proxy.newRequestParcel();
        ParcelWriter.writeValue(parcel, param2);
        proxy.transactChecked(parcel, 19);
        return;
      }
      case 2: {
        IMeasurementService param = owner.service;
        Preconditions.checkNotNull(param);
        BundleReceiver param2 = receiver;
        MeasurementProxy proxy = (MeasurementProxy) param;
        Parcel parcel = proxy.newRequestParcel();
        ParcelWriter.writeValue(parcel, param2);
        proxy.transactChecked(parcel, 22);
        return;
      }
      case 3: {
        IMeasurementService param = owner.service;
        Preconditions.checkNotNull(param);
        BundleReceiver param2 = receiver;
        MeasurementProxy proxy = (MeasurementProxy) param;
        Parcel parcel = proxy.newRequestParcel();
        ParcelWriter.writeValue(parcel, param2);
        proxy.transactChecked(parcel, 16);
        return;
      }
      default: {
        IMeasurementService param = owner.service;
        Preconditions.checkNotNull(param);
        BundleReceiver param2 = receiver;
        MeasurementProxy proxy = (MeasurementProxy) param;
        Parcel parcel = proxy.newRequestParcel();
        ParcelWriter.writeValue(parcel, param2);
        proxy.transactChecked(parcel, 17);
        return;
      }
    }
  }
}
