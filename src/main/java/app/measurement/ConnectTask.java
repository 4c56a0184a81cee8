/*
 * Builds Binder requests for the measurement service from a name, an origin and a target object,
 * and kind decides how those three fields are read. Kind 0 asks for a result through a
 * BundleReceiver, and kind 1, always set by the Activity constructor, sends a wrapped Activity
 * with two strings. Kind 2 loads the dynamite measurement module, stores the resulting service on
 * the owner and sends the setup request. Any other kind sends a named wrapped value with the
 * timestamp. Every branch except kind 2 needs owner.service to be set, and kind 2 is the branch
 * that sets it.
 */
package app.measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.internal.measurement.zzcl;
import com.google.android.gms.internal.play_billing.C_2;

import common.Preconditions;
import dynamic.ParcelableValue;
import dynamite.DynamiteLoadException;
import dynamite.DynamiteLoader;

public final class ConnectTask extends BaseTask {
  public final MeasurementClient owner;
  public final int kind;
  public final String name;
  public final Object origin;
  public final Object target;

  /**
   * The types must match the casts in run(). Kind 0 needs a String origin and a BundleReceiver
   * target, and kind 2 needs a Context origin and a Bundle target.
   */
  public ConnectTask(
      MeasurementClient owner,
      String name,
      Object origin,
      Object target,
      int kind
  ) {
    super(owner, true);
    this.kind = kind;
    this.owner = owner;
    this.name = name;
    this.origin = origin;
    this.target = target;
  }

  public ConnectTask(
      MeasurementClient owner,
      Activity activity,
      String screenName,
      String screenClass
  ) {
    super(owner, true);
    this.kind = 1;
    this.owner = owner;
    this.target = activity;
    this.name = screenName;
    this.origin = screenClass;
  }

  @Override
  public void cancel() {
    switch (kind) {
      // Only a kind 0 task holds a BundleReceiver. Delivering null wakes any thread blocked in
      // waitForBundle, so it returns null instead of waiting out its timeout.
      case 0: {
        ((BundleReceiver) target).deliverBundle(null);
        return;
      }
      default:
        return;
    }
  }

