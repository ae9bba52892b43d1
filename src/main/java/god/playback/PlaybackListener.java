/*
 * Receives a player's state changes and its updated play count.
 */
package god.playback;

public interface PlaybackListener {
    void onStateChanged(int newState);
    void onPlayCountChanged(int count);
}
