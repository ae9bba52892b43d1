package god;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pricefull.www.omchantsmeditationhd.R;

import wallpaper.WallpaperPagerAdapter;
import player.BaseMusicActivity;
import settings.SettingsDialog;
import settings.SettingsListener;
import alarm.AlarmDialog;
import god.service.SleepTimer;
import god.utils.ConnectivityListener;
import god.utils.ConnectivityReceiver;
import god.utils.Logger;
import god.utils.ShortcutHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Main Activity which handles user interaction with the media playback.
 */
public class GodActivity extends BaseMusicActivity
        implements SettingsListener, ConnectivityListener {

    /**
     * Background image index map array.
     */
    private TypedArray backgroundImages;
    /**
     * Background image view pager.
     */
    private ViewPager viewPager;
    /**
     * Play,pause progress bar.
     */
    private ProgressBar playProgress;
    /**
     * Current count display view.
     */
    TextView countsText;
    /**
     * Subtitle display view.
     */
    TextView subtitleText;
    /**
     * Track title display view.
     */
    TextView titleText;
    /**
     * Settings pop-up dialog.
     */
    SettingsDialog settingsDialog;
    /**
     * Background image page adapter.
     */
    private WallpaperPagerAdapter pagerAdapter;
    /**
     * Play/pause button.
     */
    private ImageButton playButton;

    // Audio Buttons
    private ImageButton conchButton, bellButton;
    /**
     * Track requested through the launch intent, -1 if none.
     */
    private int pendingTrack = -1;

    /**
     * The timer whose tick listener was last attached, kept so that listener can be detached.
     */
    private SleepTimer sleepTimer;
    private AdView adView;
    private AdRequest adRequest;

    // Tracks the current track position.
    long trackPosition = 0;

    // Whether an ad has loaded.
    boolean adLoaded = false;
    /**
     * Indexed by the track number in the session metadata.
     */
    String[] subtitles;

    // Whether the subtitle should be shown.
    boolean subtitleVisible = true;

    // Sound pool and sound effect variables.
    private SoundPool soundPool;
    /**
     * Ids returned by SoundPool.load, usable once loading completes.
     */
    private int bellSoundId, conchSoundId;
    private Vibrator vibrator;
    /**
     * Defaults to false, so playEffect does nothing until it is set.
     */
    boolean soundsLoaded;


    private Animation bellAnimation;
    private Animation conchAnimation;

    /**
     * Connectivity change receiver so that when internet is available load ads with available conditions.
     */
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Ad listener callback.
     */
    private AdListener adListener = new GodAdListener(this);

    /**
     * Open the wiki page in the browser.
     */
    private void openWikiPage() {
        try {
            // The URL is trimmed so stray whitespace in the string resource does not spoil the
            // URI.
            Intent termsIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.wiki_url).trim()));
            startActivity(termsIntent);
        } catch (ActivityNotFoundException ex) {
            showToast("Cant open the browser");
            ex.printStackTrace();
        }
    }


    /**
     * Share the app details to other apps.
     */
    private void shareApp() {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Check out this "
                    + getString(R.string.app_name) + " app! \n"
                    + "http://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share this app"));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            showToast("Unable to share");
        }
    }

    /**
     * Show the rate app dialog.
     */
    private void showRateDialog() {
        // One listener serves both buttons and tells them apart by the which argument.
        DialogInterface.OnClickListener rateDialogListener = new RateDialogListener(this);
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.app_name) + " " + "5.0")
                .setPositiveButton("Rate this app", rateDialogListener)
                .setNegativeButton("OK", rateDialogListener).show();
    }

    /**
     * Open developer page from the play store.
     */
    private void openDeveloperPage() {
        // To open protfolio of developer with our other apps.
        try {
            // The market: scheme needs a store app. Without one, the web page below is tried.
            Intent marketWeb = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:Example+Apps"));
            startActivity(marketWeb);
        } catch (ActivityNotFoundException ex) {
            try {
                Intent webPage = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/developer?id=Example+Apps"));
                startActivity(webPage);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                showToast("Unable to complete the action");
            }
        }
    }

    /**
     * Call to show the counts.
     */
    final void updateCounter() {
        // Set the counts text.
        int count = getMusicService().getPlayCount() + 1;

        // Show the current count+1.
        count = (count == 0) ? 1 : count;

        // Show the current count text.
        String countText = formatCountLabel(count);
        // Shows the play count plus one, so a play count of 0 reads as 1. A play count of -1 would
        // give 0, which is raised to 1. With a limit below 2999 the label reads like "3/108".
        countsText.setText(countText);
    }


    /**
     * Sync the play/pause state, counts, title and subtitle with the media session.
     */
    private void refreshPlaybackUi() {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        MediaMetadataCompat metadata = mediaController.getMetadata();
        // Nothing is updated until the session has metadata.
        if (metadata != null) {
            // Attach the timer update listener.
            attachTimerListener();
            // To show the playback counts and playback time.
            if (getPreference("key_timer") != -1) {
                // if timer based then show the remaining time.
                if (getMusicService().getTimer() != null) {
                    String timeLeft = formatTime(getMusicService().getTimer().getRemainingMillis());
                    if (timeLeft != null) {
                        countsText.setText(timeLeft);
                    } else {
                        countsText.setText("");
                    }
                }
            } else if (getPreference("key_count") != -1) {
                // Count based.
                if (getMusicService() != null) {
                    showCount(getMusicService().getPlayCount());
                }
            } else {
                // if none then..
                showCount(getMusicService().getPlayCount());
            }

            // Update the play button for the current playback state.
            PlaybackStateCompat state = mediaController.getPlaybackState();
            if (state != null) {
                onPlayStateChanged(state.getState());
            }

            // Update the label for current track.
            titleText.setText(metadata.getDescription().getTitle());

            if (subtitles != null) {
                // Visibility is only ever turned on here, never off, so a subtitle hidden through
                // the menu stays hidden across refreshes.
                if (subtitleVisible) {
                    subtitleText.setVisibility(View.VISIBLE);
                }
                // The track number from the session metadata indexes the subtitles array. The
                // array needs an entry for every track number the session reports, or this throws
                // ArrayIndexOutOfBoundsException.
                subtitleText.setText(subtitles[(int)
                        metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)]);
            }
        }
    }

    /**
     * Attach the ticker information in the current timer, so that on updates we get calls
     * which helps to update the timer and counter.
     */
    private void attachTimerListener() {
        // The timer is cached so stopPlayback and onPause can detach its listener later.
        sleepTimer = getMusicService().getTimer();
        if (sleepTimer != null) {
            Logger.info("GodActivity", "timer Getting ", sleepTimer);
            sleepTimer.setTickListener(new GodTimerListener(this));
        }
    }


    /**
     * Confirom the user whether to set the selected track as the ringtone or not.
     */
    private void showSetRingtoneDialog() {
        // One listener serves both buttons and tells them apart by the which argument.
        DialogInterface.OnClickListener ringtoneConfirmListener = new RingtoneDialogListener(this);
        new AlertDialog.Builder(this)
                .setMessage("Set the current track as your ringtone?")
                .setPositiveButton("Yes", ringtoneConfirmListener)
                .setNegativeButton("No", ringtoneConfirmListener).show();
    }


    /**
     * Confirm the current settings state, if we have the permission to modify settings,
     * If already given then check for the external storage write permission.
     * Else explain to the user why MANAGE_WRITE_SETTINGS is needed.
     *
     * @return true if we have permission else false.
     */
    final boolean checkWriteSettings() {
        // Return a boolean stating that whether this app is allowed to write ( modify or change )
        // system settings.
        boolean canWriteSettings = true;
        // Settings.System.canWrite exists only from API 23. Earlier versions report true and skip
        // the storage check here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
            Logger.debug("MainActivity ", "Can Write Settings: " + canWriteSettings);
            // When settings are writable this goes on to the storage check, which may start the
            // ringtone task at once. A true result can therefore mean the task is already running.
            if (canWriteSettings) {
                // Requesting the actual permission to save the data.
                checkStoragePermission();
            } else {
                // Explain why the system settings permission is needed.
                showInfoDialog("You need to allow " + getResources().
                        getString(R.string.app_name) +
                        " app to modify system settings, in-order to change ringtone or alarm.");
            }
            return canWriteSettings;
        } else {
            return canWriteSettings;
        }
    }

    /**
     * Call to make user to go to settings page for modifying the settings.
     */
    @TargetApi(Build.VERSION_CODES.M)
    final void requestWriteSettings() {
        // The package: URI opens this app's own write-settings page. The action exists only from
        // API 23, so callers check the version first.
        Intent requestWriteSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        requestWriteSettings.setData(Uri.parse("package:" + getPackageName()));
        startActivity(requestWriteSettings);
    }

    /**
     * Check whether the storage permission is allowed or not.
     * If not ask user to provide it.
     */
    private void checkStoragePermission() {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // There are three outcomes. If the permission is granted, the task runs now. If a
        // rationale is due, an explanation dialog is shown and nothing else happens. Otherwise the
        // system prompt opens with code 99, and its answer arrives in onRequestPermissionsResult.
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // Write an explanation on why the permission is required.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showAlertDialog("You need to grant access to read and write external storage inorder to set the selected track as your ringtone or alarm.", true);
                return;
            } else {
                // Must match the case label in onRequestPermissionsResult.
                int REQUEST_CODE = 99;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
            }
            return;
        } else {
            setTrackAsRingtone();
        }
    }


    /**
     * Set the selected track as a ringtone or alarm tone.
     * - Starts an asynchronous task for setting ringtone.
     */
    final void setTrackAsRingtone() {
        // trackPosition is narrowed to int and must be a valid index into TrackResources.trackIds.
        new SetRingtoneTask(this, TrackResources.trackIds[(int) trackPosition])
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{getString(R.string.app_name)});
    }


    /**
     * Helper method to format the time.
     *
     * @param timeInMillis time in millis seconds.
     * @return time in hh:mm:ss
     */
    String formatTime(long timeInMillis) {
        // Milliseconds are truncated to whole seconds. For example, 90500 ms gives "01:30", and an
        // hour or more shows as "1:00:00".
        return DateUtils.formatElapsedTime(timeInMillis / 1000L);
    }

    /**
     * Select a page of view pager.
     *
     * @param position page to select.
     * @param smooth   animate the transition.
     */
    private void selectPage(int position, boolean smooth) {
        viewPager.setCurrentItem(position, smooth);
    }

    /**
     * Helper method to toggle animation.
     *
     * @param item MenuItem to set the title dynamically based on current state.
     */
    private void toggleAnimation(MenuItem item) {
        if (getMusicService().getAnimationScheduler() != null) {
            if (getMusicService().getAnimationScheduler().isScheduled()) {
                // Don't show animation.
                getMusicService().getAnimationScheduler().cancel();
                showToast("Animation Stopped");
                item.setTitle("Start Animation");
            } else {
                // Show the animation.
                getMusicService().getAnimationScheduler().schedule();
                showToast("Animation started");
                item.setTitle("Stop Animation");
            }
        }
    }

    /**
     * Show the dialog to get the counts manually form user.
     *
     * @param title pop-up title.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showCountInputDialog(String title, final String prefKey, final int position) {
        // A one-element array lets the OK and cancel listeners share the same mutable flag.
        final boolean[] allowDialogClosing = new boolean[1];
        allowDialogClosing[0] = true;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(title);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Number input with a three-digit filter allows 0 to 999 and no sign. Empty input and 0
        // still reach NumberInputListener.
        InputFilter filter = new InputFilter.LengthFilter(3);
        input.setFilters(new InputFilter[]{filter});
        alert.setView(input);
        alert.setPositiveButton("Ok",
                new NumberInputListener(this,
                        input, prefKey, position, allowDialogClosing));

        alert.setOnCancelListener(new KeepOpenCancelListener(this, allowDialogClosing));
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }


    /**
     * Show a dialog with an OK button handled by {@link StoragePermissionListener}.
     *
     * @param message   message to display.
     * @param rationale whether the OK button goes on to request the permission.
     */
    private void showAlertDialog(String message, final boolean rationale) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message);
        alert.setCancelable(true);
        alert.setPositiveButton("OK", new StoragePermissionListener(this, rationale));
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Set the visibility of progress bar.
     *
     * @param visible boolean to set true/false of progress bar.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            playProgress.setVisibility(View.VISIBLE);
        } else {
            playProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Copy a raw resource into the public ringtones folder and set it as the default ringtone.
     *
     * @param context  Context
     * @param sourceId source raw resource id.
     * @param saveTo   file name to save the ringtone as.
     * @return true if the ringtone was written, else false.
     */
    static boolean saveRawAsRingtone(Context context, int sourceId, String saveTo) {
        boolean result = false;
        // Returns false without writing anything when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // Getting the ringtones folder.
            // Which needs a permission which is specified in the manifest file
            // i.e android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            @SuppressWarnings("deprecation")
            File path = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
            //noinspection ResultOfMethodCallIgnored
            path.mkdirs();
            // An existing file of the same name is overwritten.
            File file = new File(path, saveTo);

            // Getting the raw resource. i.e id of the file to copy.
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = context.getResources().openRawResource(sourceId);
                out = new FileOutputStream(file);

                byte[] buff = new byte[1024];
                int read;
                // read returns -1 at end of stream, so the loop copies until nothing is left.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
                String absPath = file.getAbsolutePath();

                // Set the content values.
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, absPath);
                values.put(MediaStore.MediaColumns.TITLE, saveTo);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                // Set before the MediaStore work, so any exception after this point still resets
                // it to false in the catch.
                result = true;
                // Any existing MediaStore row for the same path is removed first, so the insert
                // below does not add a duplicate.
                Uri deleteUri = MediaStore.Audio.Media.getContentUriForPath(absPath);
                context.getContentResolver().delete(deleteUri,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{absPath});
                Uri uri = context.getContentResolver().insert(deleteUri, values);
                MediaScannerConnection.scanFile(context, new String[]{uri != null ? uri.toString() : null},
                        new String[]{"audio/mpeg"}, null);
                RingtoneManager.setActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_RINGTONE, uri);
            } catch (Exception e) {
                // Catches I/O failures as well as security exceptions from the content resolver
                // and the ringtone setting.
                Log.e("Ringtone", "Error writing " + saveTo, e);
                result = false;
            } finally {
                // Closing the open handler and stream objects if not null.
                try {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Displays the counts in the counts text view.
     *
     * @param countsArg count string to display.
     */
    private void setCountsText(String countsArg) {
        // -1 marks an unset limit. Replacing it with 2999 keeps formatCountLabel from printing a
        // "/limit" suffix.
        if (getMusicService().getRepeatCount() == -1) {
            getMusicService().setRepeatCount(2999);
        }
        countsText.setText(countsArg);
    }


    /**
     * Update the playbutton to the play or pause state based on boolean value.
     *
     * @param state true for pause and false for play button state.
     */
    private void updatePlayButton(boolean state) {

        // Leaving the buffering state always hides the progress bar, whichever icon follows.
        setProgressVisible(false);
        if (state) {
            playButton.setImageResource(R.drawable.ic_action_pause);
        } else {
            playButton.setImageResource(R.drawable.ic_action_play);
        }
    }

    /**
     * Show a AlertDialog with the given message.
     *
     * @param message alert message
     */
    private void showInfoDialog(String message) {
        DialogInterface.OnClickListener dialogClickListener = new WriteSettingsDialogListener(this);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message);
        alert.setCancelable(true);
        alert.setPositiveButton("OK", dialogClickListener);
        AlertDialog finishDialog = alert.create();
        finishDialog.show();
    }

    /**
     * Stop the playback and remove any listeners.
     *
     * @param isFinished boolean to display finished state
     */
    void stopPlayback(boolean isFinished) {
        // The tick listener is removed before the timer is cancelled, so no tick reaches this
        // activity for a cancelled timer.
        if (sleepTimer != null) {
            sleepTimer.setTickListener(null);
        }

        if (getMusicService().getTimer() != null) {
            getMusicService().cancelTimer();
        }

        if (isFinished) {
            showToast("Playing completed");
            MediaControllerCompat.getMediaController(this).getTransportControls().stop();
        }
    }


    private void playEffect(int soundId) {
        // Sound and vibration are both gated on soundsLoaded. When it is off, the button
        // animation still runs.
        if (soundsLoaded) {
            vibrator.vibrate(100);
            // Plays at full left and right volume, priority 1, no loop, normal rate.
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Apply the count selection, by updating the settings, updating the view and set the
     * service repeat counts.
     *
     * @param position position of the selected item.
     */
    final void applyCountSelection(int position) {
        // stopPlayback cancels any running timer first, so a count selection never runs alongside
        // a timed run.
        int count = getMusicService().getRepeatCountForIndex(position);
        // stop playback and update the UI.
        stopPlayback(false);
        // If the current play count is still within the new limit, the user may keep it or
        // restart. KEY_REM_COUNT existing means a remembered answer, and KEY_REM_COUNT_REST then
        // decides whether to reset. A play count already past the limit is reset without asking.
        // For example, 50 played with 108 chosen asks; 120 played with 108 chosen restarts at 0.
        if (getMusicService().getPlayCount() <= count) {
            // Mark that the previous count has reached so reset it.
            // Give a option for user.
            if (getAppPreferences().contains("KEY_REM_COUNT")) {
                if (getAppPreferences().getBoolean("KEY_REM_COUNT_REST", false)) {
                    getMusicService().setPlaybackRepeat(0);
                    getMusicService().setRepeatCount(count);
                    updateCounter();
                } else {
                    getMusicService().setRepeatCount(count);
                    updateCounter();
                }
            } else {
                showRestartDialog(count);
            }
        } else {
            getMusicService().setPlaybackRepeat(0);
            getMusicService().setRepeatCount(count);
            updateCounter();
        }
    }

    /**
     * Apply the timer selection.
     *
     * @param position selected count position.
     */
    final void applyTimerSelection(int position) {
        // The timer must be started before attachTimerListener, which reads the timer back from
        // the service.
        int timeInMillis = getMusicService().timeToMillis(position);
        getMusicService().setPlaybackRepeat(0);
        // 9999 keeps the count limit out of the way during a timed run and hides the "/limit"
        // suffix.
        getMusicService().setRepeatCount(9999);
        getMusicService().startTimer(timeInMillis);
        attachTimerListener();
    }

    /**
     * Prompt the user to restart the countsnter.
     *
     * @param count new count limit.
     */
    private void showRestartDialog(int count) {
        final DialogInterface.OnClickListener dialogClickListener = new RememberCountListener(this, count);
        final AlertDialog.Builder restartDialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        // With a non-null root, inflate attaches the layout to it and returns the wrapper. The
        // checkbox is still found inside it.
        View layout = inflater.inflate(R.layout.rem_checkbox, new LinearLayout(this));

        AppCompatCheckBox rememberCheckBox = layout.findViewById(R.id.skip);
        rememberCheckBox.setOnCheckedChangeListener(new RememberCheckListener(this));
        restartDialog.setOnCancelListener(new CountCancelListener(this, count));
        restartDialog.setView(layout);
        restartDialog.setMessage("Start count from beginning?")
                .setPositiveButton("YES",
                        dialogClickListener)
                .setNegativeButton("NO",
                        dialogClickListener).show();
    }

    private void showCount(int counts) {
        countsText.setText(formatCountLabel(counts + 1));
    }

    private String formatCountLabel(int count) {
        String countsLabel;
        Logger.debug("GodActivity", "getMusicService().getmCountLimit()", getMusicService().getRepeatCount());
        // Limits of 2999 and above mean "no visible limit", so only the count is shown. For
        // example, count 5 with limit 108 gives "5/108", and with limit 2999 it gives "5". A limit
        // of -1 is also below 2999, which is why the -1 reset goes through setCountsText, where it
        // is raised to 2999 first.
        if (getMusicService().getRepeatCount() < 2999) {
            countsLabel = String.valueOf(count) + "/" + String.valueOf(getMusicService().getRepeatCount());
        } else {
            countsLabel = String.valueOf(count);
        }
        return countsLabel;
    }


    /**
     * Handle the playbackstate changes on various conditions.
     *
     * @param state assigned playback state.
     */
    final void onPlayStateChanged(int state) {
        Logger.debug("GodActivity", "playStateChange " + state);
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
                updatePlayButton(true);
                // In timer mode a live timer gets the listener again on each play. Otherwise a
                // fresh run at play count 0 shows the first count.
                if (getPreference("key_timer") != -1 && getMusicService().getTimer() != null) {
                    attachTimerListener();
                } else
                if (getMusicService().getPlayCount() == 0) {
                    onRepeatCountChanged(0);
                }
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                setProgressVisible(true);
                break;
            // Every state other than playing and buffering, including paused, stopped and error,
            // shows the play icon and hides the progress bar.
            default:
                updatePlayButton(false);
                break;
        }
    }


    /**
     * Create the sound pool for the bell and conch effects and load the sounds.
     */
    private void createSoundPool() {
        // AudioAttributes and SoundPool.Builder exist only from API 21. Older devices use the
        // deprecated constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();
        }else {
            @SuppressWarnings("deprecation")
            SoundPool temp = new SoundPool(0, AudioManager.STREAM_MUSIC, 0);
            soundPool = temp;
        }
        loadSounds();
    }

    private void  loadSounds()
    {
        // Loading is asynchronous. The ids are valid now, but a sound plays only after the
        // load-complete listener has reported it.
        bellSoundId = soundPool.load(this, R.raw.bell, 1);
        conchSoundId = soundPool.load(this,R.raw.conch,1);

        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
    }

    @Override
    public void onNetworkLost() {

    }

    /**
     * Toggle play & pause of audio sound based on current playback state.
     */
    @SuppressLint("SwitchIntDef")
    private void togglePlayPause() {
        final PlaybackStateCompat playbackState = MediaControllerCompat.getMediaController(this).getPlaybackState();
        final MediaControllerCompat.TransportControls transport =
                MediaControllerCompat.getMediaController(this).getTransportControls();
        if (playbackState != null) {
            switch (playbackState.getState()) {
                case PlaybackStateCompat.STATE_PAUSED:
                case PlaybackStateCompat.STATE_STOPPED:
                    transport.play();
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                case PlaybackStateCompat.STATE_BUFFERING:
                    transport.pause();
                    break;
                default:
                    Logger.debug("GodActivity", "onClick with state ", playbackState.getState());
            }
        } else {
            transport.play();
        }
    }


    /**
     * Toggle the settings pop up.
     */
    private void toggleSettingsDialog() {
        if (!settingsDialog.isShowing()) {
            settingsDialog.show();
        } else {
            settingsDialog.dismiss();
        }
    }


    /**
     * Reset the player count and play.
     */
    private void resetCountAndPlay() {
        stopPlayback(false);
        getMusicService().setPlaybackRepeat(0);
        // setCountsText below turns this -1 into 2999 and shows "1".
        getMusicService().setRepeatCount(-1);
        setCountsText("1");
    }


    /**
     * Helper to stop the time based play.
     */
    private void stopTimerPlayback() {
        stopPlayback(false);
    }


    /**
     * Opens the alarm picker dialog.
     */
    private void showAlarmPicker() {
        AlarmDialog dialog = new AlarmDialog();
        dialog.show(getFragmentManager(), "Alarm Pick");
    }

    private void toggleSubtitle() {
        // If the subtitle view is visible hide it else show it.
        if (!subtitleText.isShown()) {
            // set the flag to retain the state if user change the image.
            subtitleVisible = true;
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            // set the flag to retain the state if user change the image.
            subtitleVisible = false;
            subtitleText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onViewPagerUpdated(int currentPosition) {
        if (viewPager != null && viewPager.getAdapter() != null){
            // Advances one page and wraps to the first without animation. For example, with 5
            // pages, page 4 goes to page 0.
            if ((viewPager.getCurrentItem() + 1) < viewPager.getAdapter().getCount()) {
                selectPage(viewPager.getCurrentItem() + 1, true);
            } else {
                selectPage(0, false);
            }
        }
    }

    final SharedPreferences getAppPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onRepeatCountChanged(int count) {
        Logger.info("GodActivity", "Count update call  count = " + count);
        // -1 signals that the repeat run has finished. Any other value is the zero-based play
        // count.
        if (count != -1) {
            showCount(count);
        } else {
            showToast("Playing completed");
            updatePlayButton(false);
        }
    }

    @Override
    protected void onServiceReady() {
        // In timer mode and with no stored selection, the counter starts at "0" and an unset limit
        // is raised to 2999.
        if (getPreference("key_count") == -1) {
            setCountsText("0");
        }
        refreshPlaybackUi();
        // pendingTrack is reset to -1 so the launch request is applied once, even if the service
        // becomes ready again. The intent's own extras are emptied, so a recreated screen does
        // not read the request again.
        if (pendingTrack != -1) {
            MediaControllerCompat.getMediaController(this).getTransportControls().seekTo(pendingTrack);
            pendingTrack = -1;
            getIntent().replaceExtras(new Bundle());
        }
    }

    @Override
    protected void onServiceUnbound() {

    }

    @Override
    public void onSessionTokenReady(MediaSessionCompat.Token token) {

        try {
            Logger.debug("GodActivity", "mSessionToken " + token);
            // If construction throws, no controller or callback is registered.
            MediaControllerCompat mediaController = new MediaControllerCompat(this, token);
            MediaControllerCompat.setMediaController(this, mediaController);
            mediaController.registerCallback(mediaCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBgMusicSelected(int position) {
        // The custom action name and the bundle key must match what the session handles.
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_BG_POSITION", position);
        mediaController.getTransportControls().sendCustomAction("BG_MEDIA_PLAY", bundle);
    }

    @Override
    public void onTrackSelected(int position) {
        MediaControllerCompat.getMediaController(this).getTransportControls().seekTo(position);
    }

    @Override
    public void onReplaySelected(int position) {
        // Positions follow the order of the replay list: 0 is unlimited and 6 is manual entry.
        // Everything else is a preset the service resolves through getRepeatCount.
        switch (position) {
            case 0: // Unlimited.
                // Each selection stores its position under one key and -1 under the other, so at
                // most one of count mode and timer mode is active. refreshPlaybackUi and
                // onServiceReady branch on which key is not -1.
                savePreference("key_count", position);
                savePreference("key_timer", -1);
                resetCountAndPlay();
                break;
            case 6: // Manual Entry
                showCountInputDialog("Enter the replay count (1-999)",
                        "key_count_manual", position);
                break;
            default: // Default Values
                savePreference("key_count", position);
                savePreference("key_timer", -1);
                applyCountSelection(position);
                break;
        }
    }

    @Override
    public void onTimerSelected(int position) {
        // Positions follow the order of the timer list: 0 is unlimited and 7 is manual entry.
        // Everything else is a preset the service resolves through getTimerSeconds.
        switch (position) {
            case 0: //unlimited
                savePreference("key_timer", position);
                savePreference("key_count", -1);
                stopTimerPlayback();
                break;
            case 7: //manual entry
                showCountInputDialog("Enter the time in minutes (1-999)",
                        "key_time_manual", position);
                break;
            default:
                savePreference("key_timer", position);
                savePreference("key_count", -1);
                applyTimerSelection(position);
                break;
        }
    }

    @Override
    public void onRingtoneRequested() {
        showSetRingtoneDialog();
    }

    /**
     * Handles clicks on the playback and sound effect buttons.
     *
     * @param v clicked button
     */
    @Override
    public void onClick(View v) {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        switch (v.getId()) {
            case R.id.main_conch:
                // Clearing first restarts the animation on rapid taps instead of letting the
                // running one finish.
                conchButton.clearAnimation();
                conchButton.startAnimation(conchAnimation);
                playEffect(conchSoundId);
                break;
            case R.id.main_previous:
                mediaController.getTransportControls().skipToPrevious();
                break;
            case R.id.main_play:
                togglePlayPause();
                break;
            case R.id.main_next:
                mediaController.getTransportControls().skipToNext();
                break;
            case R.id.main_bell:
                bellButton.clearAnimation();
                bellButton.startAnimation(bellAnimation);
                playEffect(bellSoundId);
                break;
        }
    }


    @Override
    public void onNetworkConnected() {
        if (!adLoaded){
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Held for the activity's lifetime because the pager adapter and the set-as-wallpaper
        // entry both read it.
        backgroundImages = getResources().obtainTypedArray(R.array.background_image_list);
        subtitles = getResources().getStringArray(R.array.Subs_arrays);

        playProgress = findViewById(R.id.main_play_progress);
        viewPager = findViewById(R.id.main_view_pager);
        countsText = findViewById(R.id.main_counts);
        subtitleText = findViewById(R.id.main_subtitle);
        titleText = findViewById(R.id.main_title);
        ImageButton skipPrev = findViewById(R.id.main_previous);
        playButton = findViewById(R.id.main_play);
        ImageButton skipNext = findViewById(R.id.main_next);

        bellButton = findViewById(R.id.main_bell);
        conchButton = findViewById(R.id.main_conch);

        adView = findViewById(R.id.main_ad_view);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        playButton.setOnClickListener(this);
        assert skipNext != null;
        skipNext.setOnClickListener(this);
        assert bellButton != null;
        bellButton.setOnClickListener(this);
        assert conchButton != null;
        conchButton.setOnClickListener(this);
        assert skipPrev != null;
        skipPrev.setOnClickListener(this);

        // Set up the sound effects.
        createSoundPool();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        settingsDialog = new SettingsDialog(this, this);
        pagerAdapter = new WallpaperPagerAdapter(this, backgroundImages);
        viewPager.setAdapter(pagerAdapter);
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                String value = getIntent().getExtras().getString(key);
                Log.d("GodActivity", "Key: " + key + " Value: " + value);
                if (key.equalsIgnoreCase("play_audio") && value != null)
                    try {
                        // Only the play_audio extra is used, matched ignoring case. A value that
                        // is not a number falls back to track 0. Extras that are not strings
                        // return null from getString and are skipped.
                        pendingTrack = Integer.parseInt(value.trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                        pendingTrack = 0;
                    }
            }
        }

        // Built once and reused by onNetworkConnected for later loads.
        adRequest = new AdRequest.Builder().build();
        adView.setAdListener(adListener);
        adView.loadAd(adRequest);

        connectivityReceiver = new ConnectivityReceiver();
        connectivityReceiver.setListener(this);
        ShortcutHelper.create(this, getSessionToken());

        bellAnimation = AnimationUtils.loadAnimation(this, R.anim.pendulum);
        conchAnimation = AnimationUtils.loadAnimation(this, R.anim.conch_animation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
        soundPool.release();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                shareApp();
                break;
            case R.id.action_settings:
                toggleSettingsDialog();
                break;
            case R.id.action_alarm:
                showAlarmPicker();
                break;
            case R.id.subtitle:
                toggleSubtitle();
                break;
            case R.id.action_stopanimation:
                toggleAnimation(item);
                break;
            case R.id.action_setasring:
                showSetRingtoneDialog();
                break;
            case R.id.action_setaswall:
                // The current page indexes the background array. 0 is returned if that entry holds
                // no resource.
                pagerAdapter.showWallpaperDialog(backgroundImages.getResourceId(viewPager.getCurrentItem(), 0));
                break;
            case R.id.action_about_om:
                openWikiPage();
                break;
            case R.id.action_about:
                showRateDialog();
                break;
            case R.id.stop_bg:
                // Background position 0 is sent for the stop entry.
                onBgMusicSelected(0);
                showToast("Background music stopped");
                break;
            case R.id.moreapps:
                openDeveloperPage();
                break;
        }
        // Every item is reported as handled, including ids not listed.
        return true;
    }

    /**
     * Implementation for media callback.
     */
    private final MediaControllerCompat.Callback mediaCallback = new GodMediaCallback(this);

    @Override
    protected void onPause() {
        super.onPause();
        // Ticks stop reaching the activity while it is paused. refreshPlaybackUi and the
        // STATE_PLAYING branch attach the listener again.
        if (sleepTimer != null) {
            sleepTimer.setTickListener(null);
        }

        adView.pause();
        // Paired with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so both must stay in matching lifecycle
        // callbacks.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 99 is the request code used by checkStoragePermission.
            case 99: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, set the ringtone.
                    setTrackAsRingtone();

                } else {
                    // Permission denied, tell the user how to grant it.
                    showAlertDialog("We need write permission to your external storage inorder to set ringtone. Please go to " +
                            getResources().getString(R.string.app_name) + " App info or App settings -> permissions " +
                            "and give access storage. Then try again.", false);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();

        // From API 24 this broadcast reaches only receivers registered in code, as this one is.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }
}
