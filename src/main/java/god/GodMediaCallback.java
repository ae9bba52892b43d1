package god;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import god.utils.Logger;

class GodMediaCallback extends android.support.v4.media.session.i {
    final GodActivity activity;
    GodMediaCallback(GodActivity god) {
        this.activity = god;
    }

    @Override
    public void a(MediaMetadataCompat metadata) {
        if (metadata != null) {
            this.activity.titleText.setText(metadata.a().a());
            if (this.activity.trackNames != null) {
                // trackText is only ever made visible here, never hidden, and only when
                // showTrackName is set.
                if (this.activity.showTrackName) {
                    this.activity.trackText.setVisibility(View.VISIBLE);
                }
                // The track number carries the service's trackIndex and indexes trackNames, so
                // both lists must have the same length.
                this.activity.trackText.setText(this.activity.trackNames[(int) metadata.d(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)]);
            }
            // Kept in the activity even when trackNames is null, so trackNumber stays current.
            this.activity.trackNumber = metadata.d(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER);
            Logger.log("GodActivity", "mediaControllerCallback " + metadata.d(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));
        }
    }

    @Override
    public void a(PlaybackStateCompat state) {
        if (state != null) {
            this.activity.updatePlayState(state.a());
            Logger.log("GodActivity", "mediaControllerCallback.onPlaybackStateChanged: hiding controls because state is ", Integer.valueOf(state.a()));
        }
    }

}
