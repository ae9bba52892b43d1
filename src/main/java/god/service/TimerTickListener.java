/*
 * Callback SleepTimer calls on every tick with the remaining milliseconds, and once at the end.
 */
package god.service;

public interface TimerTickListener {
    void onFinished();
    void onTick(long millisUntilFinished);
}