  @Override
  public final void run() throws RemoteException {
    switch (kind) {
      case 0: {
        IMeasurementService request = owner.service;
        Preconditions.checkNotNull(request);
        MeasurementProxy proxy = (MeasurementProxy) request;
        String eventName = name;
        String param = (String) origin;
        BundleReceiver receiver = (BundleReceiver) target;
        Parcel parcel = proxy.newRequestParcel();
        parcel.writeString(eventName);
        parcel.writeString(param);
        ParcelWriter.writeValue(parcel, receiver);
        proxy.transactChecked(parcel, 10);
        return;
      }
      case 1: {
        IMeasurementService request = owner.service;
        Preconditions.checkNotNull(request);
        MeasurementProxy proxy = (MeasurementProxy) request;
        Activity activity = (Activity) target;
        ParcelableValue activityWrapped = new ParcelableValue(activity);
        String screenName = name;
        String screenClass = (String) origin;
        long time = timestamp;
        Parcel parcel = proxy.newRequestParcel();
        ParcelWriter.writeValue(parcel, activityWrapped);
        parcel.writeString(screenName);
        parcel.writeString(screenClass);
        parcel.writeLong(time);
        proxy.transactChecked(parcel, 15);
        return;
      }
      case 2: {
        try {
          boolean isDdnaUseful = false;
          String urlBase = null;
          String maybeDdnaBaseUrl = null;
          String source = null;
          // The three setup strings stay null unless a name is given and the analytics class in
          // the forName call is missing from the classpath. Only then are the name, the fixed
          // source tag and the owner's log tag put in the config.
          if (name != null) {
            try {
              Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            } catch (ClassNotFoundException e) {
              isDdnaUseful = true;
            }

            if (isDdnaUseful) {
              maybeDdnaBaseUrl = name;
              source = "am";
              urlBase = owner.logTag;
            }
          }

          // origin must be a Context here, because both the module load and the version queries
          // use it.
          Preconditions.checkNotNull((Context) origin);
          MeasurementClient client = owner;
          Context context = (Context) origin;

          IMeasurementService serviceObject;
          try {

            // A load failure is logged and leaves the service null rather than aborting the task.
            IBinder fromBinding =
                DynamiteLoader.load(
                        context, DynamiteLoader.loadPolicy, "com.google.android.gms.measurement.dynamite")
                    .getBinder("com.google.android.gms.measurement.internal.AppMeasurementDynamiteService");
            int stubFlags = MeasurementStub.NO_FLAGS;

            if (fromBinding == null) {
              serviceObject = null;
            } else {
              // queryLocalInterface returns an implementation only when the binder lives in this
              // process. Otherwise, calls go through a MeasurementProxy over the raw binder.
              IInterface interfaceLocal = fromBinding.queryLocalInterface(
                  "com.google.android.gms.measurement.api.internal.IAppMeasurementDynamiteService");

              if (interfaceLocal instanceof IMeasurementService) {
                serviceObject = (IMeasurementService) interfaceLocal;
              } else {
                serviceObject = new MeasurementProxy(fromBinding);
              }
            }
          } catch (DynamiteLoadException e) {
            client.logError(e, true, false);
            serviceObject = null;
          }

          // The result, null included, replaces the owner's service, so later tasks see whatever
          // this attempt produced.
          client.service = serviceObject;

          if (owner.service == null) {
            Log.w(owner.logTag, "Failed to connect to measurement client.");
          } else {
            int dynamiteVersionLocal =
                DynamiteLoader.getLocalVersion((Context) origin, "com.google.android.gms.measurement.dynamite");
            int dynamiteVersionRemote =
                DynamiteLoader.getRemoteVersion((Context) origin, "com.google.android.gms.measurement.dynamite", false);
            // The config gets the higher of the two module versions, plus a flag set only when the
            // local one is strictly newer. For example, local 5 and remote 3 give 5 and true,
            // while equal versions give false.
            int ext = Math.max(dynamiteVersionLocal, dynamiteVersionRemote);

            boolean useLocalSuffix = dynamiteVersionRemote < dynamiteVersionLocal;

            // This local shadows the inherited timestamp field. The request below still sends
            // this.timestamp.
            long timestamp = 61000L;

            zzcl cfg =
                new zzcl(
                    timestamp,
                    ext,
                    useLocalSuffix,
                    urlBase,
                    source,
                    maybeDdnaBaseUrl,
                    (Bundle) target,
                    C_2.G((Context) origin));

            IMeasurementService request = owner.service;
            Preconditions.checkNotNull(request);
            MeasurementProxy proxy = (MeasurementProxy) request;

            ParcelableValue originWrapped = new ParcelableValue((Context) origin);
            long time = this.timestamp;
            Parcel parcel = proxy.newRequestParcel();
            ParcelWriter.writeValue(parcel, originWrapped);
            ParcelWriter.writeParcelable(parcel, cfg);
            parcel.writeLong(time);
            proxy.transactChecked(parcel, 1);
          }
        } catch (Exception e) {
          // Any exception in the connect path, including a failed transaction, is logged through
          // the owner instead of escaping run().
          owner.logError(e, true, false);
        }
        return;
      }
      default: {
        IMeasurementService request = owner.service;
        Preconditions.checkNotNull(request);
        MeasurementProxy proxy = (MeasurementProxy) request;
        String eventName = name;
        String param = (String) origin;
        Object param3 = target;
        ParcelableValue param3Wrapped = new ParcelableValue(param3);
        long time = timestamp;
        Parcel parcel = proxy.newRequestParcel();
        parcel.writeString(eventName);
        parcel.writeString(param);
        ParcelWriter.writeValue(parcel, param3Wrapped);
        parcel.writeInt(1);
        parcel.writeLong(time);
        proxy.transactChecked(parcel, 4);
      }
    }
  }
}
