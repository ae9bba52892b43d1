package player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import god.MusicService;

/**
 * Base activity
 */
public abstract class BaseMusicActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Refernce of main service class
     */
    MusicService musicService;

    /**
     * state of connection status bg service
     */
    boolean bound = false;
    /**
     * Kept so that showToast can cancel the previous toast instead of queueing a new one behind
     * it.
     */
    private Toast toast;

    /**
     * connection sevice
     */
    private ServiceConnection connection = new MusicConnection(this);


    private final BroadcastReceiver receiver = new UpdateReceiver(this);

    /**
     * bound is set when the bind is made, so a bind whose connection has not arrived yet is
     * undone too.
     */
    private void unbindMusicService() {
        if (bound) {
            unbindService(connection);
            bound = false;
            onServiceUnbound();
        }
    }

    /**
     * bind main service class to current class
     */
    private void bindMusicService() {
        Intent intent = new Intent(this, MusicService.class);
        // The service is started as well as bound, so it keeps running after onStop unbinds.
        startService(intent);
        bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Registe broadcast to receive any update from other classes
     */
    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("NOTIFY_UPDATE_COUNT");
        filter.addAction("UPDATE_VP");
        // These action names must match the ones checked in UpdateReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void unregisterUpdateReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Service class send the media session keys on service connection
     *
     * @param token mediasession keys
     */
    public abstract void onSessionTokenReady(MediaSessionCompat.Token token);

    public void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void savePreference(String key, int value) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 both when the key is missing and when reading fails, so -1 cannot be stored as a
     * real value.
     */
    public int getPreference(String key) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            return preferences.getInt(key, -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Override to receive viewpager updates broadcast by the service
     *
     * @param position viwpager item position
     */
    protected abstract void onViewPagerUpdated(int position);

    /**
     * Override to receive repeat count updates broadcast by the service
     *
     * @param count repeat count
     */
    protected abstract void onRepeatCountChanged(int count);

    /**
     * Service is bound with current  class
     */
    protected abstract void onServiceReady();

    /**
     * Fire on disconnection of service
     */
    protected abstract void onServiceUnbound();


    @Override
    protected void onPause() {
        super.onPause();
        // Update broadcasts are received only while the activity is resumed. Broadcasts sent while
        // it is paused are lost.
        unregisterUpdateReceiver();
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerUpdateReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binds for the visible lifetime (onStart to onStop); receiver registration in onResume
        // and onPause is nested inside this.
        bindMusicService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindMusicService();
    }

    public MusicService getMusicService() {
        return musicService;
    }

    /**
     * The bound service's session token, null before the service is bound.
     */
    public MediaSessionCompat.Token getSessionToken() {
        return musicService != null ? musicService.getMediaSessionToken() : null;
    }
}
