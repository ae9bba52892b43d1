package god.service;

class StopRunnable implements Runnable {
    final StopScheduler scheduler;

    StopRunnable(StopScheduler stopScheduler) {
        scheduler = stopScheduler;
    }

    @Override
    public void run() {
        // Reposting in finally keeps the cycle going even when notifyVpUpdated throws.
        try {
            scheduler.service.notifyVpUpdated();
        } finally {
            // repeats until cancelled
            scheduler.handler.postDelayed(scheduler.stopRunnable, scheduler.delayMillis);
        }
    }
}
