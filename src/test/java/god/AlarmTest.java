/*
 * Drives the alarm dialog of GodActivity and checks what the shadow AlarmManager holds afterwards:
 * the trigger hour, minute and weekday, the toast for each refusal, the boot receiver being
 * enabled only while an alarm is set, what a fired alarm does to playback, the wording of the
 * time-left message, and rescheduling after boot. Each test launches a fresh screen in launch().
 * The helpers idle the main looper after every click, so work posted by a click runs before the
 * next step or assertion.
 */
package god;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.pricefull.www.omchantsmeditationhd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import god.service.AlarmReceiver;
import god.service.SampleBootReceiver;
import host.AppHost;
import host.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private Screen screen;
    private ShadowAlarmManager alarms;

    @Before
    public void launch() throws Exception {
        screen = new Screen(null);
        alarms = shadowOf(AppHost.app().getSystemService(AlarmManager.class));
    }

    /**
     * Opens the dialog from the menu and returns the view of the fragment added last, which is the
     * alarm dialog just shown.
     */
    private View openAlarmDialog() {
        screen.menu(R.id.action_alarm);
        List<Fragment> shown = screen.activity.getFragmentManager().getFragments();
        return shown.get(shown.size() - 1).getView();
    }

    /**
     * Idling after the click lets handlers posted by the click run before the test goes on.
     */
    private void click(View view) {
        view.performClick();
        AppHost.idle();
    }

    /**
     * Robolectric lays nothing out on its own, so the RecyclerView is measured and laid out with
     * zero specs to make it create its children, and getChildAt can then find them. day is the
     * child position, so 1 is the second day button.
     */
    private void clickDay(View dialog, int day) {
        RecyclerView days = dialog.findViewById(R.id.weekRecyclerView);
        days.measure(0, 0);
        days.layout(0, 0, days.getMeasuredWidth(), days.getMeasuredHeight());
        click(days.getChildAt(day).findViewById(R.id.item_week_button));
    }

    /**
     * Picks the time, turns repeat on and Monday off, chooses the third track and presses Done.
     */
    private void setAlarm(int hour, int minute) {
        View dialog = openAlarmDialog();
        click(dialog.findViewById(R.id.alarm_hours));
        // The hours field opens a TimePickerDialog, which is the latest dialog shown.
        TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button hands the picked time back to the alarm dialog.
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        click(dialog.findViewById(R.id.alarm_repeat));
        clickDay(dialog, 1);
        ((Spinner) dialog.findViewById(R.id.alarm_tracks)).setSelection(2);
        // Lets any selection callback the spinner posted reach the dialog before Done is pressed.
        AppHost.idle();
        click(dialog.findViewById(R.id.alarm_done));
    }

    /**
     * Fails the test if no alarm is pending. Otherwise the trigger time is turned into a local
     * Calendar so its hour, minute and weekday can be read.
     */
    private Calendar nextTrigger() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        return trigger;
    }

    /**
     * True only for the explicitly enabled state. The manifest default reads as
     * COMPONENT_ENABLED_STATE_DEFAULT and counts as false here.
     */
    private boolean bootReceiverEnabled() {
        return AppHost.app().getPackageManager().getComponentEnabledSetting(
                new ComponentName(AppHost.app(), SampleBootReceiver.class))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    @Test
    public void doneSchedulesTheAlarmOnTheChosenDaysAndSaysWhen() {
        setAlarm(6, 30);

        String toast = ShadowToast.getTextOfLatestToast();
        // Only the start and end of the message are checked, since the middle depends on the
        // current time.
        assertTrue(toast, toast.startsWith("Alarm set for ") && toast.endsWith(" from now."));
        Calendar trigger = nextTrigger();
        assertEquals(6, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, trigger.get(Calendar.MINUTE));
        // setAlarm unticked Monday, so the next trigger must fall on another day.
        assertTrue(trigger.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        assertTrue(bootReceiverEnabled());
    }

    @Test
    public void noTimeOrNoWeekdayOrTheSwitchOffSchedulesNothing() {
        View dialog = openAlarmDialog();
        // Only the switch is pressed and no time is picked, so Done refuses with a toast and
        // schedules nothing.
        click(dialog.findViewById(R.id.alarm_switch));
        click(dialog.findViewById(R.id.alarm_done));
        assertEquals("Please select the time", ShadowToast.getTextOfLatestToast());
        assertNull(alarms.peekNextScheduledAlarm());

        setAlarm(7, 0);
        dialog = openAlarmDialog();
        // setAlarm left only Monday off, so clicking the other six days clears all seven.
        for (int day = 0; day < 7; day++) {
            if (day != 1) {
                clickDay(dialog, day);
            }
        }
        click(dialog.findViewById(R.id.alarm_done));
        assertEquals("No week day selected! Alarm Canceled.", ShadowToast.getTextOfLatestToast());
        assertNull(alarms.peekNextScheduledAlarm());

        setAlarm(7, 0);
        dialog = openAlarmDialog();
        // Pressing the switch on a saved alarm turns it off, which removes the alarm and disables
        // the boot receiver.
        click(dialog.findViewById(R.id.alarm_switch));
        click(dialog.findViewById(R.id.alarm_done));
        assertEquals("Alarm canceled", ShadowToast.getTextOfLatestToast());
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(bootReceiverEnabled());
    }

    @Test
    public void dueAlarmReplacesAPausedTrackShowsTheAlarmAndItsCancelRingsTheBell() {
        // Play and then pause, so a paused track is in place when the alarm fires.
        screen.click(R.id.main_play);
        screen.click(R.id.main_play);
        setAlarm(6, 30);
        // fireAlarm sends the scheduled PendingIntent. The steps after it let the broadcast, the
        // service start and the new player's preparation all complete before the checks.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppHost.idle();
        AppHost.deliverStarts(screen.service);
        AppHost.prepareNewPlayers();

        MediaPlayer track = AppHost.lastPlayer();
        // Track 3, because setAlarm chose spinner position 2.
        assertEquals(R.raw.track_3, shadowOf(track).getSourceResId());
        assertTrue(screen.service.getPlayback().isPlaying());
        // The first two players made in this test are both released, so the alarm track plays in a
        // new player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(AppHost.players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(AppHost.players.get(1)).getState());
        Intent shown = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), shown.getComponent().getClassName());
        // The alarm is pending again after firing, so firing a repeating alarm schedules its next
        // day.
        assertNotNull(alarms.peekNextScheduledAlarm());

        // setup() takes the activity through create, start and resume, so its views exist before
        // the long press.
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, shown).setup().get();
        alarm.findViewById(R.id.cancel).performLongClick();
        AppHost.idle();
        AppHost.deliverStarts(screen.service);
        assertEquals(500, shadowOf(alarm.getSystemService(Vibrator.class)).getMilliseconds());
        assertFalse(screen.service.getPlayback().isPlaying());
        MediaPlayer bell = AppHost.lastPlayer();
        assertEquals(R.raw.bell, shadowOf(bell).getSourceResId());
        assertTrue(bell.isPlaying());
    }

    @Test
    public void timeUntilTheAlarmShowsItsTwoLargestUnits() {
        AlarmReceiver receiver = new AlarmReceiver();
        // Each offset carries an extra 30 s or 0.5 s to absorb the few milliseconds between
        // reading now here and the receiver reading the clock. For example, 93,810,000 ms is 1
        // day, 2 h, 3 min and 30 s, and it is shown without the seconds; 200,500 ms is 3 min and
        // 20.5 s, and it truncates to 20 s.
        long now = Calendar.getInstance().getTimeInMillis();
        assertEquals("Alarm set for 1 days, 2 hours and 3 minutes from now.",
                receiver.describeTimeUntil(now + 93_810_000));
        assertEquals("Alarm set for 2 hours and 5 minutes from now.",
                receiver.describeTimeUntil(now + 7_530_000));
        assertEquals("Alarm set for 3 minutes and 20 seconds from now.",
                receiver.describeTimeUntil(now + 200_500));
        assertEquals("Alarm set for 42 seconds from now.", receiver.describeTimeUntil(now + 42_500));
    }

    @Test
    public void afterBootTheSavedAlarmIsScheduledAgain() {
        setAlarm(21, 15);
        // getNextScheduledAlarm removes the pending alarm from the shadow, so any alarm found
        // afterwards must come from the boot broadcast.
        alarms.getNextScheduledAlarm();

        // The broadcast names the receiver class explicitly, and setAlarm has already enabled that
        // receiver.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setClass(AppHost.app(), SampleBootReceiver.class));
        AppHost.idle();

        Calendar trigger = nextTrigger();
        assertEquals(21, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, trigger.get(Calendar.MINUTE));
    }
}
