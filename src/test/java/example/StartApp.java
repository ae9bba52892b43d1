/*
 * Starts the music service first, then launches GodActivity with no extras. It walks the visible
 * view tree depth first and prints one line for each text view with an id, each image button and
 * each toolbar menu item. It asserts nothing, so it passes whenever the launch and the walk raise
 * no exception.
 */
package example;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pricefull.www.omchantsmeditationhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/**
 * Starts the app as the launcher would, in Robolectric, and prints what its screen shows. Run by
 * the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startMusicService();
        Activity activity = AppHost.launch(null).get();
        System.out.println("Started " + activity.getClass().getName()
                + " (" + activity.getString(R.string.app_name) + ")");
        // Printing starts at the content root, which holds the layout the activity set and not the
        // window decor around it.
        print(activity.findViewById(android.R.id.content));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            System.out.println("menu item: " + toolbar.getMenu().getItem(i).getTitle());
        }
    }

    /**
     * Hidden or gone views are skipped together with all their children. A TextView with no id
     * prints nothing, because it has no entry name to show.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getResourceEntryName gives the id's name, e.g. main_title for R.id.main_title.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": \""
                    + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageButton) {
            System.out.println("button: " + view.getContentDescription());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
