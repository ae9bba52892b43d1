package god;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import god.utils.Logger;

class GodMediaCallback extends MediaControllerCompat.Callback {
    final GodActivity activity;
    GodMediaCallback(GodActivity god) {
        this.activity = god;
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        if (metadata != null) {
            this.activity.titleText.setText(metadata.getDescription().getTitle());
            if (this.activity.subtitles != null) {
                // subtitleText is only ever made visible here, never hidden, and only when
                // subtitleVisible is set.
                if (this.activity.subtitleVisible) {
                    this.activity.subtitleText.setVisibility(View.VISIBLE);
                }
                // The track number carries the service's trackIndex and indexes subtitles, so
                // both lists must have the same length.
                this.activity.subtitleText.setText(this.activity.subtitles[(int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)]);
            }
            // Kept in the activity even when subtitles is null, so trackPosition stays current.
            this.activity.trackPosition = metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER);
            Logger.log("GodActivity", "mediaControllerCallback " + metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        if (state != null) {
            this.activity.onPlayStateChanged(state.getState());
            Logger.log("GodActivity", "mediaControllerCallback.onPlaybackStateChanged: hiding controls because state is ", state.getState());
        }
    }

}
