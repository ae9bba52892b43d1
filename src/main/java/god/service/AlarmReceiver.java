/*
 * Schedules a daily alarm from preferences and handles it when it fires. rescheduleAlarm cancels
 * any pending alarm; if ALARM_ENABLE is set, it finds the next START_HOUR_KEY:START_MINUTE_KEY on
 * a selected weekday, sets an exact RTC_WAKEUP alarm that broadcasts back to this receiver, and
 * enables SampleBootReceiver. When the alarm fires, onReceive reschedules if key_repeat is set,
 * starts MusicService with CMD_ALARM under a wake lock, opens AlarmActivity and registers the
 * cancel receiver. The schedule and cancel paths build the same PendingIntent (request code 99,
 * AlarmReceiver intent), so cancelling matches what was set.
 */
package god.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;
import android.widget.Toast;

import god.AlarmActivity;
import god.MusicService;
import god.utils.Logger;

import java.util.Calendar;
import java.util.Locale;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    private AlarmManager alarmManager;
    private Intent alarmIntent;
    private PendingIntent pendingIntent;
    private final BroadcastReceiver cancelReceiver = new AlarmCancelReceiver(this);

    /**
     * Picks the most exact call the OS version offers. From M, setExactAndAllowWhileIdle also
     * fires during Doze; from KitKat, setExact is used; earlier versions use plain set.
     */
    private void scheduleExact(AlarmManager am, int alarmType, long trigger, PendingIntent pi) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            am.setExactAndAllowWhileIdle(alarmType, trigger, pi);
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                am.setExact(alarmType, trigger, pi);
            else
                am.set(alarmType, trigger, pi);
        }
    }

    /**
     * Because request code 99 and the same intent yield one PendingIntent, setting it again
     * replaces the earlier alarm rather than adding a second one.
     */
    private void scheduleAlarm(Context ctx, Calendar cal) {
        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = new Intent(ctx, AlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(ctx, 99, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        scheduleExact(alarmManager, AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    /**
     * Day flags are keyed by the Calendar.DAY_OF_WEEK value; for example, Monday (2) reads
     * "DAYS_SELECTED_2". A missing key counts as not selected.
     */
    public static boolean isDaySelected(SharedPreferences settings, int weekDay) {
        return settings.getBoolean(String.format(Locale.ENGLISH, "%s%d", "DAYS_SELECTED_", weekDay), false);
    }

    private void registerCancelReceiver(Context ctx) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AlarmActivity.cancelAlarmAction);
        LocalBroadcastManager.getInstance(ctx).registerReceiver(cancelReceiver, filter);
    }

    private boolean isDayEnabled(Context ctx, int day) {
        return isDaySelected(getPreferences(ctx), day);
    }

    /**
     * Called by AlarmCancelReceiver once it has handled a cancel.
     */
    final void unregisterCancelReceiver(Context ctx) {
        LocalBroadcastManager.getInstance(ctx).unregisterReceiver(cancelReceiver);
    }

    /**
     * Starts from today at the stored time (08:00 by default), then walks forward day by day to
     * the first selected weekday. It returns null after the seven weekdays are all found
     * unselected. For example, at Tuesday 09:00 with an 08:00 alarm and only Friday selected, it
     * checks Wednesday, then Thursday, and returns Friday.
     */
    private Calendar findNextAlarmTime(Context ctx) {
        int attempts = 0;

        SharedPreferences sp = getPreferences(ctx);
        Calendar alarm = Calendar.getInstance();
        alarm.set(Calendar.HOUR_OF_DAY, sp.getInt("START_HOUR_KEY", 8));
        alarm.set(Calendar.MINUTE, sp.getInt("START_MINUTE_KEY", 0));
        alarm.set(Calendar.SECOND, 0);

        // A time less than 10 s ahead counts as already passed; for example, 08:00:00 seen at
        // 07:59:55 moves to tomorrow.
        if (alarm.getTimeInMillis() < Calendar.getInstance().getTimeInMillis() + 10000) {
            alarm.add(Calendar.DAY_OF_YEAR, 1);
        }

        // look ahead at most a week for a selected day
        while (!isDayEnabled(ctx, alarm.get(Calendar.DAY_OF_WEEK))) {
            alarm.add(Calendar.DAY_OF_YEAR, 1);
            attempts++;

            if (attempts >= 7) {
                alarm = null;
                break;
            }
        }

        return alarm;
    }

    private SharedPreferences getPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Splits the delay into whole days, hours, minutes and seconds by subtracting the larger
     * units, then shows the three largest units, or fewer for short delays. For example,
     * 93,784,000 ms is 1 day, 2 h, 3 min and 4 s, giving "Alarm set for 1 days, 2 hours and 3
     * minutes from now."
     */
    public String describeTimeUntil(long triggerAt) {
        long now = Calendar.getInstance().getTimeInMillis();
        long delta = triggerAt - now;

        long days = delta / (24 * 60 * 60 * 1000);
        long hours = delta / (60 * 60 * 1000) - (24 * days);
        long minutes = delta / (60 * 1000) - (24 * days * 60) - (60 * hours);
        long seconds = delta / 1000 - (24 * days * 60 * 60) - (60 * hours * 60) - (60 * minutes);

        String result = "";

        if (days > 0)
            result += String.format(Locale.ENGLISH, "%d days, %d hours and %d minutes", days, hours, minutes);
        else
            if (hours > 0)
                result += String.format(Locale.ENGLISH, "%d hours and %d minutes", hours, minutes);
            else
                if (minutes > 0)
                    result += String.format(Locale.ENGLISH, "%d minutes and %d seconds", minutes, seconds);
                else
                    result += String.format(Locale.ENGLISH, "%d seconds", seconds);

        return "Alarm set for " + result + " from now.";
    }

    /**
     * Rebuilds the PendingIntent that scheduleAlarm used so that AlarmManager can match and remove
     * it, then disables SampleBootReceiver.
     */
    public void cancelAlarm(Context ctx) {
        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = new Intent(ctx, AlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(ctx, 99, alarmIntent, 0);

        if (alarmManager != null)
            alarmManager.cancel(pendingIntent);

        setReceiverEnabled(ctx, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /**
     * DONT_KILL_APP lets the component state change without the app process being stopped.
     */
    public void setReceiverEnabled(Context ctx, int componentEnabledState) {
        ComponentName receiver = new ComponentName(ctx, SampleBootReceiver.class);
        PackageManager pm = ctx.getPackageManager();
        pm.setComponentEnabledSetting(receiver, componentEnabledState, PackageManager.DONT_KILL_APP);
    }

    /**
     * Always cancels first, so turning ALARM_ENABLE off or clearing every day leaves no alarm
     * pending. The resulting message is logged, and is also shown when showToast is set.
     */
    public void rescheduleAlarm(Context ctx, boolean showToast) {
        String nextAlarmMessage;

        cancelAlarm(ctx);

        if (getPreferences(ctx).getBoolean("ALARM_ENABLE", false)) {
            Calendar nextAlarmTime = findNextAlarmTime(ctx);

            if (nextAlarmTime != null) {
                scheduleAlarm(ctx, nextAlarmTime);
                nextAlarmMessage = describeTimeUntil(nextAlarmTime.getTimeInMillis());
                // SampleBootReceiver is enabled only when an alarm was actually set.
                setReceiverEnabled(ctx, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
            } else
                nextAlarmMessage = "No week day selected! Alarm Canceled.";
        } else
            nextAlarmMessage = "Alarm Canceled.";

        Log.d("AlarmReceiver", nextAlarmMessage);

        if (showToast) {
            Toast.makeText(ctx, nextAlarmMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("AlarmReceiver", "Alarm reshudule =" + getPreferences(context).getBoolean("key_repeat", false));

        // With key_repeat set, the next occurrence is scheduled before the alarm is handled.
        // Without it, no further alarm is pending until rescheduleAlarm runs again.
        if (getPreferences(context).getBoolean("key_repeat", false))
            rescheduleAlarm(context, false);

        Intent startServiceIntent = new Intent(context, MusicService.class);
        startServiceIntent.setAction("com.pricefull.www.omchantsmeditationhd.ACTION_CMD");
        startServiceIntent.putExtra("CMD_NAME", "CMD_ALARM");
        // startWakefulService holds a wake lock while MusicService starts; the lock lasts until
        // completeWakefulIntent releases it.
        startWakefulService(context, startServiceIntent);

        Intent alarmIntent = new Intent(context, AlarmActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context.
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_FROM_BACKGROUND);
        context.startActivity(alarmIntent);

        // Registered on each firing, after the activity is started.
        registerCancelReceiver(context);
    }
}
