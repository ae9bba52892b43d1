/*
 * Restarts the main track when players are not chained. The finished player is released, and a new
 * one for resId is created, held awake with a partial wake lock, started and given this listener
 * again. The completion is then counted.
 */
package god.audio;

import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

class LocalCompletionListener implements MediaPlayer.OnCompletionListener {
    final LocalPlayer owner;

    LocalCompletionListener(LocalPlayer localPlayer) {
        owner = localPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            owner.currentPlayer.release();
            owner.currentPlayer = MediaPlayer.create(owner.service, owner.resId);
            owner.currentPlayer.setWakeMode(owner.service.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            owner.currentPlayer.start();
            owner.currentPlayer.setOnCompletionListener(owner.completionListener);
            // Counted only after the restart succeeded. A failure before this point skips the
            // count and is only printed and logged.
            owner.countCompletion();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("LocalPlayer", "Somthing went wrong in MediaPlayer.OnCompletionListener");
        }
    }
}
