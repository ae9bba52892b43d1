package god;

import android.content.DialogInterface;

import god.utils.Logger;

class KeepOpenCancelListener implements DialogInterface.OnCancelListener {
    final GodActivity activity;
    final boolean[] flag;
    KeepOpenCancelListener(GodActivity activity, boolean[] flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only after rejected input, when flag[0] is true, does cancelling reset the settings
        // spinners. A successful save leaves them alone.
        if (this.flag[0]) {
            this.activity.settingsDialog.setSelections(this.activity.settingsDialog.getLastSelections());
            Logger.log("GodActivity", "OnCancelListener");
        }
    }
}
