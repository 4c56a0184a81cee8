/*
 * Abstract base for a call run against an ApiConnection. Subclasses report the features they need
 * and whether they can run, do the work on the client, and handle a failure status, a runtime
 * exception or a listener notice. The code is fixed at construction.
 */
package app.api;

import android.os.DeadObjectException;
import android.os.RemoteException;

import app.appset.PendingCallTracker;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

public abstract class ApiCall {
    public final int code;

    public ApiCall(int code) {
        this.code = code;
    }

    public abstract Feature[] getRequiredFeatures(ApiConnection connection);

    public abstract boolean canRun(ApiConnection connection);

    public abstract void runOnClient(ApiConnection connection) throws DeadObjectException;

    public abstract void onFailure(Status status);

    public abstract void onException(RuntimeException exception);

    public abstract void notifyListener(PendingCallTracker tracker, boolean flag);

    public static Status statusFromRemoteException(RemoteException e) {
        String message = e.getClass().getSimpleName() + ": " + e.getLocalizedMessage();

        // Wraps any remote exception as status code 19, with a message of the exception's simple
        // class name, a colon and its localized message.
        return new Status(19, message, null, null);
    }
}
