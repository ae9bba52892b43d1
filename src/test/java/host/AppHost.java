package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import god.MusicService;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does for the app and Robolectric leaves to the test: media for the raw resources,
 * the bound service, service starts and the passing of time.
 */
public final class AppHost {

    /**
     * Every MediaPlayer created since the service started, oldest first.
     */
    public static final List<MediaPlayer> players = new ArrayList<>();
    private static int reported;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the real MusicService and hands its binder to bindService, as Android would. Every
     * raw resource plays as a ten-hour track, so that only a test ends a pass, and background
     * tasks run at once.
     */
    public static MusicService startMusicService() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(36_000_000, 0));
        players.clear();
        reported = 0;
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MusicService.class), service.onBind(null));
        return service;
    }

    /**
     * Resolves the launcher activity from the manifest and brings it to resumed.
     */
    public static <T extends android.app.Activity> ActivityController<T> launch(android.os.Bundle extras)
            throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /**
     * Hands the service starts that Robolectric only records to the service's onStartCommand.
     */
    public static void deliverStarts(MusicService service) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (MusicService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 0);
            }
        }
        idle();
    }

    /**
     * Reports each player created since the last call as prepared, as a device does.
     */
    public static void prepareNewPlayers() {
        while (reported < players.size()) {
            MediaPlayer player = players.get(reported++);
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARED) {
                shadowOf(player).invokePreparedListener();
            }
        }
        idle();
    }

    public static MediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
