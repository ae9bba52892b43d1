/*
 * Keeps the background track looping when players are not chained: each finished player is
 * released, and a fresh player for the same resource is created, started and given this listener
 * again.
 */
package god.audio;

import android.media.MediaPlayer;
import android.util.Log;

class BackgroundCompletionListener implements MediaPlayer.OnCompletionListener {
    final BackgroundMusic owner;

    BackgroundCompletionListener(BackgroundMusic backgroundMusic) {
        owner = backgroundMusic;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            owner.currentPlayer.release();
            owner.currentPlayer = MediaPlayer.create(owner.context, owner.resId);
            owner.currentPlayer.start();
            // A newly created player has no completion listener, so re-attaching this one is what
            // keeps the loop going.
            owner.currentPlayer.setOnCompletionListener(owner.completionListener);
        } catch (Exception ex) {
            // A failure stops the loop, because no listener gets attached; it is only logged.
            Log.d("BackgroundMusic", "Somthing went wrong in MediaPlayer.OnCompletionListener");
        }
    }
}
