package host;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pricefull.www.omchantsmeditationhd.R;

import org.robolectric.shadows.ShadowAlertDialog;

import god.GodActivity;
import god.MusicService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launched main screen with its bound service, and what a user does on it.
 */
public class Screen {
    public final MusicService service;
    public final GodActivity activity;

    public Screen(Bundle extras) throws Exception {
        service = AppHost.startMusicService();
        activity = AppHost.<GodActivity>launch(extras).get();
        settle();
    }

    /**
     * Runs what is due, hands service starts to the service and prepares new players.
     */
    public void settle() {
        AppHost.idle();
        AppHost.deliverStarts(service);
        AppHost.prepareNewPlayers();
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    public void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    /**
     * The drawable the play button shows: play or pause.
     */
    public int playIcon() {
        ImageButton play = activity.findViewById(R.id.main_play);
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Presses a button of the dialog shown last.
     */
    public void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        settle();
    }
}
