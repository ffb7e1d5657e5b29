/*
 * Checks push messaging: starting the main screen after Firebase is set up by hand leaves
 * messaging auto-init on, and the messaging service posts a notification only for a message that
 * carries a notification payload. The second test builds both kinds of message from plain bundles
 * and reads what was posted back from the shadow NotificationManager.
 */
package ad.virtualverse.votingmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void mainActivitySubscribesToNews() {
        // Run before any Firebase call, since the main screen uses FirebaseMessaging during setup.
        Host.firebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }

    @Test
    public void notificationMessagePostsNotificationDataOnlyNone() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = service.getSystemService(NotificationManager.class);
        Bundle data = new Bundle();
        data.putString("score", "7");
        // A data-only message, here one "score" entry, must post nothing.
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        Bundle note = new Bundle();
        // The "gcm.n.e" flag and the notification body key make RemoteMessage carry a
        // notification, which the service must turn into one that opens MainActivity.
        note.putString("gcm.n.e", "1");
        note.putString("gcm.notification.body", "Election at 10");
        service.onMessageReceived(new RemoteMessage(note));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Election at 10", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // what Robolectric does not check: targeting 34, Android throws for a PendingIntent that is
        // neither immutable nor mutable, and shows no notification whose channel does not exist
        assertTrue((shadowOf(n.contentIntent).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
    }
}
