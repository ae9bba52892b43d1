/*
 * When the sleep timer finishes, clears the timer, which sets repeatCount to 2999, then fully
 * stops playback, which resets it to -1.
 */
package god;

import god.service.TimerFinishListener;
import god.utils.Logger;

class TimerStopListener implements TimerFinishListener {
    final MusicService service;
    TimerStopListener(MusicService service) {
        this.service = service;
    }

    @Override
    public void onFinished() {
        service.cancelTimer();
        service.stopPlayback(true);
        Logger.log("MusicService", " onFinished ");
    }
}
