/*
 * Pages through a TypedArray of drawables, decoding one image per page. Long-pressing a page opens
 * a Yes/No dialog. Yes passes the drawable id to setWallpaper, which starts a SetWallpaperTask on
 * the thread-pool executor. There it runs in parallel with other AsyncTasks instead of queuing on
 * the serial default.
 */
package wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pricefull.www.omchantsmeditationhd.R;

public class WallpaperPagerAdapter extends PagerAdapter {
    /**
     * Package visible so the long-click listener can resolve a page position to its drawable id.
     */
    final TypedArray wallpapers;
    private final Context context;
    private final LayoutInflater inflater;

    public WallpaperPagerAdapter(Context context, TypedArray wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    final void setWallpaper(int resId) {
        new SetWallpaperTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resId);

    }

    @Override
    public int getCount() {
        return wallpapers.length();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.viewpager_item, container, false);
        ImageView imageView = itemView.findViewById(R.id.imageView);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and height, a quarter of the pixels: a 1080x1920 drawable
            // becomes 540x960.
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), wallpapers.getResourceId(position, 0), options);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageView.setOnLongClickListener(new WallpaperLongClickListener(this, position));
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison matches
        // it.
        return view == object;
    }

    public void showWallpaperDialog(int id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage("Set as wallpaper?")
                .setPositiveButton("Yes", new ConfirmClickListener(this,id))
                .setNegativeButton("No", new CancelClickListener(this));
        dialogBuilder.show();
    }
}
