/*
 * Runs when the alarm bell finishes: it frees the player, stops the music service and completes
 * the wakeful intent that started the bell.
 */
package god;

import android.content.Intent;
import android.media.MediaPlayer;

import god.service.AlarmReceiver;

class AlarmCompletionListener implements MediaPlayer.OnCompletionListener {
    final MusicService service;
    final Intent intent;
    AlarmCompletionListener(MusicService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
        service.stopSelf();
        AlarmReceiver.completeWakefulIntent(this.intent);
    }
}
