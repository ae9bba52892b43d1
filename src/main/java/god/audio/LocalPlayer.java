/*
 * Plays the main track as a loop that alternates between resId and alternateResId. On Jelly Bean
 * and later, currentPlayer has nextPlayer chained behind it and LocalSwapListener rotates them;
 * older versions use LocalCompletionListener to recreate the player. The class also owns a
 * BackgroundMusic instance and applies audio focus to both: focus changes set audioFocus, and
 * applyAudioFocus then pauses, ducks to 0.2 volume, or restores full volume and starts a pending
 * resume. play() requests focus and registers the noisy receiver first, but playback only starts
 * once onPrepared passes through applyAudioFocus. State changes and completion counts go to the
 * PlaybackListener.
 */
package god.audio;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.support.v4.media.session.PlaybackStateCompat;

import god.MusicService;
import god.playback.PlaybackController;
import god.playback.PlaybackListener;
import god.utils.Logger;

public class LocalPlayer implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnPreparedListener, PlaybackController {
    /**
     * Set by requestPlay() and by applyAudioFocus after a focus-loss pause. startPlayer only
     * starts a player while this is true and then clears it, so one request starts at most one
     * player.
     */
    private boolean pendingResume;

    /**
     * Holds one of the three private constants below, not an AudioManager value.
     * AUDIOFOCUS_NO_DUCK is set for a transient loss that allows ducking, and it leads to volume
     * 0.2.
     */
    private int audioFocus = AUDIOFOCUS_NONE;
    /**
     * Tells applyAudioFocus to try starting playback the next time focus is held. It is cleared
     * once that attempt has been made.
     */
    private boolean resumeOnFocus;
    // A PlaybackStateCompat state; STATE_BUFFERING while the players prepare.
    private int state;
    private PlaybackListener stateListener;

    /**
     * Loops finished since the last stop() or setPlayCount(). It only grows while the "key_timer"
     * preference is -1.
     */
    private int completionCount = 0;
    private int pausedPlayerIndex = -1;
    private int lastResId;

    /**
     * pausedPosition belongs to currentPlayer and secondPausedPosition to nextPlayer. startPlayer
     * seeks to them, and setPausedPosition resets both together.
     */
    private volatile int pausedPosition;
    private volatile int secondPausedPosition;

    /**
     * The loop alternates between resId and alternateResId. queuedResId records which of them was
     * last chained as nextPlayer, and LocalSwapListener compares it with resId to choose the next
     * one.
     */
    int alternateResId = -1;
    int queuedResId = -1;
    int resId = 0;

    MediaPlayer currentPlayer = null;
    MediaPlayer nextPlayer = null;

    /**
     * -1 means no background track has been set. Otherwise it holds the resource last passed to
     * setBackgroundTrack, which applyAudioFocus uses to restart a paused background track.
     */
    private int backgroundTrack = -1;
    BackgroundMusic backgroundMusic;

    final MusicService service;
    private AudioManager audioManager;
    private volatile boolean receiverRegistered;

    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final BroadcastReceiver noisyReceiver = new HeadphoneReceiver(this);
    final MediaPlayer.OnCompletionListener completionListener = new LocalCompletionListener(this);
    private final MediaPlayer.OnCompletionListener swapListener = new LocalSwapListener(this);

    /**
     * Internal focus levels, compared only against audioFocus.
     */
    private static final int AUDIOFOCUS_NONE = 0;
    private static final int AUDIOFOCUS_NO_DUCK = 1;
    private static final int AUDIOFOCUS_GAIN = 2;

    /**
     * Fetches the AudioManager once and creates BackgroundMusic with the service as its context.
     */
    public LocalPlayer(MusicService svc) {
        service = svc;
        audioManager = ((AudioManager) service.getSystemService(Context.AUDIO_SERVICE));
        backgroundMusic = new BackgroundMusic(service);
    }

    @Override
    public boolean isPlaying() {
        return (currentPlayer != null && currentPlayer.isPlaying()) || (nextPlayer != null && nextPlayer.isPlaying());
    }

