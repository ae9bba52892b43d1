/*
 * Shows message at once as a toast for the given duration, such as Toast.LENGTH_SHORT.
 */
package god.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
