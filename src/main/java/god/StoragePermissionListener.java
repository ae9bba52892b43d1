package god;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class StoragePermissionListener implements DialogInterface.OnClickListener {
    final GodActivity activity;
    final boolean rationale;
    StoragePermissionListener(GodActivity activity, boolean rationale){
        this.activity=activity;
        this.rationale=rationale;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // The permission is requested with WRITE_EXTERNAL_STORAGE and code 99 only when rationale is true;
        // otherwise the dialog just closes.
        if (rationale)
        {
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},99);
        }
    }
}
