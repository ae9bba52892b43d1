package god.audio;

import android.media.MediaPlayer;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Starts the background player once it is prepared and marks the state as STATE_PLAYING.
 */
class BackgroundPreparedListener implements MediaPlayer.OnPreparedListener {
    final BackgroundMusic owner;

    BackgroundPreparedListener(BackgroundMusic backgroundMusic) {
        owner = backgroundMusic;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        owner.state = PlaybackStateCompat.STATE_PLAYING;
        owner.currentPlayer.start();
    }
}
