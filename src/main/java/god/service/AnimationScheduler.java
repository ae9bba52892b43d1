package god.service;

import android.os.Handler;

import god.MusicService;

/**
 * Runs AnimationRunnable every delayMillis (80 s) on the creating thread's Looper until cancel(). It
 * must be built on a thread with a Looper.
 */
public class AnimationScheduler {
    final MusicService service;
    Handler handler;
    int delayMillis = 80000;

    private boolean scheduled;

    public AnimationScheduler(MusicService svc) {
        service = svc;
        handler = new Handler();
    }

    Runnable animationRunnable = new AnimationRunnable(this);

    public boolean isScheduled(){
        return scheduled;
    }

    /**
     * Each call starts another repeating chain. cancel() removes every pending post of the
     * runnable.
     */
    public void schedule() {
        handler.postDelayed(animationRunnable, delayMillis);
        scheduled = true;
    }

    public void cancel() {
        handler.removeCallbacks(animationRunnable);
        scheduled = false;
    }
}
