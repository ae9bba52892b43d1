/*
 * Hands FMessagingService a push message built from a raw bundle with a notification body, then
 * reads back the notification it posted. The test expects the body as the notification text, and
 * it expects the content intent to open GodActivity.
 */
package god;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import god.service.FMessagingService;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FMessagingServiceTest {

    @Test
    public void pushMessageShowsANotificationThatOpensTheApp() {
        Bundle message = new Bundle();
        message.putString("from", "sender");
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Evening chant at seven");

        // create() runs the service's onCreate first, so the message reaches a service in its
        // created state.
        Robolectric.buildService(FMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));

        // The notification is looked up by id 0, so the service must post with that id for this
        // test to find it.
        Notification notification = shadowOf(AppHost.app().getSystemService(NotificationManager.class))
                .getNotification(0);
        assertEquals("Evening chant at seven",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(GodActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }
}
