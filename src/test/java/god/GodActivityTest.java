/*
 * Launches GodActivity through Screen together with its bound MusicService, then checks the main
 * screen's features from the user's side. These cover playing, track wrap-around, the bell and
 * conch, wallpaper, the subtitle toggle, the slideshow, menu intents and track shortcuts. The
 * private helpers only forward to Screen or read a view, so each test reads as a list of taps and
 * checks. Every test calls launch first, which fills the three fields from one screen.
 */
package god;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.pricefull.www.omchantsmeditationhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.AppHost;
import host.Screen;
import host.WallpaperHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GodActivityTest {

    private Screen screen;
    private MusicService service;
    private GodActivity activity;

    /**
     * Passing null launches with no extras, as a plain launcher start does.
     */
    private void launch(Bundle extras) throws Exception {
        screen = new Screen(extras);
        service = screen.service;
        activity = screen.activity;
    }

    private void click(int id) {
        screen.click(id);
    }

    private void menu(int id) {
        screen.menu(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void answer(int button) {
        screen.answer(button);
    }

    /**
     * Index of the page shown, counting from 0 over the pager's three pages.
     */
    private int page() {
        return ((ViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem();
    }

    @Test
    public void startsWithItsServiceBoundAndShowsItsScreen() throws Exception {
        launch(null);

        assertSame(service, activity.getMusicService());
        // The play counter starts at 0 and goes to 1 after the first play.
        assertEquals("0", text(R.id.main_counts));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // 11 menu items and 3 pages are exact counts, so adding a menu item or a page breaks these
        // assertions.
        assertEquals(11, toolbar.getMenu().size());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getAdapter().getCount());
    }

    @Test
    public void playTogglesPlayAndPause() throws Exception {
        launch(null);
        click(R.id.main_play);

        // players.get(0) is the first MediaPlayer created in the test, here the one for track 1.
        assertEquals(R.raw.track_1, shadowOf(AppHost.players.get(0)).getSourceResId());
        assertTrue(service.getPlayback().isPlaying());
        assertEquals("Chant 1", text(R.id.main_title));
        assertEquals("Words of chant 1", text(R.id.main_subtitle));
        assertEquals("1", text(R.id.main_counts));
        assertEquals(R.drawable.ic_action_pause, screen.playIcon());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // There are three actions, and MusicServiceTest presses index 0 for previous, 1 for
        // play/pause and 2 for next.
        assertEquals(3, notification.actions.length);

        click(R.id.main_play);
        assertFalse(service.getPlayback().isPlaying());
        assertEquals(R.drawable.ic_action_play, screen.playIcon());
    }

    @Test
    public void nextAndPreviousWrapAroundTheTracks() throws Exception {
        launch(null);
        click(R.id.main_play);

        // Previous from the first of the eight tracks wraps to track 8, and next from track 8
        // wraps back to track 1.
        click(R.id.main_previous);
        assertEquals("Chant 8", text(R.id.main_title));
        assertEquals(R.raw.track_8, shadowOf(AppHost.lastPlayer()).getSourceResId());
        click(R.id.main_next);
        assertEquals("Chant 1", text(R.id.main_title));
        click(R.id.main_next);
        assertEquals("Words of chant 2", text(R.id.main_subtitle));
        assertTrue(service.getPlayback().isPlaying());
    }

    @Test
    public void bellAndConchPlayAndVibrateOnceLoaded() throws Exception {
        launch(null);
        // The pool is read from the private field soundPool, so renaming that field breaks this
        // test.
        SoundPool soundPool = ReflectionHelpers.getField(activity, "soundPool");
        click(R.id.main_bell);
        // Until the shadow reports the bell as loaded, a tap plays nothing.
        assertFalse(shadowOf(soundPool).wasResourcePlayed(R.raw.bell));

        // Only the bell is reported loaded, yet the conch is still expected to play after this.
        shadowOf(soundPool).notifyResourceLoaded(R.raw.bell, true);
        click(R.id.main_bell);
        click(R.id.main_conch);
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.bell));
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.conch));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Vibrator.class);
        // 100 ms is the last vibration length the shadow recorded, which here is from the conch
        // tap.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void setsThePageAsWallpaperFromTheMenuAndALongPress() throws Exception {
        launch(null);
        menu(R.id.action_setaswall);
        // Confirming sets the current page's image, and page 0 gives wallpaper_1.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.drawable.wallpaper_1, WallpaperHost.resource);
        assertEquals("Wallpaper changed successfully", ShadowToast.getTextOfLatestToast());

        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        // The jump is made without smooth scrolling, so no animation has to run. The long press
        // then goes to the pager's second child, which is expected to give wallpaper_2.
        pager.setCurrentItem(1, false);
        AppHost.idle();
        pager.getChildAt(1).performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.drawable.wallpaper_2, WallpaperHost.resource);
    }

    @Test
    public void subtitleMenuItemHidesAndShowsTheSubtitle() throws Exception {
        launch(null);
        click(R.id.main_play);
        View subtitle = activity.findViewById(R.id.main_subtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());

        menu(R.id.subtitle);
        assertEquals(View.GONE, subtitle.getVisibility());
        // The subtitle stays hidden across a track change, and not only for the current title.
        click(R.id.main_next);
        assertEquals(View.GONE, subtitle.getVisibility());
        menu(R.id.subtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
    }

    @Test
    public void slideshowTurnsEvery80SecondsAndTheMenuStopsIt() throws Exception {
        launch(null);
        // The fake clock moves forward. After 80 s the pager shows page 1; another 160 s is two
        // more turns, to page 2 and then around to page 0 of three.
        AppHost.advance(Duration.ofSeconds(80));
        assertEquals(1, page());
        AppHost.advance(Duration.ofSeconds(160));
        assertEquals(0, page());

        // The same menu item toggles: the first press stops the slideshow and the second starts it
        // again.
        menu(R.id.action_stopanimation);
        assertEquals("Animation Stopped", ShadowToast.getTextOfLatestToast());
        AppHost.advance(Duration.ofSeconds(160));
        assertEquals(0, page());
        menu(R.id.action_stopanimation);
        assertEquals("Animation started", ShadowToast.getTextOfLatestToast());
        // After the restart, the first turn comes a full 80 s later.
        AppHost.advance(Duration.ofSeconds(80));
        assertEquals(1, page());
    }

    @Test
    public void shareWikiRateAndMoreAppsStartTheirIntents() throws Exception {
        launch(null);
        menu(R.id.action_share);
        // Share goes through a chooser that wraps the real share intent in EXTRA_INTENT, and that
        // intent's text must contain the package name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));

        menu(R.id.action_about_om);
        assertEquals(activity.getString(R.string.wiki_url),
                shadowOf(activity).getNextStartedActivity().getDataString());

        menu(R.id.action_about);
        // The about item shows the rate dialog, and a positive answer opens the store page by its
        // market URI, as RateDialogListener builds it.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        menu(R.id.moreapps);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search"));
    }

    @Test
    public void aTrackShortcutPlaysThatTrackOnceNotAgainOnRotation() throws Exception {
        launch(null);
        // The shortcut is found by its label and not by its id.
        ShortcutInfo shortcut = activity.getSystemService(ShortcutManager.class).getDynamicShortcuts()
                .stream().filter(found -> found.getShortLabel().toString().equals("Chant 4"))
                .findFirst().get();

        // Launching with the shortcut's extras stands in for tapping the shortcut. The checks
        // still use the service from the first launch.
        ActivityController<GodActivity> launched = AppHost.launch(shortcut.getIntent().getExtras());
        activity = launched.get();
        screen.settle();
        assertEquals("Chant 4", text(R.id.main_title));
        assertEquals(R.raw.track_4, shadowOf(AppHost.lastPlayer()).getSourceResId());
        assertTrue(service.getPlayback().isPlaying());

        click(R.id.main_next);
        // recreate() imitates a rotation, and the launch extras are still present. The title
        // staying at Chant 5 shows the shortcut's track is not played a second time.
        activity = launched.recreate().get();
        screen.settle();
        assertEquals("Chant 5", text(R.id.main_title));
    }
}
