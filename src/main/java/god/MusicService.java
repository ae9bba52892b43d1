/*
 * Plays the chant tracks in a service that is both started and bound. It drives a
 * PlaybackController and publishes every state change as metadata and playback state on a
 * MediaSessionCompat. Session callbacks, start commands and bound activities all reach the same
 * track and stop-condition logic, sharing trackIndex, repeatCount and the sleep timer. Playback
 * ends on its own when the play count reaches repeatCount or the timer finishes. onCreate must run
 * first, because it builds the session and the player.
 */
package god;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.pricefull.www.omchantsmeditationhd.R;

import god.audio.LocalPlayer;
import notification.MediaNotificationManager;
import god.playback.PlaybackController;
import god.playback.PlaybackListener;
import god.service.SleepTimer;
import god.service.AnimationScheduler;
import god.utils.Logger;

public class MusicService extends Service implements PlaybackListener {
    private MediaNotificationManager notificationManager;
    private MediaSessionCompat mediaSession;
    private MediaSessionCompat.Token mediaSessionToken;
    private PlaybackController playback;
    private AnimationScheduler animationScheduler;
    private final IBinder binder = new MusicBinder(this);
    private String[] trackTitles;
    private SleepTimer countdownTimer;
    /**
     * Indexes TrackResources and trackTitles, and is published as the metadata track number.
     */
    private int trackIndex = 0;
    /**
     * Set to -1 by every stop, while 2999 is the large default for playback without a count.
     * onPlayCountChanged compares it with the player's play count.
     */
    private int repeatCount = -1;
    private final DelayedStopHandler delayedStopHandler = new DelayedStopHandler(this);

    private void handlePlayRequest(int id, int idBackup) {
        Logger.log("MusicService", "handlePlayRequest: mState=" + playback.getState());
        // Cancels any pending delayed stop so a new play is not cut short, and starts the service
        // on itself so it stays started after clients unbind.
        if (!mediaSession.isActive()) {
            mediaSession.setActive(true);
        }
        delayedStopHandler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(getApplicationContext(), MusicService.class);
        startService(intent);
        playback.play(id, idBackup);
    }

    private void seekTo(long position) {
        // The session's seek position is used as a track index, not a time: seeking to 3 plays the
        // fourth track from its start.
        trackIndex = (int) position;
        // A partial stop keeps the service in the foreground and schedules no delayed stop, but it
        // still resets repeatCount to -1 before playCurrent.
        stopPlayback(false);
        playCurrent();
    }

