/*
 * Posted by AlarmActivity with a 15-minute delay, and running it dismisses the alarm.
 */
package god;

class AlarmCancelRunnable implements Runnable {
    final AlarmActivity alarmActivity;

    AlarmCancelRunnable(AlarmActivity alarmActivity) {
        this.alarmActivity = alarmActivity;
    }

    @Override
    public void run() {
        alarmActivity.dismissAlarm();
    }
}
