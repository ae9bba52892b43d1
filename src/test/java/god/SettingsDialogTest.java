/*
 * Exercises the settings dialog that the menu opens: the track, replay-count, sleep-timer and
 * background-music spinners, judged by the main screen's title and count text, toasts, and the
 * service's playback, repeat count and timer. A choice is made by setting a spinner's selection,
 * running the main looper and reporting any new players as prepared. Passes never end on their
 * own, because AppHost gives every player a ten-hour length, so finishPass completes them one at a
 * time. Replay position 6 and timer position 7 open a number-entry dialog that type fills in and
 * confirms. A replay change made while a count is running can raise a restart question.
 */
package god;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pricefull.www.omchantsmeditationhd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import host.AppHost;
import host.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    private Screen screen;
    /**
     * The dialog latest after the settings menu item, and the one every spinner lookup searches.
     */
    private Dialog settings;
    /**
     * Index in AppHost.players of the player now playing; it starts at the first player created
     * and moves on by one with each finished pass.
     */
    private int passes;

    @Before
    public void openSettings() throws Exception {
        screen = new Screen(null);
        screen.menu(R.id.action_settings);
        settings = ShadowDialog.getLatestDialog();
        // Runs what opening the dialog posted, before any test changes a selection.
        AppHost.idle();
    }

    private Spinner spinner(int id) {
        return settings.findViewById(id);
    }

    private void choose(int spinnerId, int position) {
        spinner(spinnerId).setSelection(position);
        AppHost.idle();
        // Reports the players a choice created as prepared, which is what lets a newly chosen
        // track or background track start.
        AppHost.prepareNewPlayers();
    }

    /**
     * The playing player finishes a pass, and the one chained after it starts, as on a device.
     */
    private void finishPass() {
        // The next player must already exist at index passes + 1, or get throws
        // IndexOutOfBoundsException.
        shadowOf(AppHost.players.get(passes++)).invokeCompletionListener();
        AppHost.players.get(passes).start();
        AppHost.idle();
    }

    private void type(String value) {
        // The entry dialog's custom view is taken to be the EditText itself.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        screen.answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void choosingATrackPlaysIt() {
        choose(R.id.tracksspin, 5);

        // Spinner positions count from zero, so position 5 is the sixth track.
        assertEquals("Chant 6", screen.text(R.id.main_title));
        assertEquals(R.raw.track_6, shadowOf(AppHost.lastPlayer()).getSourceResId());
        assertTrue(screen.service.getPlayback().isPlaying());
    }

    @Test
    public void replayCountAsksToRestartAndStopsAtTheLimit() {
        // Position 1 asks whether to restart, and Yes resets the count to 1 of an 11-pass limit.
        choose(R.id.replayspin, 1);
        screen.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1/11", screen.text(R.id.main_counts));

        screen.click(R.id.main_play);
        // Ten finished passes take the count from 1/11 to 11/11; the eleventh finish then ends
        // playback.
        for (int pass = 1; pass < 11; pass++) {
            finishPass();
        }
        assertEquals("11/11", screen.text(R.id.main_counts));
        finishPass();
        assertEquals("Playing completed", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.service.getPlayback().isPlaying());
    }

    @Test
    public void restartQuestionKeepsTheCountOnNoAndRemembersTheChoice() {
        screen.click(R.id.main_play);
        // Two finished passes leave the count at 3 before the question comes up.
        finishPass();
        finishPass();
        choose(R.id.replayspin, 5);
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicks the skip view before answering No, so that the choice is remembered.
        question.findViewById(R.id.skip).performClick();
        screen.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("3/108", screen.text(R.id.main_counts));

        choose(R.id.replayspin, 2);
        // The latest dialog is still the earlier question, so no new one was shown and the count
        // of 3 was kept with the new limit of 21.
        assertSame(question, ShadowAlertDialog.getLatestDialog());
        assertEquals("3/21", screen.text(R.id.main_counts));
    }

    @Test
    public void aScreenThatComesBackShowsTheCountOrTheTimeLeft() throws Exception {
        screen.click(R.id.main_play);
        choose(R.id.replayspin, 1);
        screen.answer(DialogInterface.BUTTON_POSITIVE);
        // A freshly launched activity takes its count text from the service rather than from the
        // first screen.
        GodActivity back = AppHost.<GodActivity>launch(null).get();
        assertEquals("1/11", ((TextView) back.findViewById(R.id.main_counts)).getText().toString());

        choose(R.id.timerspin, 2);
        back = AppHost.<GodActivity>launch(null).get();
        assertEquals("10:00", ((TextView) back.findViewById(R.id.main_counts)).getText().toString());
    }

    @Test
    public void manualCountAfterATimerIsSavedWithoutItsSignAndStopsPlaybackAtItsLimit() {
        choose(R.id.timerspin, 2);
        choose(R.id.replayspin, 6);
        // The minus sign is dropped, so the limit saved is 5; the positive answer that follows
        // goes to the dialog that is latest after the entry.
        type("-5");
        screen.answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals("1/5", screen.text(R.id.main_counts));
        assertEquals(5, screen.service.getRepeatCount());
        screen.click(R.id.main_play);
        // Five finished passes reach the limit of 5, which ends playback.
        for (int pass = 0; pass < 5; pass++) {
            finishPass();
        }
        assertEquals("Playing completed", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.service.getPlayback().isPlaying());
    }

    @Test
    public void manualEntryRejectsEmptyAndZeroAndRestoresTheSpinners() {
        choose(R.id.replayspin, 3);
        screen.answer(DialogInterface.BUTTON_POSITIVE);
        choose(R.id.replayspin, 6);
        // Each rejected entry puts its spinner back to the selection it had before: replay to 3,
        // and the timer to 0.
        type("");
        assertEquals("Cant be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(3, spinner(R.id.replayspin).getSelectedItemPosition());

        choose(R.id.timerspin, 7);
        type("0");
        assertEquals("Cant be zero", ShadowToast.getTextOfLatestToast());
        assertEquals(0, spinner(R.id.timerspin).getSelectedItemPosition());

        choose(R.id.replayspin, 6);
        type("1x");
        assertEquals("Only numbers are allowed", ShadowToast.getTextOfLatestToast());
        // Position 3 had set a limit of 28, and the rejected "1x" leaves it unchanged.
        assertEquals(28, screen.service.getRepeatCount());
    }

    @Test
    public void aCountAlreadyPastTheNewLimitRestartsWithoutAsking() {
        screen.click(R.id.main_play);
        // Twelve finished passes put the count at 13, already past the 11 of position 1, so the
        // count restarts at once and no question is shown.
        for (int pass = 0; pass < 12; pass++) {
            finishPass();
        }
        choose(R.id.replayspin, 1);

        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1/11", screen.text(R.id.main_counts));
    }

    @Test
    public void replayAndTimerChoicesExcludeEachOther() {
        choose(R.id.timerspin, 2);
        // Choosing a timer returns the replay spinner to position 0, and a replay choice later
        // returns the timer to 0 and clears the service's timer.
        assertEquals(0, spinner(R.id.replayspin).getSelectedItemPosition());
        choose(R.id.replayspin, 4);
        screen.answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, spinner(R.id.timerspin).getSelectedItemPosition());
        assertEquals(null, screen.service.getTimer());
        assertEquals("1/51", screen.text(R.id.main_counts));
    }

    @Test
    public void sleepTimerCountsDownAndStopsPlayback() {
        choose(R.id.timerspin, 7);
        // An entry of 1 gives a 60-second timer: after 20 s the display reads 60 - 20 = 40 s as
        // 00:40, and 45 s more passes the end.
        type("1");
        screen.click(R.id.main_play);
        AppHost.advance(Duration.ofSeconds(20));
        assertEquals("00:40", screen.text(R.id.main_counts));

        AppHost.advance(Duration.ofSeconds(45));
        assertEquals("Playing completed", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.service.getPlayback().isPlaying());
    }

    @Test
    public void unlimitedTimeCancelsARunningTimer() {
        choose(R.id.timerspin, 1);
        // Position 0 cancels the timer that position 1 started, so playback is still running after
        // 20 s.
        choose(R.id.timerspin, 0);
        screen.click(R.id.main_play);
        AppHost.advance(Duration.ofSeconds(20));

        assertTrue(screen.service.getPlayback().isPlaying());
    }

    @Test
    public void backgroundMusicPlaysBesideTheTrackSwitchesAndStopsFromTheMenu() {
        // Lists the source resource of each started player in creation order, so the track comes
        // before any background player.
        Supplier<List<Integer>> playing = () -> AppHost.players.stream()
                .filter(player -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED)
                .map(player -> shadowOf(player).getSourceResId()).collect(Collectors.toList());
        screen.click(R.id.main_play);
        choose(R.id.bgmusicspin, 1);
        assertEquals(List.of(R.raw.track_1, R.raw.background_1), playing.get());

        // Switching the background track leaves only the newly chosen background player started
        // beside the track.
        choose(R.id.bgmusicspin, 2);
        assertEquals(List.of(R.raw.track_1, R.raw.background_2), playing.get());

        screen.menu(R.id.stop_bg);
        assertEquals("Background music stopped", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(R.raw.track_1), playing.get());
    }
}