    private void playAlarmBell(final Intent intentWake) {
        // Fully stops the chant first, then plays the bell on its own MediaPlayer, outside the
        // controller.
        stopPlayback(true);
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.bell);
        mediaPlayer.setOnCompletionListener(new AlarmCompletionListener(this, intentWake));
        mediaPlayer.start();
    }

    // Lets the media session callback reach the private seek handler
    static void seekFromSession(MusicService service, long position) {
        service.seekTo(position);
    }

    private void updatePlaybackState(String error) {
        Logger.log("MusicService", "updatePlaybackState, playback state=" + playback.getState());
        Logger.log("MusicService", "MetaData ", buildMetadata());
        mediaSession.setMetadata(buildMetadata());
        // Stays -1 when the player is not seekable.
        long position = -1L;
        if (playback != null && playback.isSeekable()) {
            position = playback.getPosition();
        }
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());
        int state = playback.getState();

        // If there is an error message, send it to the playback state:
        if (error != null) {
            stateBuilder.setErrorMessage(error);
            // An error message forces STATE_ERROR, whatever state the player reports.
            state = PlaybackStateCompat.STATE_ERROR;
        }
        // Speed 1.0 with the elapsedRealtime timestamp lets controllers extrapolate the position.
        // A position of -1 means no position.
        stateBuilder.setState(state, position, 1.0F, SystemClock.elapsedRealtime());
        mediaSession.setPlaybackState(stateBuilder.build());

        // The notification is started only while playing or paused. Other states leave it as it
        // is.
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
            notificationManager.startNotification();
        }
    }

    private void startAlarm(int alarmTone) {
        Logger.log(playback.getState());
        // A running track makes the alarm command pause instead. A paused player resumes with its
        // count unchanged, and any other state gets 2999 repeats.
        if (PlaybackStateCompat.STATE_PLAYING == playback.getState())
            pausePlayback();
        else {
            if (PlaybackStateCompat.STATE_PAUSED != playback.getState())
                setRepeatCount(2999);
            // alarmTone must be a valid index into trackIds and trackIdsBackup.
            handlePlayRequest(TrackResources.trackIds[alarmTone], TrackResources.trackIdsBackup[alarmTone]);
        }
    }

    private void loadTrackTitles() {
        trackTitles = getResources().getStringArray(R.array.tracks_arrays);
    }

    private MediaMetadataCompat buildMetadata() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The title comes from trackTitles[trackIndex], so tracks_arrays needs an entry for each
        // track.
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getString(R.string.shortappname))
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "Devotional")
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackIndex)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, trackIndex)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackTitles[trackIndex])
                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap)
                .build();
    }

    private long getAvailableActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        // Pause is advertised only while playing.
        actions |= playback.isPlaying() ? PlaybackStateCompat.ACTION_PAUSE : 0L;
        actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        return actions;
    }

    final void skipToPrevious() {
        if (trackIndex != 0) {
            trackIndex--;
            stopPlayback(false);
            playCurrent();
        } else {
            // Wraps around: from index 0 this sets the length, 8, and the recursive call
            // decrements it to 7, the last track.
            trackIndex = TrackResources.trackIds.length;
            skipToPrevious();
        }
    }

    final void skipToNext() {
        if (TrackResources.trackIds.length - 1 != trackIndex) {
            trackIndex++;
            stopPlayback(false);
            playCurrent();
        } else {
            // From the last index this sets -1, and the recursive call increments it to 0, the
            // first track.
            trackIndex = -1;
            skipToNext();
        }
    }

    final void playCurrent() {
        Logger.log(playback.getState());
        if (PlaybackStateCompat.STATE_PLAYING == playback.getState())
            pausePlayback();
        else {
            // Resuming from pause keeps the current count or timer. Any other state derives a
            // fresh stop condition first.
            if (PlaybackStateCompat.STATE_PAUSED != playback.getState())
                applyStopCondition();
            handlePlayRequest(TrackResources.trackIds[trackIndex], TrackResources.trackIdsBackup[trackIndex]);
        }
    }

    private void applyStopCondition() {
        // key_count holds a preset index, so 2 gives 21 repeats. Without one, 2999 is used when no
        // timer is chosen or a timer is already running. Otherwise key_timer index 3 starts a
        // 1800000 ms (30-minute) timer.
        if (-1 != getPrefInt("key_count")) {
            setRepeatCount(getRepeatCountForIndex(getPrefInt("key_count")));
        } else if (-1 == getPrefInt("key_timer") || null != countdownTimer) {
            setRepeatCount(2999);
        } else {
            startTimer(timeToMillis(getPrefInt("key_timer")));
        }
    }

    public int getRepeatCount() {
        Logger.debug("MusicService", "Get_Count ", repeatCount);
        return repeatCount;
    }

    public int getPrefInt(String key) {
        int pref;
        try {
            // Gives -1 for a missing key, and through the catch for any read failure, such as a
            // value stored with another type.
            pref = PreferenceManager.getDefaultSharedPreferences(this).getInt(key, -1);
        } catch (Exception e) {
            pref = -1;
        }
        return pref;
    }

    public void setRepeatCount(int count) {
        Logger.debug("MusicService", "Set_Count ", count);
        this.repeatCount = count;
    }

    public void setSessionToken(MediaSessionCompat.Token token) {
        this.mediaSessionToken = token;
    }

    public void stopPlayback(boolean fullStop) {
        Logger.log("mediaStop ", fullStop);
        playback.stop(fullStop);
        // Runs for every stop, so the next play must set a count again.
        setRepeatCount(-1);
        if (fullStop) {
            delayedStopHandler.removeCallbacksAndMessages(null);
            // A full stop schedules the 80-second delayed stop and leaves the foreground, removing
            // the notification. A partial stop between tracks does neither.
            delayedStopHandler.sendEmptyMessageDelayed(0, 80000L);
            stopForeground(true);
        }
    }

    public PlaybackController getPlayback() {
        return playback;
    }

    public void setBackgroundTrack(int trackResId) {
        playback.setBackgroundTrack(trackResId);
    }

    public AnimationScheduler getAnimationScheduler() {
        return animationScheduler;
    }

    @Override
    public void onStateChanged(int state) {
        updatePlaybackState(null);
    }

    public MediaSessionCompat.Token getMediaSessionToken() {
        return mediaSessionToken;
    }

    public void setPlaybackRepeat(int repeat) {
        playback.setPlayCount(repeat);
    }

    public void pausePlayback() {
        Logger.log("MusicService", "handlePauseRequest: mState=" + playback.getState());
        if (playback.isPlaying()) {
            playback.pause();
            delayedStopHandler.removeCallbacksAndMessages(null);
            delayedStopHandler.sendEmptyMessageDelayed(0, 80000L);
            // Passing false leaves the foreground but keeps the notification visible while paused.
            stopForeground(false);
        }
    }

    @Override
    public void onPlayCountChanged(int playCount) {
        Intent intent = new Intent("NOTIFY_UPDATE_COUNT");
        // With repeatCount 11, play count 10 broadcasts 10. Play count 11 broadcasts -1 and fully
        // stops. With repeatCount -1, any count of 0 or more stops.
        if (repeatCount > playCount)
            intent.putExtra("REPEAT_COUNT", playCount);
        else {
            repeatCount = -1;
            intent.putExtra("REPEAT_COUNT", -1);
            stopPlayback(true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public int getPlayCount() {
        return playback.getPlayCount();
    }

    public void startTimer(int time) {
        // Cancelling first keeps a single timer running. A previous timer also sets the count to
        // 2999 here. The new timer ticks each 1000 ms.
        cancelTimer();
        countdownTimer = new SleepTimer(time, 1000L);
        countdownTimer.setFinishListener(new TimerStopListener(this));
        Logger.debug("MusicService", "timer started ", countdownTimer);
        countdownTimer.start();
    }

    public int getRepeatCountForIndex(int index) {
        // Valid indexes run from 0 to 6. Index 6 reads the manual count, which is -1 when unset,
        // and any other index throws.
        return new int[]{2999, 11, 21, 28, 51, 108, getPrefInt("key_count_manual")}[index];
    }

    public void notifyVpUpdated() {
        Intent intent = new Intent("UPDATE_VP");
        intent.putExtra("UPDATE_VP_VALUE", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public int timeToMillis(int index) {
        // Index 0 gives 0 ms. Index 7 converts manual minutes, so 15 becomes 900000 ms.
        return new int[]{0, 10000, 600000, 1800000, 3600000, 7200000, 10800000, (getPrefInt("key_time_manual") * 60000)}[index];
    }

    public void cancelTimer() {
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
            // Restores the untimed default only when a timer existed. Calling this with no timer
            // changes nothing.
            setRepeatCount(2999);
        }
    }

    public SleepTimer getTimer() {
        return countdownTimer;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("MusicService", "onCreate");
        mediaSession = new MediaSessionCompat(this, "MusicService");
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setCallback(new MediaSessionCallback(this));
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // The player is created after the session and registers this service as its listener, so
        // each state change reaches updatePlaybackState.
        playback = new LocalPlayer(this);
        playback.setVolumeLevel(0);
        playback.setListener(this);
        playback.reset();
        animationScheduler = new AnimationScheduler(this);
        animationScheduler.schedule();
        try {
            notificationManager = new MediaNotificationManager(this);
        } catch (RemoteException e) {
            // Failing to build the notification manager aborts service creation.
            throw new IllegalStateException("Could not create a MediaNotificationManager", e);
        }
        loadTrackTitles();
    }

    @Override
    public void onDestroy() {
        Logger.log("MusicService", "onDestroy");
        playback.stop(true);
        notificationManager.stopNotification();
        delayedStopHandler.removeCallbacksAndMessages(null);
        mediaSession.release();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        Logger.log("MusicService", "onStartCommand ");
        // START_STICKY restarts can deliver a null intent. It skips every command but still
        // re-arms the delayed stop.
        if (startIntent != null) {
            String action = startIntent.getAction();
            String command = startIntent.getStringExtra("CMD_NAME");
            if ("com.pricefull.www.omchantsmeditationhd.ACTION_CMD".equals(action)) {
                if ("CMD_STOP".equals(command)) {
                    if (playback != null) {
                        stopPlayback(true);
                    }
                } else if ("CMD_ALARM".equals(command)) {
                    int alertTone = getPrefInt("ALARM_TRACK");
                    // Tone 0 is used when no alarm track preference is saved.
                    if (-1 == alertTone)
                        alertTone = 0;
                    startAlarm(alertTone);
                } else if ("ALARM_CANCEL".equals(command)) {
                    playAlarmBell(startIntent);
                }
            } else {
                // Any other intent, such as a media button press, goes to the session's callback
                // through MediaButtonReceiver.
                MediaButtonReceiver.handleIntent(mediaSession, startIntent);
            }
        }
        // Each start command restarts the 80-second countdown to a delayed stop.
        delayedStopHandler.removeCallbacksAndMessages(null);
        delayedStopHandler.sendEmptyMessageDelayed(0, 80000L);
        return START_STICKY;
    }
}
