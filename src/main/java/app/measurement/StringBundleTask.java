/*
 * Sends two strings and a Bundle to the measurement service, and kind chooses the request shape.
 * Kind 0 writes only those three values under code 9. Any other kind appends two int 1 fields and
 * the inherited timestamp, and uses code 2. owner.service must be set before run(), or
 * checkNotNull throws.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import common.Preconditions;

public final class StringBundleTask extends BaseTask {
  
  public final MeasurementClient owner;
  public final int kind;
  public final String name;
  public final String origin;
  public final Bundle extras;

  /**
   * Whether a null extras Bundle is accepted depends on ParcelWriter.writeParcelable, since it is
   * passed through as given.
   */
  public StringBundleTask (MeasurementClient owner, String name, String origin, Bundle extras, int kind) {
    super (owner, true);
	  this.kind = kind;
    this.owner = owner;
    this.name = name;
    this.origin = origin;
    this.extras = extras;
  }
  
  @Override
  public final void run() throws RemoteException {
    switch (kind) {
      case 0: {
        IMeasurementService request = this.owner.service;
        Preconditions.checkNotNull (request);
        MeasurementProxy proxy = (MeasurementProxy) request;
        String namePayload = this.name;
        String originPayload = this.origin;
        Bundle extrasPayload = this.extras;
        Parcel parcel = proxy.newRequestParcel();
        parcel.writeString (namePayload);
        parcel.writeString (originPayload);
        ParcelWriter.writeParcelable (parcel, extrasPayload);
        proxy.transactChecked (parcel, 9);
        return;
      }
      default: {
        // Only this branch sends a timestamp; the kind 0 request leaves it out.
        long time = this.timestamp;
        IMeasurementService request = this.owner.service;
        Preconditions.checkNotNull (request);
        MeasurementProxy proxy = (MeasurementProxy) request;
        String namePayload = this.name;
        String originPayload = this.origin;
        Bundle extrasPayload = this.extras;
        Parcel parcel = proxy.newRequestParcel();
        parcel.writeString (namePayload);
        parcel.writeString (originPayload);
        ParcelWriter.writeParcelable (parcel, extrasPayload);
        // The two fixed int 1 fields must sit between the Bundle and the timestamp, because the
        // reader consumes fields in write order.
        parcel.writeInt (1);
        parcel.writeInt (1);
        parcel.writeLong (time);
        proxy.transactChecked (parcel, 2);
      }
    }
  }
}
