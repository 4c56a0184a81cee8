/*
 * Packs a Bundle or an Exception into a Binder request for the measurement service held by
 * MeasurementClient, and sends it when run. The kind field picks the request shape: kinds 0 and 1
 * send the Bundle followed by the inherited timestamp under transaction codes 8 and 44. The
 * Exception constructor fixes kind at 2, which falls to the default branch and sends an error
 * report instead. Every branch needs owner.service to be set already, or checkNotNull throws
 * before a parcel is obtained.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import common.Preconditions;
import dynamic.ParcelableValue;

public final class BundleEventTask extends BaseTask {
  
  public final MeasurementClient owner;
  public final int kind;
  public final Object payload;

  /**
   * kind should be 0 or 1 with this constructor, since any other value reaches the default branch,
   * which casts payload to Exception.
   */
  public BundleEventTask (MeasurementClient owner, Bundle payload, int kind) {
    super (owner, true);
	  this.kind = kind;
    this.owner = owner;
	  this.payload = payload;
  }
	
	/**
	 * Unlike the Bundle constructor, this one passes false to the base class and always routes
	 * run() to the error branch.
	 */
	public BundleEventTask (MeasurementClient owner, Exception payload) {
		super (owner, false);
		this.kind = 2;
		this.owner = owner;
		this.payload = payload;
	}
  
  @Override
  public final void run() throws RemoteException {
    switch (kind) {
      case 0: {
        IMeasurementService request = this.owner.service;
        Preconditions.checkNotNull (request);
        MeasurementProxy proxy = (MeasurementProxy) request;
        Bundle extras = (Bundle) payload;
        long time = this.timestamp;
        Parcel parcel = proxy.newRequestParcel();
        ParcelWriter.writeParcelable (parcel, extras);
        parcel.writeLong (time);
        proxy.transactChecked (parcel, 8);
        return;
      }
      case 1: {
        IMeasurementService request = this.owner.service;
        Preconditions.checkNotNull (request);
        MeasurementProxy proxy = (MeasurementProxy) request;
        Bundle extras = (Bundle) payload;
        long time = this.timestamp;
        Parcel parcel = proxy.newRequestParcel();
        ParcelWriter.writeParcelable (parcel, extras);
        parcel.writeLong (time);
        proxy.transactChecked (parcel, 44);
        return;
      }
      default: {
        IMeasurementService request = this.owner.service;
        Preconditions.checkNotNull (request);
        MeasurementProxy facadeRequest = (MeasurementProxy) request;
        Exception exception = (Exception) payload;
        ParcelableValue exceptionValue = new ParcelableValue (exception);
        ParcelableValue emptyStr1 = new ParcelableValue (null);
        ParcelableValue emptyStr2 = new ParcelableValue (null);
        Parcel parcel = facadeRequest.newRequestParcel();
        // An int, a fixed message and three wrapped values, the exception and two null
        // placeholders, are written in the exact order the remote reader expects.
        parcel.writeInt (5);
        parcel.writeString ("Error with data collection. Data lost.");
        ParcelWriter.writeValue (parcel, exceptionValue);
        ParcelWriter.writeValue (parcel, emptyStr1);
        ParcelWriter.writeValue (parcel, emptyStr2);
        facadeRequest.transactChecked (parcel, 33);
      }
    }
  }
}
