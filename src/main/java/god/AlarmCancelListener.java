/*
 * Dismisses the alarm on a long press of the cancel button, and returns true so the press counts
 * as consumed.
 */
package god;

import android.view.View;

class AlarmCancelListener implements View.OnLongClickListener {
    final AlarmActivity alarmActivity;
    AlarmCancelListener(AlarmActivity alarmActivity) {
        this.alarmActivity = alarmActivity;
    }

    @Override
    public boolean onLongClick(View view) {
        alarmActivity.dismissAlarm();
        return true;
    }
}
