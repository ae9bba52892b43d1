package god.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import god.utils.Logger;

/**
 * Handles ACTION_AUDIO_BECOMING_NOISY, sent when audio output is about to switch to the speaker.
 * Playback is paused when the main track or the background music is playing.
 */
class HeadphoneReceiver extends BroadcastReceiver {
    final LocalPlayer owner;

    HeadphoneReceiver(LocalPlayer localPlayer) {
        owner = localPlayer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            Logger.debug("LocalPlayer", "Headphones disconnected.");
            if (owner.isPlaying() || owner.backgroundMusic.isPlaying()) {
                owner.pause();

                if (owner.backgroundMusic != null)
                    owner.backgroundMusic.pause();
            }
        }
    }
}
