/*
 * Sets a drawable resource as the device wallpaper off the main thread. onPreExecute, on the UI
 * thread, gets the WallpaperManager and shows a non-cancelable progress dialog. doInBackground
 * applies the resource id passed to execute. onPostExecute shows a success or failure toast and
 * closes the dialog.
 */
package wallpaper;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

import god.utils.ToastUtil;

class SetWallpaperTask extends AsyncTask<Integer, String, String> {
    WallpaperManager wallpaperManager;
    ProgressDialog progressDialog;
    private final Context context;

    public SetWallpaperTask(Context context) {
        super();
        this.context = context;
    }

    /**
     * Returns "success" when setResource completes and null after an IOException; only params[0]
     * is used.
     */
    protected String applyResource(Integer... params) {
        String result = null;
        try {
            wallpaperManager.setResource(params[0]);
            result = "success";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void showResult(String result) {
        super.onPostExecute(result);
        if (context != null) {
            // Any other result, null included, is reported as a failure.
            if (result != null && result.trim().equalsIgnoreCase("success")) {
                ToastUtil.showToast(context, "Wallpaper changed successfully", Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast(context, "Fail to set wallpaper", Toast.LENGTH_SHORT);
            }
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    @Override
    protected String doInBackground(Integer... params) {
        return applyResource(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Must be set here, before doInBackground reads it on the worker thread.
        wallpaperManager = WallpaperManager.getInstance(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
