package wallpaper;

import android.content.DialogInterface;

/**
 * Despite the field name, position holds the drawable resource id chosen in the dialog.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final WallpaperPagerAdapter adapter;
    final int position;

    ConfirmClickListener(WallpaperPagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.setWallpaper(position);
    }
}
