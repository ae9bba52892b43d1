/*
 * Receives the settings dialog's spinner positions and ringtone button presses.
 */
package settings;

public interface SettingsListener {

    void onBgMusicSelected(int value);

    void onTrackSelected(int value);

    void onReplaySelected(int value);

    void onTimerSelected(int value);

    void onRingtoneRequested();
}
