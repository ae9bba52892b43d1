package god;

import android.media.SoundPool;

/**
 * Sets soundsLoaded once any sample finishes loading, whatever its status code.
 */
class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final GodActivity activity;
    SoundLoadListener(GodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        this.activity.soundsLoaded = true;
    }
}
