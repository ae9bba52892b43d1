/*
 * Drives the set-as-ringtone menu action through its two permission steps under Robolectric.
 * Without WRITE_SETTINGS the app explains the need and opens the manage-write-settings screen for
 * its package. With that granted it requests external storage, and once storage is granted it
 * writes the track into the public ringtones directory, adds a row to the in-memory media store
 * and points the system ringtone at it. A denied storage result instead leads to a dialog that
 * explains how to grant it.
 */
package god;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import com.pricefull.www.omchantsmeditationhd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.AppHost;
import host.MediaStoreHost;
import host.Screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    /**
     * The exact permission set the activity is expected to request, and the one fed back as the
     * request result.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Screen screen;
    private MediaStoreHost mediaStore;

    @Before
    public void launch() throws Exception {
        // Set before the screen launches, so external storage already reads as mounted when the
        // app writes the ringtone file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As installed: writing settings rests on the WRITE_SETTINGS permission alone.
        shadowOf(AppHost.app().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), AppHost.app().getPackageName(),
                AppOpsManager.MODE_DEFAULT);
        // Registered before the screen is built so that inserts to the media authority reach this
        // in-memory provider, whose rows the first test reads back.
        mediaStore = MediaStoreHost.register();
        // Starts the service, launches the activity with no extras and settles the looper, service
        // starts and players.
        screen = new Screen(null);
    }

    /**
     * Screen.answer presses the positive button of whichever dialog is latest and then settles, so
     * this confirms the dialog the menu item opens.
     */
    private void askForRingtone() {
        screen.menu(R.id.action_setasring);
        screen.answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Reads the latest AlertDialog; if none has been shown, the shadow lookup has no dialog to
     * read.
     */
    private String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void setsTheTrackAsRingtoneOnceSettingsAndStorageAreAllowed() {
        // Settings are not yet writable, so the request stops at a dialog; its positive button
        // starts the settings screen checked below.
        askForRingtone();
        assertTrue(latestDialogMessage().startsWith("You need to allow"));
        screen.answer(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + screen.activity.getPackageName(), settings.getDataString());

        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // The same request now passes the settings step and asks for storage instead.
        askForRingtone();
        assertArrayEquals(STORAGE, shadowOf(screen.activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(AppHost.app()).grantPermissions(STORAGE);
        // Robolectric records the request but never answers it, so the test grants and delivers
        // the result itself and then idles, so that whatever the result posted runs.
        screen.activity.onRequestPermissionsResult(99, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.idle();
        // The file is named after the app_name string, inside the public ringtones directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
                screen.activity.getString(R.string.app_name));
        assertEquals(16044, file.length());
        assertEquals(file.getAbsolutePath(),
                mediaStore.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(mediaStore.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals("Ringtone set successfully", ShadowToast.getTextOfLatestToast());
        // MediaStoreHost.insert returns the uri with id rows.size(), so the first and only row
        // gets id 1, and the ringtone setting holds that uri.
        assertTrue(Settings.System.getString(screen.activity.getContentResolver(),
                Settings.System.RINGTONE).endsWith("/audio/media/1"));
    }

    @Test
    public void deniedStoragePermissionExplainsHowToGrantIt() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        askForRingtone();
        // Only storage is refused here; settings were already allowed, so the app reaches the
        // storage step before the denial.
        screen.activity.onRequestPermissionsResult(99, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.idle();

        assertTrue(latestDialogMessage().startsWith("We need write permission"));
    }
}
