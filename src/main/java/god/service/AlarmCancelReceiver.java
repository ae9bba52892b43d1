/*
 * Handles the local broadcast for the alarm cancel action. When it arrives, it sends MusicService
 * an ALARM_CANCEL command and then has its AlarmReceiver unregister it. Later cancel broadcasts
 * are therefore ignored until an alarm registers it again.
 */
package god.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import god.AlarmActivity;
import god.MusicService;

class AlarmCancelReceiver extends BroadcastReceiver {
    final AlarmReceiver owner;

    AlarmCancelReceiver(AlarmReceiver alarmReceiver) {
        owner = alarmReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(AlarmActivity.cancelAlarmAction)) {
            Intent startServiceIntent = new Intent(context, MusicService.class);
            startServiceIntent.setAction("com.pricefull.www.omchantsmeditationhd.ACTION_CMD");
            startServiceIntent.putExtra("CMD_NAME", "ALARM_CANCEL");
            context.startService(startServiceIntent);
            owner.unregisterCancelReceiver(context);
        }
    }
}
