/*
 * Calls MusicService.notifyVpUpdated and reposts itself after delayMillis, so the update repeats
 * until the scheduler removes it. The repost sits in finally, so a throwing update keeps the cycle
 * alive.
 */
package god.service;

class AnimationRunnable implements Runnable {
    final AnimationScheduler scheduler;

    AnimationRunnable(AnimationScheduler animationScheduler) {
        scheduler = animationScheduler;
    }

    @Override
    public void run() {
        try {
            scheduler.service.notifyVpUpdated();
        } finally {
            // repeats until cancelled
            scheduler.handler.postDelayed(scheduler.animationRunnable, scheduler.delayMillis);
        }
    }
}
