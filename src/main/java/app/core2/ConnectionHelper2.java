package app.core2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.billingclient.BillingReceiver;
import app.common.OnConnectionFailedListener;
import app.compat.ReceiverCompat;
import app.filepicker.CompositeFilter;
import app.filepicker.HiddenFileFilter;

import com.google.android.gms.common.ConnectionResult;

import io.github.obriza.androidfilepicker.ui.FilePickerActivity;

import java.util.ArrayList;

import ru.quavilio.simplepdfreader.activity.MainActivity;

public final class ConnectionHelper2 implements OnConnectionFailedListener {
    // The same fields hold different values depending on which feature uses this object.
    public Object closeable;
    public Object requestCode, activity;
    public Object hideFilter;
    public Object currentPath;
    public boolean registered;

    /**
     * These defaults add the hidden-file filter and make the picker closeable.
     */
    public ConnectionHelper2() {
        hideFilter = Boolean.FALSE;
        closeable = Boolean.TRUE;
        registered = false;
    }

    /**
     * Leaves every field null and registered false, for uses that fill the fields themselves.
     */
    public ConnectionHelper2(int i) {}

    /**
     * The result is posted to the manager's handler and handled there as type 0.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        ((ApiManager) closeable).handler.post(new WorkerFutureCallback(this, 0, result));
    }

    public void launchFilePicker() {
        if ((MainActivity) activity == null) {
            throw new RuntimeException("You must pass Activity/Fragment by calling withActivity/withFragment/withSupportFragment method");
        } else if ((Integer) requestCode == null) {
            throw new RuntimeException("You must pass request code by calling withRequestCode method");
        } else {
            ArrayList filters = new ArrayList<>();
            // With hideFilter false, hidden files are filtered out.
            if (!(Boolean) hideFilter) {
                filters.add(new HiddenFileFilter());
            }

            CompositeFilter receiver = new CompositeFilter(filters);

            Intent intent = new Intent((MainActivity) activity, FilePickerActivity.class);
            intent.putExtra("arg_filter", receiver);
            intent.putExtra("arg_closeable", (Boolean) closeable);
            String path = (String) currentPath;
            if (path != null) {
                intent.putExtra("arg_current_path", path);
            }

            intent.putExtra("arg_file_pick", registered);
            intent.putExtra("arg_add_dirs", false);
            androidx.activity.n_2 host = (MainActivity) activity;
            if (host != null) {
                host.startActivityForResult(intent, ((Integer) requestCode).intValue());
            }
        }
    }

    public void deliverFailure(ConnectionResult e) {
        // Does nothing if no connection is registered for the key.
        ApiConnection c = (ApiConnection) ((ApiManager) closeable).connections.get((ApiKey) requestCode);
        if (c != null) {
            c.reportFailure(e);
        }
    }

    public void setReceiverRegistered(boolean registered) {
        IntentFilter f = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        IntentFilter f_1 = new IntentFilter("com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED");
        f_1.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
        this.registered = registered;
        ((BillingReceiver) closeable).register((Context) activity, f_1);
        if (this.registered) {
            BillingReceiver receiver = (BillingReceiver) hideFilter;
            Context context = (Context) activity;
            // The receiver's own registered flag, read under its lock, keeps it from being
            // registered twice.
            synchronized (receiver) {
                if (!receiver.registered) {
                    // From API 33 the export flag comes from receiver.exported. Before that,
                    // senders must hold the billing permission.
                    if (Build.VERSION.SDK_INT >= 33) {
                        ReceiverCompat.register(context, receiver, f, !receiver.exported ? 4 : 2);
                    } else {
                        context.registerReceiver(receiver, f,
                                "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST", null);
                    }
                    receiver.registered = true;
                }
            }
            return;
        }
        ((BillingReceiver) hideFilter).register((Context) activity, f);
    }
}
