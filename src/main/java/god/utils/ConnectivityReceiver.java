/*
 * Turns each connectivity broadcast into exactly one listener call, decided from the active
 * network at the moment the broadcast arrives. setListener must be called before broadcasts are
 * useful, since any that come earlier are dropped.
 */
package god.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives CONNECTIVITY_ACTION and tells its listener whether the network is up or down.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private ConnectivityListener listener;

    public void setListener(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener there is nobody to tell, so the connectivity service is not even
        // queried.
        if (listener == null) {
            return;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A missing active network counts as lost, and so does one that exists but is not yet
        // connected.
        if (network != null && network.isConnected()) {
            listener.onNetworkConnected();
        } else {
            listener.onNetworkLost();
        }
    }
}
