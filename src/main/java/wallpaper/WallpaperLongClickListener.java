/*
 * Long-press handler for one wallpaper page; it opens the confirmation dialog for that page's
 * drawable id, or 0 when the entry has none.
 */
package wallpaper;

import android.view.View;

class WallpaperLongClickListener implements View.OnLongClickListener {
        final WallpaperPagerAdapter adapter;
        final int position;

WallpaperLongClickListener(WallpaperPagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
        }

@Override
public boolean onLongClick(View view) {
        adapter.showWallpaperDialog(adapter.wallpapers.getResourceId(position, 0));
        return false;
        }
}
