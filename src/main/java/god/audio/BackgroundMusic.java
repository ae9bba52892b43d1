/*
 * Plays one background track in a loop alongside the main audio. On Jelly Bean and later, a second
 * player for the same resource is chained behind the current one with setNextMediaPlayer, and
 * BackgroundSwapListener rotates them. Older versions use BackgroundCompletionListener to recreate
 * the player on each finish. Both listeners read and replace currentPlayer, nextPlayer, resId and
 * context directly. pause() and resume() remember which of the two players was paused, and state
 * holds a PlaybackStateCompat value for callers.
 */
package god.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.media.session.PlaybackStateCompat;

public class BackgroundMusic {
    final Context context;
    MediaPlayer currentPlayer = null;
    MediaPlayer nextPlayer = null;

    // A PlaybackStateCompat state; STATE_BUFFERING while the player prepares.
    int state = -1;
    int resId;
    /**
     * Which player pause() stopped: -1 means none, 0 means currentPlayer and 1 means nextPlayer.
     * resume() reads it and resets it to -1.
     */
    private int pausedPlayer = -1;

    final MediaPlayer.OnCompletionListener completionListener = new BackgroundCompletionListener(this);
    private final MediaPlayer.OnCompletionListener swapListener = new BackgroundSwapListener(this);

    public BackgroundMusic(Context ctx) {
        context = ctx;
    }

    public MediaPlayer getCurrentPlayer(){
        return currentPlayer;
    }

    /**
     * Creates a fresh player for resId, chains it after currentPlayer and routes completion to the
     * swap listener. The swap listener calls this again after each swap, so each finished player
     * is followed by another copy of the track. currentPlayer must not be null.
     */
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    final void queueNextPlayer() {
        nextPlayer = MediaPlayer.create(context, resId);
        currentPlayer.setNextMediaPlayer(nextPlayer);
        currentPlayer.setOnCompletionListener(swapListener);
    }

    public void play(int mResId) {
        // A resource id of zero means no track, so the call only stops playback.
        if (mResId == 0)
            stop();
        else {
            // The players of an earlier track are stopped and released before new ones replace
            // them.
            stop();
            resId = mResId;
            currentPlayer = MediaPlayer.create(context, resId);
            state = PlaybackStateCompat.STATE_BUFFERING;
            // Playback starts only in onPrepared, which moves state from STATE_BUFFERING to
            // STATE_PLAYING.
            currentPlayer.setOnPreparedListener(new BackgroundPreparedListener(this));

            // setNextMediaPlayer exists only from Jelly Bean, so older versions fall back to
            // recreating the player on completion.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                queueNextPlayer();
            } else
                currentPlayer.setOnCompletionListener(completionListener);
        }
    }

    public MediaPlayer getNextPlayer() {
        return nextPlayer;
    }

    public boolean isPlaying() {
        // nextPlayer counts too, because from the moment the chained player starts until the swap
        // listener promotes it, the sound comes from nextPlayer.
        return (currentPlayer != null && currentPlayer.isPlaying()) || (nextPlayer != null && nextPlayer.isPlaying());
    }

    /**
     * Each player is null-checked, so this works when nothing was ever played. Nulling the fields
     * lets isPlaying() report false afterwards.
     */
    public void stop() {
        state = PlaybackStateCompat.STATE_STOPPED;

        if (currentPlayer != null) {
            currentPlayer.stop();
            currentPlayer.reset();
            currentPlayer.release();
            currentPlayer = null;
        }

        if (nextPlayer != null) {
            nextPlayer.stop();
            nextPlayer.reset();
            nextPlayer.release();
            nextPlayer = null;
        }
    }

    /**
     * Each player is checked on its own. When neither is playing, nothing changes, not even state.
     */
    public void pause() {
        if (currentPlayer != null
                && currentPlayer.isPlaying()) {
            currentPlayer.pause();
            pausedPlayer = 0;
            state = PlaybackStateCompat.STATE_PAUSED;
        }

        if (nextPlayer != null
                && nextPlayer.isPlaying()) {
            nextPlayer.pause();
            pausedPlayer = 1;
            state = PlaybackStateCompat.STATE_PAUSED;
        }
    }

    /**
     * Only the player recorded by pause() is restarted. With pausedPlayer at -1, nothing starts
     * and state is left as it was.
     */
    public void resume() {
        if (currentPlayer != null && pausedPlayer == 0) {
            state = PlaybackStateCompat.STATE_PLAYING;
            currentPlayer.start();
        }

        if (nextPlayer != null && pausedPlayer == 1) {
            state = PlaybackStateCompat.STATE_PLAYING;
            nextPlayer.start();
        }

        // Cleared so that a second resume() without a pause in between starts nothing.
        pausedPlayer = -1;
    }

    public int getState(){
        return state;
    }
}
