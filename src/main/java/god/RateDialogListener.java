package god;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Rate this app" opens this app's store page, or its web page when no store app answers. "OK"
 * closes the dialog.
 */
class RateDialogListener implements DialogInterface.OnClickListener {
    final GodActivity activity;

    RateDialogListener(GodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String packageName = activity.getPackageName();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException ex) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        } else {
            dialog.dismiss();
        }
    }
}
