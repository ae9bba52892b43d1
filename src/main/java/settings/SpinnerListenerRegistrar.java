/*
 * Runnable posted by the settings dialog. It attaches the dialog as the item-selected listener of
 * all four spinners once earlier queued view work has run.
 */
package settings;

class SpinnerListenerRegistrar implements Runnable {
        final SettingsDialog dialog;

SpinnerListenerRegistrar(SettingsDialog settingsDialog) {
        this.dialog = settingsDialog;
        }

@Override
public void run() {
        dialog.bgMusicSpinner.setOnItemSelectedListener(dialog);
        dialog.tracksSpinner.setOnItemSelectedListener(dialog);
        dialog.replaySpinner.setOnItemSelectedListener(dialog);
        dialog.timerSpinner.setOnItemSelectedListener(dialog);
        }
}
