/*
 * Handler for the wallpaper dialog's No button; it does nothing beyond the dismissal AlertDialog
 * performs for any button.
 */
package wallpaper;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
        final WallpaperPagerAdapter adapter;

CancelClickListener(WallpaperPagerAdapter adapter) {
        this.adapter = adapter;
        }

@Override
public void onClick(DialogInterface dialog, int which) {
        }
}
