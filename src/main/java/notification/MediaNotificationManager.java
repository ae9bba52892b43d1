/*
 * Keeps a media-style notification for MusicService in step with the service's media session. A
 * MediaControllerCompat built from the session token supplies metadata and playback state;
 * buildNotification turns them into a notification with previous, play/pause and next actions, and
 * startNotification posts it by moving the service to the foreground. The object also receives the
 * broadcasts those buttons send and forwards each one to the transport controls, while
 * SessionCallback writes fresh metadata and state into the package-visible fields and re-posts.
 * The started flag records whether the callback and the receiver are registered.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.pricefull.www.omchantsmeditationhd.R;

import god.GodActivity;
import god.MusicService;
import god.utils.Logger;
import god.utils.ThemeUtils;

public class MediaNotificationManager extends BroadcastReceiver {

    static final String logTag = Logger.makeLogTag(MediaNotificationManager.class);

    /**
     * A single id is used for every post, so notify and startForeground replace the same
     * notification instead of adding new ones.
     */
    static final int NOTIFICATION_ID = 11;

    final NotificationManagerCompat notificationManager;

    private final MusicService service;

    private MediaSessionCompat.Token sessionToken;
    private MediaControllerCompat controller;
    private MediaControllerCompat.TransportControls transportControls;

    /**
     * True from a successful enterForeground until stopNotification; it limits callback and
     * receiver registration to once each and lets updatePlaybackState add timing info.
     */
    private boolean started = false;

    private final PendingIntent pauseIntent;
    private final PendingIntent playIntent;
    private final PendingIntent prevIntent;
    private final PendingIntent nextIntent;


    PlaybackStateCompat playbackState;
    MediaMetadataCompat metadata;
    private Notification notification;
    private int notificationColor;
    private final MediaControllerCompat.Callback callback = new SessionCallback(this);

    public MediaNotificationManager(MusicService service) throws RemoteException {
        this.service = service;

        updateSessionToken();

        try {
            // Try to retrieve the color for the notification color
            notificationColor = ThemeUtils.getThemeColor(this.service, android.R.attr.colorPrimary, Color.DKGRAY);
        } catch (Exception e) {
            notificationColor = Color.DKGRAY;
        }

        notificationManager = NotificationManagerCompat.from(service);

        String pkg = this.service.getPackageName();

        // Create intents to be triggered from the notification.
        pauseIntent = PendingIntent.getBroadcast(this.service, 12,
                new Intent("com.pricefull.www.omchantsmeditationhd.pause").setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // The four broadcasts share request code 12 but differ in action, so they remain separate
        // PendingIntents; FLAG_CANCEL_CURRENT replaces any earlier one, and setPackage keeps
        // delivery inside this app.
        playIntent = PendingIntent.getBroadcast(this.service, 12,
                new Intent("com.pricefull.www.omchantsmeditationhd.play").setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        prevIntent = PendingIntent.getBroadcast(this.service, 12,
                new Intent("com.pricefull.www.omchantsmeditationhd.prev").setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        nextIntent = PendingIntent.getBroadcast(this.service, 12,
                new Intent("com.pricefull.www.omchantsmeditationhd.next").setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);


        // started is still false here, so no callback or receiver is registered yet; that waits
        // for enterForeground.
        Logger.debug(logTag, " cancelAll notification");
        // Cancel any notifications that are still showing.
        notificationManager.cancelAll();

    }

    /**
     * Target of the cancel button: it sends MusicService an ACTION_CMD intent with CMD_NAME set to
     * CMD_STOP; FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds and refreshes its
     * extras.
     */
    private PendingIntent createStopIntent(MusicService service) {
        Intent stopIntent = new Intent(service, MusicService.class);
        stopIntent.setAction("com.pricefull.www.omchantsmeditationhd.ACTION_CMD");
        stopIntent.putExtra("CMD_NAME", "CMD_STOP");
        return PendingIntent.getService(service, 0, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Update the state based on a change on the session token. Called from the constructor
     * and when the media session was destroyed.
     */
    final void updateSessionToken() throws RemoteException {
        Logger.debug(logTag, "updateSessionToken ");
        MediaSessionCompat.Token freshToken = service.getMediaSessionToken();

        // The controller is rebuilt only when the token actually changes: from null to non-null,
        // or from a non-null token to a different one or to null; a token that stays null does
        // nothing. The old callback is unregistered first, so events from a dead session stop
        // arriving.
        if ((sessionToken == null && freshToken != null) || (sessionToken != null && !sessionToken.equals(freshToken))) {

            if (controller != null) {
                controller.unregisterCallback(callback);
            }

            sessionToken = freshToken;

            if (sessionToken != null) {
                controller = new MediaControllerCompat(service, sessionToken);
                transportControls = controller.getTransportControls();

                // Before the first start, the callback is left for enterForeground to register;
                // once started, it must be moved to the new controller here.
                if (started) {
                    controller.registerCallback(callback);
                }
            }
        }
    }

    private PendingIntent createContentIntent()
    {
        Intent openUI = new Intent(service, GodActivity.class);
        // Tapping the notification brings up GodActivity as a launcher start; SINGLE_TOP reuses
        // the activity if it is already on top instead of stacking a new one.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setAction(Intent.ACTION_MAIN);
        openUI.addCategory(Intent.CATEGORY_LAUNCHER);
        return PendingIntent.getActivity(service, 12, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }


    private void updatePlayPauseAction(NotificationCompat.Builder builder) {
        // Reads playbackState without a null check, so callers must check it first, as
        // buildNotification does.
        Logger.debug(logTag, "updatePlayPauseAction "+playbackState.getState());
        String label;

        int icon;
        PendingIntent intent;
        // Buffering counts as playing, so the button offers pause; every other state, including
        // paused and error, offers play.
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING
                || playbackState.getState() == PlaybackStateCompat.STATE_BUFFERING) {
            label = service.getString(R.string.label_pause);
            icon = R.drawable.ic_action_pause;
            intent = pauseIntent;
        } else {
            label = service.getString(R.string.label_play);
            icon = R.drawable.ic_action_play;
            intent = playIntent;
        }
        // This action is added second, after previous, so it sits at index 1, the index the
        // compact view shows.
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void updatePlaybackState(NotificationCompat.Builder builder) {
        Logger.debug(logTag, "updateNotificationPlaybackState. mPlaybackState=" + playbackState);
        // On the first startNotification, started is still false, so that build takes the else
        // branch before enterForeground posts the result.
        if (playbackState != null && started) {

            if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING &&
                    playbackState.getPosition() >= 0) {
                Logger.debug( logTag, "updateNotificationPlaybackState. updating playback position to ",
                        (System.currentTimeMillis() - playbackState.getPosition())/1000, " seconds");

                    // The chronometer counts from the moment the track would have started: with a
                    // position of 30000 ms, when is set 30 s before now, so the clock shows 0:30
                    // and keeps running.
                    builder
                            .setWhen( System.currentTimeMillis() - playbackState.getPosition())
                            .setShowWhen( true)
                            .setUsesChronometer( true);

            } else {
                Logger.debug(logTag, "updateNotificationPlaybackState. hiding playback position");
                builder
                        .setWhen(0L)
                        .setShowWhen(false)
                        .setUsesChronometer(false);
            }

            // Make sure that the notification can be dismissed by the user when we are not playing:
            builder.setOngoing(playbackState.getState() == PlaybackStateCompat.STATE_PLAYING);
        }
        else {
            Logger.debug( logTag, "updateNotificationPlaybackState. cancelling notification!");

            // Drops foreground state and removes the notification posted with it;
            // buildNotification still returns a notification afterwards.
            service.stopForeground(true);

        }
    }

    /**
     * Build the notification from the current metadata and playback state.
     * Returns null when either of them is missing.
     */
    final Notification buildNotification() {
        Logger.debug(logTag, "updateNotificationMetadata. mMetadata=" + metadata);
        // The null goes back to the caller: SessionCallback then skips notify, and enterForeground
        // skips the foreground switch.
        if (metadata == null || playbackState == null) {
            return null;
        }

            // Action order matters: previous, play/pause and next take indices 0, 1 and 2 for
            // setShowActionsInCompactView.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service);

            builder.addAction(R.drawable.ic_action_previous,
                    service.getString(R.string.label_previous), prevIntent);

            updatePlayPauseAction(builder);

            builder.addAction(R.drawable.ic_action_next,
                    service.getString(R.string.label_next), nextIntent);

            // Fall back to the launcher icon when the description has no bitmap.
            Bitmap albumArt = null;

        MediaDescriptionCompat description = metadata.getDescription();
                if(description.getIconBitmap() != null){
                    albumArt = description.getIconBitmap();

                }

                if(albumArt == null){
                   albumArt = BitmapFactory.decodeResource(service.getResources(),R.mipmap.ic_launcher);
                }

                // MediaStyle links the notification to the session token, and its cancel button
                // fires the stop intent from createStopIntent.
                builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                                .setShowActionsInCompactView(new int[]{1})
                                .setMediaSession(sessionToken)
                                .setShowCancelButton(true)
                                .setCancelButtonIntent(createStopIntent(service))
                )
                        .setColor(notificationColor)
                        .setSmallIcon(R.drawable.ic_notification_icon)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setUsesChronometer(true)
                        .setContentIntent(createContentIntent())
                        .setContentTitle(description.getTitle())
                        .setContentText(description.getSubtitle())
                        .setLargeIcon(albumArt);

            // Applied last, so its when and chronometer values override the
            // setUsesChronometer(true) set above.
            updatePlaybackState(builder);


        return builder.build();
    }

     /**
     * Call when the notification should be shown
     * <p>
     * The notification is built from the controller's current metadata and
     * playback state; then the service is moved to the foreground.
     * </p>
     */
    public void startNotification() {
        Logger.debug(logTag, "startNotification "+started);
        // Built afresh on every call, so a repeated start never re-posts an older notification.
        metadata = controller.getMetadata();
        playbackState = controller.getPlaybackState();
        // buildNotification returns null when metadata or state is missing; enterForeground then
        // does nothing and started stays false.
        notification = buildNotification();
        enterForeground();
    }

    /**
     * Call when the notification should be hidden
     * <p>
     * This method unregisters the callback and the receiver, cancels the
     * notification and stops the service's foreground state.
     * </p>
     */
    public void stopNotification() {
        Logger.debug(logTag, "stopNotification "+started);
        // Does nothing unless started, so a second call, or a call before any start, has no
        // effect.
        if (started) {
            started = false;
            // The callback is unregistered before the notification is cancelled, so a later
            // metadata or state event cannot re-post it through this callback.
            controller.unregisterCallback(callback);
            try {
                notificationManager.cancel(NOTIFICATION_ID);
                service.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
            service.stopForeground(true);
        }
    }

    private void enterForeground() {
        if (notification != null) {
            // Registered once while started: a second registration would deliver each action and
            // state change twice.
            if (!started) controller.registerCallback(callback);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pricefull.www.omchantsmeditationhd.next");
            filter.addAction("com.pricefull.www.omchantsmeditationhd.pause");
            filter.addAction("com.pricefull.www.omchantsmeditationhd.play");
            filter.addAction("com.pricefull.www.omchantsmeditationhd.prev");


                // The receiver is registered on first entry only; on later calls startForeground
                // just replaces the shown notification under the same id.
                if (!started) service.registerReceiver(this, filter);


            service.startForeground(NOTIFICATION_ID, notification);
            // Set only after the first registration, so repeated startNotification calls reuse the
            // existing callback and receiver.
            started = true;
        }
    }

    /**
     * Receive a broadcasted intent from the notification
     *
     * @param intent the intent used to send the broadcast
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Logger.debug(logTag, "Received intent with action " + action);
        // Each notification button arrives here as its action string and is mapped to the matching
        // transport control; transportControls comes from the current controller set in
        // updateSessionToken.
        switch (action) {
            case "com.pricefull.www.omchantsmeditationhd.pause":
                transportControls.pause();
                break;
            case "com.pricefull.www.omchantsmeditationhd.play":
                transportControls.play();
                break;
            case "com.pricefull.www.omchantsmeditationhd.next":
                transportControls.skipToNext();
                break;
            case "com.pricefull.www.omchantsmeditationhd.prev":
                transportControls.skipToPrevious();
                break;
            default:
                Logger.warn(logTag, "Unknown intent ignored. Action=", action);
        }
    }

}
