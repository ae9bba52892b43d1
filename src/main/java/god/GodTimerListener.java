package god;

import god.service.TimerTickListener;

/**
 * Mirrors the service's sleep timer: each tick updates timerText, and the finish passes true to
 * onTimerFinished.
 */
class GodTimerListener implements TimerTickListener {
    final GodActivity activity;
    GodTimerListener(GodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountdownFinished() {
        GodActivity.onTimerFinished(activity, true);
    }

    @Override
    public void onCountdownTick(long millisUntilFinished) {
        activity.timerText.setText(GodActivity.formatMillis(activity, millisUntilFinished));
    }
}
