/*
 * Publishes the track shortcuts only on API 25 (N_MR1) and later, with titles taken from
 * tracks_arrays and the launcher icon. create is the entry point, and publish holds every call
 * that needs the newer API, so older devices get no shortcuts.
 */
package god.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import com.pricefull.www.omchantsmeditationhd.R;

import java.util.ArrayList;
import java.util.List;

import god.GodActivity;

/**
 * Publishes a launcher shortcut for each track, as many as the launcher takes. Each one opens
 * GodActivity with the play_audio extra set to the track's index.
 */
public class ShortcutHelper {

    public static void create(Context context, MediaSessionCompat.Token token) {
        // ShortcutManager exists only from API 25, so this check keeps publish from running where
        // that class is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            publish(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static void publish(Context context) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        String[] titles = context.getResources().getStringArray(R.array.tracks_arrays);
        // The count is capped by the launcher's per-activity limit: with 8 titles and a limit of
        // 4, only indexes 0 to 3 get shortcuts.
        int count = Math.min(titles.length, manager.getMaxShortcutCountPerActivity());
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Intent intent = new Intent(context, GodActivity.class)
                    .setAction(Intent.ACTION_VIEW)
                    .putExtra("play_audio", String.valueOf(i));
            shortcuts.add(new ShortcutInfo.Builder(context, "track_" + i)
                    .setShortLabel(titles[i])
                    .setIcon(Icon.createWithResource(context, R.mipmap.ic_launcher))
                    .setIntent(intent)
                    .build());
        }
        // setDynamicShortcuts replaces the whole dynamic set, so calling create again gives no
        // duplicates.
        manager.setDynamicShortcuts(shortcuts);
    }
}
