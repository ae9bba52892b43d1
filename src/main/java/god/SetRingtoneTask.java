/*
 * execute must receive at least one string, whose first entry goes to saveRawAsRingtone with the
 * context and sourceId. The Boolean then passes from doInBackground to onPostExecute through the
 * setRingtone and showResult helpers.
 */
package god;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Sets a ringtone off the UI thread through GodActivity.saveRawAsRingtone, then toasts the outcome and
 * dismisses the progress dialog.
 */
class SetRingtoneTask extends AsyncTask<String, Object, Boolean> {
    private final ProgressDialog progressDialog;
    private final Context context;
    private final int sourceId;

    public SetRingtoneTask(Context context, int sourceId) {
        this.context = context;
        this.sourceId = sourceId;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Runs on a worker thread, so it must not touch views.
        return setRingtone(params);
    }

    protected Boolean setRingtone(String... param) {
        return GodActivity.saveRawAsRingtone(this.context, this.sourceId, param[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread, where toasts and dialog calls are allowed.
        showResult(result);
    }

    protected void showResult(Boolean result) {
        super.onPostExecute(result);
        // result is unboxed, so it must not be null. A false result or a null context takes the
        // failure branch.
        if (result && this.context != null) {
            Toast.makeText(this.context, "Ringtone set successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.context, "Failed to set Ringtone", Toast.LENGTH_SHORT).show();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
