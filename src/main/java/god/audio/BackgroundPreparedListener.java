package god.audio;

import android.media.MediaPlayer;

/**
 * Starts the background player once it is prepared and marks the state as 3, playing.
 */
class BackgroundPreparedListener implements MediaPlayer.OnPreparedListener {
    final BackgroundMusic owner;

    BackgroundPreparedListener(BackgroundMusic backgroundMusic) {
        owner = backgroundMusic;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        owner.state = 3;
        owner.currentPlayer.start();
    }
}
