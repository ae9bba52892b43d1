/*
 * Forwards media controller events to MediaNotificationManager. Each change is written into the
 * owner's metadata or playbackState field, the notification is rebuilt, and a non-null result is
 * re-posted under NOTIFICATION_ID, replacing the one shown. A destroyed session makes the owner
 * fetch the service's current token.
 */
package notification;

import android.app.Notification;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaControllerCompat;

import god.utils.Logger;

class SessionCallback extends MediaControllerCompat.Callback {

    final MediaNotificationManager owner;

    SessionCallback(MediaNotificationManager owner){
        this.owner = owner;
    }

    @Override
    public void onSessionDestroyed() {
        super.onSessionDestroyed();
        Logger.debug(MediaNotificationManager.logTag, "Session was destroyed, resetting to the new session token");
        try {
            // A RemoteException is only logged; no retry follows.
            owner.updateSessionToken();
        } catch (RemoteException e) {
            Logger.error(MediaNotificationManager.logTag, e, "could not connect media controller");
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        owner.metadata = metadata;
        Logger.debug(MediaNotificationManager.logTag, "Received new metadata ", metadata);
        Notification notification = owner.buildNotification();
        if (notification != null) {
            // notify updates the shown notification without touching foreground state, which
            // startNotification and stopNotification manage.
            owner.notificationManager.notify(MediaNotificationManager.NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        owner.playbackState = state;
        Logger.debug(MediaNotificationManager.logTag, "Received new playback state", state);
        // Stopped and none end the notification; paused and other states keep it, and it becomes
        // dismissible because setOngoing is false when not playing.
        if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                state.getState() == PlaybackStateCompat.STATE_NONE) {
            owner.stopNotification();
        } else {
            Notification notification = owner.buildNotification();
            if (notification != null) {
                owner.notificationManager.notify(MediaNotificationManager.NOTIFICATION_ID, notification);
            }
        }
    }
}
