/*
 * When the chained player takes over, the finished player is released, the chained one becomes
 * current, and the other resource of the pair is queued. Playback thus runs resId, alternateResId,
 * resId and so on, with each swap counted as one completion.
 */
package god.audio;

import android.media.MediaPlayer;

class LocalSwapListener implements MediaPlayer.OnCompletionListener {
    final LocalPlayer owner;

    LocalSwapListener(LocalPlayer localPlayer) {
        owner = localPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.currentPlayer.release();
        owner.currentPlayer = owner.nextPlayer;
        if (owner.queuedResId == owner.resId)
            owner.queueNext(owner.alternateResId);
        else
            owner.queueNext(owner.resId);
        owner.countCompletion();
    }
}
