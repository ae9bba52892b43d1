package god.utils;

/**
 * Told by ConnectivityReceiver whether the network is up.
 */
public interface ButtonListener {
    /**
     * The network is up.
     */
    void bindMusicService();

    /**
     * The network is down.
     */
    void registerUpdateReceiver();
}
