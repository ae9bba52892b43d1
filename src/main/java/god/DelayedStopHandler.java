/*
 * Stops MusicService when a delayed message arrives, unless its player is playing or paused.
 * MusicService posts this message 80 seconds after start commands, pauses and full stops.
 */
package god;

import android.os.Handler;
import android.os.Message;

import god.utils.Logger;

import java.lang.ref.WeakReference;

class DelayedStopHandler extends Handler {
    /**
     * Held weakly so a pending message does not keep the service alive, and a collected service
     * makes the message do nothing.
     */
    private final WeakReference<MusicService> serviceRef;

    DelayedStopHandler(MusicService service) {
        this.serviceRef = new WeakReference<>(service);
    }

    public void handleMessage(Message msg) {
        MusicService service = this.serviceRef.get();
        if (service != null && service.getPlayback() != null) {
            if (service.getPlayback().isPlaying() || service.getPlayback().isPaused()) {
                Logger.log("MusicService", "Ignoring delayed stop since the media player is in use.");
                return;
            }
            Logger.log("MusicService", "Stopping service with delay handler.");
            service.stopSelf();
        }
    }
}
