/*
 * Checks how MusicService reacts to controls that come from outside the activity: notification
 * actions, the stop PendingIntent, hardware media keys, noisy-audio broadcasts, audio-focus
 * changes, background music, and stopping itself after idle time. Before each test, play()
 * launches a screen and starts track 1. Each helper sends one outside event and then settles the
 * screen before any check runs.
 */
package god;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.media.session.MediaButtonReceiver;
import android.view.KeyEvent;
import android.widget.Spinner;

import com.pricefull.www.omchantsmeditationhd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import host.AppHost;
import host.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private Screen screen;

    @Before
    public void play() throws Exception {
        screen = new Screen(null);
        screen.click(R.id.main_play);
    }

    private boolean playing() {
        return screen.service.getPlayback().isPlaying();
    }

    /**
     * Uses the actions of the notification posted with id 11, where index 0 is previous, 1 is
     * play/pause and 2 is next.
     */
    private void press(int action) throws Exception {
        Notification notification = shadowOf(AppHost.app().getSystemService(NotificationManager.class))
                .getNotification(11);
        notification.actions[action].actionIntent.send();
        screen.settle();
    }

    /**
     * The notification's stop button, as the app made it.
     */
    private PendingIntent stopIntent() {
        Intent stop = new Intent(screen.service, MusicService.class)
                .setAction("com.pricefull.www.omchantsmeditationhd.ACTION_CMD")
                .putExtra("CMD_NAME", "CMD_STOP");
        // FLAG_NO_CREATE returns an existing matching PendingIntent (same request code 0, action
        // and component; extras are not compared) or null, so send() only works if the service
        // already made this one.
        return PendingIntent.getService(screen.service, 0, stop, PendingIntent.FLAG_NO_CREATE);
    }

    /**
     * A key sent to the manifest's MediaButtonReceiver, as a device does, and the time a lone
     * play/pause key waits for a second tap.
     */
    private void mediaButton(int keyCode) {
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setClass(AppHost.app(), MediaButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        screen.settle();
        // Without this extra second, a lone play/pause key would not have acted yet and the check
        // would see the old state.
        AppHost.advance(Duration.ofSeconds(1));
    }

    private void focus(int change) {
        // Calls the listener from the last focus request directly, the way the system reports a
        // focus change.
        shadowOf(AppHost.app().getSystemService(AudioManager.class)).getLastAudioFocusRequest()
                .listener.onAudioFocusChange(change);
        screen.settle();
    }

    @Test
    public void notificationActionsControlPlayback() throws Exception {
        press(2);
        assertEquals("Chant 2", screen.text(R.id.main_title));
        // The foreground notification's title follows the track change, not only the screen.
        assertEquals("Chant 2", shadowOf(screen.service).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        press(0);
        assertEquals("Chant 1", screen.text(R.id.main_title));
        press(1);
        assertFalse(playing());
        press(1);
        assertTrue(playing());

        // Stopping through the notification's own PendingIntent also resets the play icon.
        stopIntent().send();
        screen.settle();
        assertFalse(playing());
        assertEquals(R.drawable.ic_action_play, screen.playIcon());
    }

    @Test
    public void mediaButtonsNoisyAudioAndFocusLossPauseAndResume() {
        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(playing());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(playing());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(playing());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(playing());

        AppHost.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        screen.settle();
        assertFalse(playing());
        screen.click(R.id.main_play);
        assertTrue(playing());

        // A loss that allows ducking only lowers the track player from play() to 0.2 volume, while
        // a transient loss pauses it.
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(playing());
        assertEquals(0.2f, shadowOf(AppHost.players.get(0)).getLeftVolume(), 0.001f);
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(playing());
        focus(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playing());
        assertEquals(1.0f, shadowOf(AppHost.players.get(0)).getLeftVolume(), 0.001f);
    }

    @Test
    public void noisyAudioPausesBackgroundMusicWithOrWithoutTheTrackAndPlayResumesBoth() {
        screen.menu(R.id.action_settings);
        Spinner background = ShadowDialog.getLatestDialog().findViewById(R.id.bgmusicspin);
        AppHost.idle();
        // Position 2 starts background_2 in the third player created, index 2.
        background.setSelection(2);
        screen.settle();
        MediaPlayer music = AppHost.players.get(2);
        assertEquals(R.raw.background_2, shadowOf(music).getSourceResId());
        assertTrue(music.isPlaying());

        AppHost.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        screen.settle();
        assertFalse(music.isPlaying());
        // One play tap after a noisy pause resumes both the track and the background music.
        screen.click(R.id.main_play);
        assertTrue(playing());
        assertTrue(music.isPlaying());

        // Pausing the track alone leaves background music playing, and a noisy broadcast still
        // stops it.
        screen.click(R.id.main_play);
        assertTrue(music.isPlaying());
        AppHost.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        screen.settle();
        assertFalse(music.isPlaying());
    }

    @Test
    public void serviceStopsItself80SecondsAfterPlaybackStopsNotWhilePlayingOrPaused() throws Exception {
        // 200 s playing and then 200 s paused must not make the service stop itself.
        AppHost.advance(Duration.ofSeconds(200));
        screen.click(R.id.main_play);
        AppHost.advance(Duration.ofSeconds(200));
        assertFalse(shadowOf(screen.service).isStoppedBySelf());

        stopIntent().send();
        screen.settle();
        // After stop, 79 s is too early, and the further 2 s (81 s in all) passes the 80 s delay.
        AppHost.advance(Duration.ofSeconds(79));
        assertFalse(shadowOf(screen.service).isStoppedBySelf());
        AppHost.advance(Duration.ofSeconds(2));
        assertTrue(shadowOf(screen.service).isStoppedBySelf());
    }
}
