/*
 * Closes the dialog on any button, then calls the activity's requestWriteSettings, whichever
 * button was pressed.
 */
package god;

import android.content.DialogInterface;

class WriteSettingsDialogListener implements DialogInterface.OnClickListener {
    final GodActivity activity;
    WriteSettingsDialogListener(GodActivity godActivity) {
        this.activity = godActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.requestWriteSettings();
    }
}