    @Override
    public boolean isPaused() {
        return state == PlaybackStateCompat.STATE_PAUSED;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public void reset() {
    }

    /**
     * Passing the same resource again resumes the background track rather than restarting it. A
     * new resource replaces the track through BackgroundMusic.play.
     */
    @Override
    public void setBackgroundTrack(int trackResId) {
        boolean isNewTrack = trackResId != backgroundTrack;

        if (!isNewTrack) {
            backgroundMusic.resume();
        } else {
            backgroundTrack = trackResId;

            // Focus and the headphone receiver are requested here only when the main track is
            // neither playing nor paused.
            if (!isPlaying() && getState() != PlaybackStateCompat.STATE_PAUSED) {
                registerHeadphoneReceiver();
                requestAudioFocus();
            }

            backgroundMusic.play(trackResId);
        }
    }

    /**
     * Null players are skipped, so this can be called on a pair that is only partly set up.
     */
    private void setPlayerVolume(MediaPlayer player, float volume) {
        if (player != null) player.setVolume(volume, volume);
    }

    /**
     * Starts the player only while a start is pending and the player is not already running,
     * seeking to positionToSeek first. It returns true if the player started, which lets
     * applyAudioFocus fall back to nextPlayer. For example, if the player is paused at 12000 ms
     * and getCurrentPosition() is 12000, it starts with no seek.
     */
    private boolean startPlayer(MediaPlayer player, int positionToSeek) {
        boolean started = false;

        if (pendingResume && player != null && !player.isPlaying()) {
            Logger.debug("LocalPlayer", "configMediaPlayerState startMediaPlayer. seeking to ", positionToSeek);
            if (positionToSeek == player.getCurrentPosition()) {
                player.start();
                state = PlaybackStateCompat.STATE_PLAYING;
                notifyStateChanged();
            } else {
                player.seekTo(positionToSeek);
                player.start();
                state = PlaybackStateCompat.STATE_PLAYING;
                notifyStateChanged();
            }

            // Clearing the flag uses up the request, so the fallback call in applyAudioFocus finds
            // nothing pending.
            pendingResume = false;
            started = true;
        }

        return started;
    }

    @Override
    public void setVolumeLevel(int level) {
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Resets both players' saved positions to the same value. It is used when a new track starts.
     */
    private void setPausedPosition(int position) {
        pausedPosition = position;
        secondPausedPosition = position;
    }

    /**
     * Creates nextPlayer for resourceId with a partial wake lock and chains it after
     * currentPlayer, whose completion now goes to the swap listener. queuedResId records which
     * resource is waiting. currentPlayer must already exist.
     */
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    final void queueNext(int resourceId) {
        nextPlayer = MediaPlayer.create(service, resourceId);
        nextPlayer.setWakeMode(service.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        currentPlayer.setNextMediaPlayer(nextPlayer);
        currentPlayer.setOnCompletionListener(swapListener);
        queuedResId = resourceId;
    }

    /**
     * Playing the same resource while paused only re-applies focus, which restarts at the saved
     * position; anything else rebuilds both players in STATE_BUFFERING. For example, play(A, B),
     * then pause(), then play(A, B) resumes A, while play(C, D) releases A's pair and starts C
     * chained to D.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void play(int resId, int alternateResId) {
        // Arms pendingResume and resumeOnFocus before either branch, so that applyAudioFocus can
        // start a player on both paths.
        requestPlay();

        // A resource different from the previous call drops any saved position.
        boolean isReset = resId != lastResId;

        if (isReset) {
            setPausedPosition(0);

            lastResId = resId;
        }

        if (state == PlaybackStateCompat.STATE_PAUSED && !isReset) {
            applyAudioFocus();
        } else {
            // The pair of an earlier track is stopped and released before a new pair replaces it.
            releasePlayers();
            // Positions are also cleared on every rebuild, so rebuilding the same resource, for
            // example after STATE_STOPPED, starts from the beginning.
            setPausedPosition(0);
            this.resId = resId;
            this.alternateResId = alternateResId;
            currentPlayer = MediaPlayer.create(service, this.resId);
            currentPlayer.setWakeMode(service.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            // This object is the prepared listener. onPrepared then leads to applyAudioFocus,
            // which starts currentPlayer at position 0.
            currentPlayer.setOnPreparedListener(this);

            // The pre-Jelly Bean path recreates resId on each completion, so alternateResId is not
            // played there.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                queueNext(this.alternateResId);
            } else
                currentPlayer.setOnCompletionListener(completionListener);

            state = PlaybackStateCompat.STATE_BUFFERING;
            notifyStateChanged();
        }
    }

    /**
     * Marks a start as pending, then claims focus and the noisy receiver. The focus result is what
     * applyAudioFocus later acts on.
     */
    private void requestPlay() {
        pendingResume = true;
        resumeOnFocus = true;
        requestAudioFocus();
        registerHeadphoneReceiver();
    }

    /**
     * Gives up focus first, then pauses whichever player is sounding and stores its position for
     * startPlayer. If neither player is playing, state is left unchanged.
     */
    @Override
    public void pause() {
        abandonAudioFocus();

        if (currentPlayer != null
                && currentPlayer.isPlaying()) {
            currentPlayer.pause();
            pausedPosition = currentPlayer.getCurrentPosition();
            pausedPlayerIndex = -1;
            state = PlaybackStateCompat.STATE_PAUSED;
            notifyStateChanged();
        }

        if (nextPlayer != null
                && nextPlayer.isPlaying()) {
            nextPlayer.pause();
            secondPausedPosition = nextPlayer.getCurrentPosition();
            pausedPlayerIndex = 0;
            state = PlaybackStateCompat.STATE_PAUSED;
            notifyStateChanged();
        }
    }

    /**
     * A full stop abandons focus, unregisters the headphone receiver and reports STATE_STOPPED.
     * Otherwise only the players go, STATE_BUFFERING is reported, and focus and the receiver stay
     * in place. In both cases the play count restarts at 0.
     */
    @Override
    public void stop(boolean fullStop) {
        completionCount = 0;

        if (fullStop) {
            abandonAudioFocus();
            unregisterHeadphoneReceiver();
            state = PlaybackStateCompat.STATE_STOPPED;
            notifyStateChanged();
        } else {
            state = PlaybackStateCompat.STATE_BUFFERING;
            notifyStateChanged();
        }

        // The players are released after the listener has been told the new state.
        releasePlayers();
    }

    /**
     * Each player is stopped, reset, released and nulled, so isPlaying() and the null checks
     * elsewhere see an empty pair.
     */
    private void releasePlayers() {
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
     * Playback is not started here directly; going through applyAudioFocus keeps the start subject
     * to the current focus level.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        applyAudioFocus();
    }

    /**
     * Called after prepare, after each focus change and when a paused track is played again. With
     * no focus it pauses a playing main track and the background music. With focus it sets all
     * four players to 0.2 volume when ducking, or to 1.0 otherwise, and, if a resume is wanted,
     * restarts the main player and any paused background track.
     */
    private void applyAudioFocus() {
        Logger.debug("LocalPlayer", "configMediaPlayerState. mAudioFocus=", audioFocus);
        if (audioFocus == AUDIOFOCUS_NONE) {
            if (getState() == PlaybackStateCompat.STATE_PLAYING) {
                pause();
                // pause() changes the state to STATE_PAUSED. Setting pendingResume here lets
                // startPlayer restart playback when focus returns.
                pendingResume = true;
            }
            if (backgroundMusic.isPlaying()) {
                backgroundMusic.pause();
            }
        } else {
            if (audioFocus == AUDIOFOCUS_NO_DUCK) {
                setPlayerVolume(currentPlayer, 0.2f);
                setPlayerVolume(nextPlayer, 0.2f);
                setPlayerVolume(backgroundMusic.getCurrentPlayer(), 0.2f);
                setPlayerVolume(backgroundMusic.getNextPlayer(), 0.2f);
            } else {
                setPlayerVolume(currentPlayer, 1.0f);
                setPlayerVolume(nextPlayer, 1.0f);
                setPlayerVolume(backgroundMusic.getCurrentPlayer(), 1.0f);
                setPlayerVolume(backgroundMusic.getNextPlayer(), 1.0f);
            }
            if (resumeOnFocus) {
                // currentPlayer is tried first and nextPlayer only if that did not start, each at
                // its own saved position.
                boolean started = startPlayer(currentPlayer, pausedPosition);

                if (!started) {
                    started = startPlayer(nextPlayer, secondPausedPosition);
                }

                // Passing the unchanged backgroundTrack makes setBackgroundTrack call
                // BackgroundMusic.resume().
                if (backgroundTrack != -1 && backgroundMusic.getState() == PlaybackStateCompat.STATE_PAUSED)
                    setBackgroundTrack(backgroundTrack);

                // Cleared even when no player started, so one focus gain triggers at most one
                // resume attempt.
                resumeOnFocus = false;
            }
        }
    }

    /**
     * Maps the system's focus changes onto the internal levels and applies them at once. For
     * example, AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK becomes AUDIOFOCUS_NO_DUCK, so volume drops to
     * 0.2 and playback continues. AUDIOFOCUS_LOSS_TRANSIENT becomes AUDIOFOCUS_NONE, so playback
     * pauses with resumeOnFocus set, and a later AUDIOFOCUS_GAIN restarts it.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.debug("LocalPlayer", "onAudioFocusChange. focusChange=", focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocus = AUDIOFOCUS_GAIN;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            audioFocus = canDuck ? AUDIOFOCUS_NO_DUCK : AUDIOFOCUS_NONE;

            // Ducking keeps the sound going, so only a loss that pauses arms a resume.
            if (isPlaying() || backgroundMusic.isPlaying()) {
                if (!canDuck) resumeOnFocus = true;
            }
        } else {
            Logger.warn("LocalPlayer", "onAudioFocusChange: Ignoring unsupported focusChange: ", focusChange);
        }

        applyAudioFocus();
    }

    /**
     * Counts a finished loop and reports the new count, but only when the "key_timer" preference
     * is -1. stateListener must have been set by then.
     */
    final void countCompletion() {
        if (service.getPrefInt("key_timer") == -1) {
            completionCount++;
            stateListener.onPlayCountChanged(completionCount);
        }
    }

    /**
     * Skips the request when focus is already held. A denied request leaves audioFocus as it was.
     */
    private void requestAudioFocus() {
        Logger.debug("LocalPlayer", "tryToGetAudioFocus");
        if (audioFocus != AUDIOFOCUS_GAIN) {
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                audioFocus = AUDIOFOCUS_GAIN;
        }
    }

    /**
     * Only a held full focus is abandoned, and audioFocus drops to NONE only if the system grants
     * the release. In the ducked or NONE state nothing is done.
     */
    private void abandonAudioFocus() {
        Logger.debug("LocalPlayer", "giveUpAudioFocus");
        if (audioFocus == AUDIOFOCUS_GAIN) {
            if (audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                audioFocus = AUDIOFOCUS_NONE;
        }
    }

    /**
     * The flag stops a second call from registering the receiver twice, and lets unregister run
     * only after a register.
     */
    private void registerHeadphoneReceiver() {
        if (!receiverRegistered) {
            service.registerReceiver(noisyReceiver, noisyFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterHeadphoneReceiver() {
        if (receiverRegistered) {
            service.unregisterReceiver(noisyReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * A null listener just drops the update.
     */
    private void notifyStateChanged() {
        if (stateListener != null) stateListener.onStateChanged(state);
    }

    /**
     * Replaces the count without notifying the listener.
     */
    @Override
    public void setPlayCount(int count) {
        completionCount = count;
    }

    @Override
    public int getPlayCount() {
        return completionCount;
    }

    @Override
    public void setListener(PlaybackListener listener) {
        stateListener = listener;
    }
}
