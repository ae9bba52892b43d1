package wallpaper;

import android.content.DialogInterface;

/**
 * resId is the drawable resource id chosen in the dialog.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final WallpaperPagerAdapter adapter;
    final int resId;

    ConfirmClickListener(WallpaperPagerAdapter adapter, int resId) {
        this.adapter = adapter;
        this.resId = resId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.setWallpaper(resId);
    }
}
