/*
 * Both buttons apply count as the service's repeat count and refresh the counter. The positive
 * button first resets the player's play count to zero. Other buttons leave the service untouched.
 */
package god;

import android.content.DialogInterface;

class RememberCountListener implements DialogInterface.OnClickListener{
    final GodActivity activity;
    final int count;
    RememberCountListener(GodActivity godActivity,int count){
        this.activity=godActivity;
        this.count=count;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean remember = false;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Positive button clicked
                remember = true;
                dialog.dismiss();
                activity.getMusicService().setPlaybackRepeat(0);
                activity.getMusicService().setRepeatCount(count);
                activity.updateCounter();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Negative button clicked
                dialog.dismiss();
                activity.getMusicService().setRepeatCount(count);
                activity.updateCounter();
                break;
        }
        // Written for every button, so KEY_REM_COUNT_REST is true only after the positive button
        // and false after any other click.
        activity.getAppPreferences().edit().putBoolean("KEY_REM_COUNT_REST", remember).apply();
    }
}
