/*
 * Stops and releases the dialog's preview player when its track finishes, which also restores the
 * play icon.
 */
package alarm;

import android.media.MediaPlayer;

class TrackCompletionListener implements MediaPlayer.OnCompletionListener {

    final AlarmDialog owner;

    TrackCompletionListener(AlarmDialog owner){
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.stopPlayback();

    }
}
