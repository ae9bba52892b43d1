/*
 * Stand-in for the system's wallpaper service. Robolectric's own shadow of WallpaperManager needs
 * a class that SDK 35 lacks, so this one takes its place: it keeps the resource last set as the
 * wallpaper. Registered for every run in robolectric.properties.
 */
package host;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WallpaperManager.class)
public class WallpaperHost {

    public static int resource;

    @Implementation
    protected int setResource(int resourceId, int which) {
        resource = resourceId;
        return 1;
    }

    @Resetter
    public static void reset() {
        resource = 0;
    }
}
