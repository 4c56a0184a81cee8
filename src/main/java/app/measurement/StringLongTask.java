/*
 * Sends a string together with the inherited long value field to the measurement service. It uses
 * transaction code 23 for kind 0 and 24 for any other kind. Both branches build the same parcel,
 * so kind only selects the code, and owner.service must be set before run().
 */
package app.measurement;

import android.os.Parcel;
import android.os.RemoteException;

import common.Preconditions;

public final class StringLongTask extends BaseTask {
  public final MeasurementClient owner;
  public final int kind;
  public final String name;

  public StringLongTask(MeasurementClient owner, String name, int kind) {
    super(owner, true);
    this.kind = kind;
    this.owner = owner;
    this.name = name;
  }

  @Override
  public final void run() throws RemoteException {
    switch (kind) {
      case 0: {
        IMeasurementService request = owner.service;
        Preconditions.checkNotNull(request);
        MeasurementProxy proxy = (MeasurementProxy) request;
        String param = name;
        // value comes from BaseTask, not from this constructor, so it must already hold what
        // should be sent.
        long param2 = value;
        Parcel parcel = proxy.newRequestParcel();
        parcel.writeString(param);
        parcel.writeLong(param2);
        proxy.transactChecked(parcel, 23);
        return;
      }
      default: {
        IMeasurementService request = owner.service;
        Preconditions.checkNotNull(request);
        MeasurementProxy proxy = (MeasurementProxy) request;
        String param = name;
        long param2 = value;
        Parcel parcel = proxy.newRequestParcel();
        parcel.writeString(param);
        parcel.writeLong(param2);
        proxy.transactChecked(parcel, 24);
      }
    }
  }
}
