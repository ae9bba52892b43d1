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
        // Only after rejected input, when flag[0] is true, does cancelling reset optionSpinner. A
        // successful save leaves it alone.
        if (this.flag[0]) {
            this.activity.optionSpinner.a(this.activity.optionSpinner.a());
            Logger.log("GodActivity", "OnCancelListener");
        }
    }
}
