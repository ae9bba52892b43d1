package god.utils;

/**
 * Told by ConnectivityReceiver whether the network is up.
 */
public interface ConnectivityListener {
    /**
     * The network is up.
     */
    void onNetworkConnected();

    /**
     * The network is down.
     */
    void onNetworkLost();
}
