/*
 * Routes the two local broadcasts the activity registers for to its abstract hooks, reading one
 * int extra from each: a repeat-count update goes to onRepeatCountChanged and a view pager update
 * to onViewPagerUpdated.
 */
package player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UpdateReceiver extends BroadcastReceiver {

    final BaseMusicActivity activity;

    UpdateReceiver(BaseMusicActivity baseMusicActivity) {
        this.activity = baseMusicActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action
                .equals("NOTIFY_UPDATE_COUNT")) {
            // A missing extra yields 0.
            int value = intent.getIntExtra(
                    "REPEAT_COUNT", 0);

            activity.onRepeatCountChanged(value);

        } else if (action.equals("UPDATE_VP")) {
            int value = intent.getIntExtra("UPDATE_VP_VALUE", 0);
            activity.onViewPagerUpdated(value);
        }

    }
}
