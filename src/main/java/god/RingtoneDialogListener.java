/*
 * Answers the ringtone dialog. On Android M (API 23) and later, a Yes goes to
 * activity.checkWriteSettings() rather than setting the track at once, because writing system
 * settings needs a permission granted at run time there. Earlier versions call
 * setTrackAsRingtone() directly, and No does nothing.
 */
package god;

import android.content.DialogInterface;
import android.os.Build;

class RingtoneDialogListener implements DialogInterface.OnClickListener {
    final GodActivity activity;
    RingtoneDialogListener(GodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:

                //Yes button clicked
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.activity.checkWriteSettings();
                } else {
                    activity.setTrackAsRingtone();
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                break;
        }
    }
}
