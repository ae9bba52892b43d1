/*
 * A CountDownTimer that keeps the latest remaining time and forwards events. The optional tick
 * listener gets every tick and the finish. The finish listener is then called and must be set
 * before the countdown ends.
 */
package god.service;

import android.os.CountDownTimer;

public class SleepTimer extends CountDownTimer {
    /**
     * Updated on each tick; it is 0 before the first tick and keeps the last tick's value after
     * finishing.
     */
    private long remainingMillis;
    private TimerTickListener tickListener;
    private TimerFinishListener finishListener;

    public SleepTimer(long startTimeMillis, long interval) {
        super(startTimeMillis, interval);
    }

    public long getRemainingMillis() {
        return remainingMillis;
    }

    public void setFinishListener(TimerFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setTickListener(TimerTickListener tickListener) {
        this.tickListener = tickListener;
    }

    @Override
    public void onFinish() {
        if (tickListener != null) tickListener.onFinished();
        finishListener.onFinished();
    }

    @Override
    public void onTick(long ms) {
        remainingMillis = ms;
        if (tickListener != null) tickListener.onTick(ms);
    }
}
