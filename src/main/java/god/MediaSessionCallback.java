package god;

import android.os.Bundle;
import android.support.v4.media.session.ac;

final class MediaSessionCallback extends ac {
    final MusicService service;
    MediaSessionCallback(MusicService service) {
        this.service = service;
    }

    @Override
    public void a(long pos) {
        super.a(pos);
        // The position is passed on as a track index.
        MusicService.seekFromSession(service, pos);
    }

    @Override
    public void b() {
        super.b();
        // Both b and c route to playCurrent, which pauses when playing and starts otherwise.
        service.playCurrent();
    }

    @Override
    public void c() {
        super.c();
        service.playCurrent();
    }

    @Override
    public void d() {
        super.d();
        service.skipToNext();
    }

    @Override
    public void e() {
        super.e();
        service.skipToPrevious();
    }

    @Override
    public void e(String action, Bundle bundle) {
        super.e(action, bundle);
        if (action.equals("BG_MEDIA_PLAY")) {
            // A missing key gives 0. The index must be within ringIds, whose first entry is 0.
            int index = bundle.getInt("KEY_BG_POSITION");
            service.setPlaybackStream(TrackResources.ringIds[index]);
        }
    }

    @Override
    public void h() {
        super.h();
        service.stopPlayback(true);
    }
}
