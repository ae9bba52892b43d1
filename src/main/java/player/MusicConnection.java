/*
 * Links the bind made by BaseMusicActivity to its fields. On connect it takes the service from the
 * local binder, stores it and marks the activity bound. It then calls the activity's session-token
 * hook before its ready hook.
 */
package player;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import god.MusicBinder;
import god.utils.Logger;

class MusicConnection implements ServiceConnection {

    final BaseMusicActivity activity;

    MusicConnection(BaseMusicActivity baseMusicActivity) {
        this.activity = baseMusicActivity;
    }

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
        MusicBinder binder = (MusicBinder) service;
        activity.musicService = binder.getService();
        activity.bound = true;
        Logger.log("BaseActivity", "Service connected");
        activity.onSessionTokenReady(activity.musicService.getMediaSessionToken());
        activity.onServiceReady();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; musicService keeps its last reference.
        activity.bound = false;
    }
}
