/*
 * Returned by MusicService.onBind so that bound clients can reach the service instance directly.
 */
package god;

import android.os.Binder;

public class MusicBinder extends Binder {
    final MusicService service;

    public MusicBinder(MusicService service) {
        this.service = service;
    }

    public MusicService getService() {
        return service;
    }
}
