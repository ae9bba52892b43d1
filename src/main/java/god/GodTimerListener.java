package god;

import god.service.TimerTickListener;

/**
 * Mirrors the service's sleep timer: each tick updates countsText, and the finish passes true to
 * stopPlayback.
 */
class GodTimerListener implements TimerTickListener {
    final GodActivity activity;
    GodTimerListener(GodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        activity.stopPlayback(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.countsText.setText(activity.formatTime(millisUntilFinished));
    }
}
