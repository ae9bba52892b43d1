/*
 * Callback that SleepTimer runs once its countdown ends.
 */
package god.service;

public interface TimerFinishListener {
    void onFinished();
}
