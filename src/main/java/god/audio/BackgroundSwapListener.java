/*
 * On chained playback, when the current background player finishes, it is released, the
 * already-running chained player becomes current, and a new copy of the track is queued behind it.
 */
package god.audio;

import android.media.MediaPlayer;

class BackgroundSwapListener implements MediaPlayer.OnCompletionListener {
    final BackgroundMusic owner;

    BackgroundSwapListener(BackgroundMusic backgroundMusic) {
        owner = backgroundMusic;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.currentPlayer.release();
        owner.currentPlayer = owner.nextPlayer;
        owner.queueNextPlayer();
    }
}
