package god;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

final class MediaSessionCallback extends MediaSessionCompat.Callback {
    final MusicService service;
    MediaSessionCallback(MusicService service) {
        this.service = service;
    }

    @Override
    public void onSeekTo(long pos) {
        super.onSeekTo(pos);
        // The position is passed on as a track index.
        MusicService.seekFromSession(service, pos);
    }

    @Override
    public void onPlay() {
        super.onPlay();
        // Both onPlay and onPause route to playCurrent, which pauses when playing and starts otherwise.
        service.playCurrent();
    }

    @Override
    public void onPause() {
        super.onPause();
        service.playCurrent();
    }

    @Override
    public void onSkipToNext() {
        super.onSkipToNext();
        service.skipToNext();
    }

    @Override
    public void onSkipToPrevious() {
        super.onSkipToPrevious();
        service.skipToPrevious();
    }

    @Override
    public void onCustomAction(String action, Bundle bundle) {
        super.onCustomAction(action, bundle);
        if (action.equals("BG_MEDIA_PLAY")) {
            // A missing key gives 0. The index must be within backgroundTrackIds, whose first
            // entry is 0.
            int index = bundle.getInt("KEY_BG_POSITION");
            service.setBackgroundTrack(TrackResources.backgroundTrackIds[index]);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        service.stopPlayback(true);
    }
}
