/*
 * Builds RemoteMessages with the data keys Firebase's library uses for topic messages and calls
 * MyFirebaseMessagingService.onMessageReceived directly. The first test checks notification 0's
 * channel, title, text and picture. It then follows the tap intent through SplashActivity, which
 * starts AdDetailsActivity with content "2_90312" split into id and rn. The second test checks
 * that a later message takes over notification 0 with its own content, and that a message without
 * a notification block posts nothing.
 */
package caldedex.ir.caldedex;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J2: a push message becomes a notification whose tap goes through SplashActivity's deep link. */
public class PushNotificationTest extends AppTestBase {

    @Test
    public void messagePostsOnTheChannel_tapOpensTheLinkedAd() {
        Context app = RuntimeEnvironment.getApplication();
        // The fields Firebase's library puts in a topic message that has a notification block.
        RemoteMessage message = new RemoteMessage.Builder("caldedex@fcm.googleapis.com")
                .addData("from", "/topics/" + app.getString(R.string.apk_name))
                .addData("gcm.notification.e", "1")
                .addData("gcm.notification.title", "آگهی تازه")
                .addData("gcm.notification.body", "استخدام راننده کامیون")
                .addData("notification", "ad")
                .addData("content", "2_90312")
                .addData("picture", app.getString(R.string.image_path) + "a1.png")
                .build();
        // Robolectric builds and creates the service, and the message is delivered by a direct
        // call, so no Firebase connection is involved.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(app.getString(R.string.notification_channel_id), shown.getChannelId());
        assertEquals("آگهی تازه", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("استخدام راننده کامیون", shown.extras.getString(Notification.EXTRA_TEXT));
        // A present EXTRA_PICTURE shows that the picture field, a file under image_path, became
        // the notification's picture.
        assertNotNull(shown.extras.getParcelable(Notification.EXTRA_PICTURE));

        // getSavedIntent gives the intent wrapped in the notification's PendingIntent, which is
        // what a tap would send.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // SplashActivity splits content "2_90312" at the underscore into id "2" and rn "90312" for
        // AdDetailsActivity.
        Intent ad = shadowOf(splash).getNextStartedActivity();
        assertEquals(AdDetailsActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("2", ad.getStringExtra("id"));
        assertEquals("90312", ad.getStringExtra("rn"));
    }

    /** A topic message as Firebase's library hands it over; title null leaves out the notification block. */
    private static RemoteMessage message(String title, String content) {
        // The "from" field must name the topic built from apk_name, as in a real topic message.
        RemoteMessage.Builder b = new RemoteMessage.Builder("caldedex@fcm.googleapis.com")
                .addData("from", "/topics/" + RuntimeEnvironment.getApplication().getString(R.string.apk_name))
                .addData("notification", "ad").addData("content", content);
        // The title is also used as the body. Leaving the gcm.notification keys out makes a
        // data-only message.
        if (title != null) b.addData("gcm.notification.e", "1").addData("gcm.notification.title", title).addData("gcm.notification.body", title);
        return b.build();
    }

    @Test
    public void aSecondMessageTapsThroughToItsOwnContent_aDataOnlyMessageIsNoCrash() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message("یک", "2_90312"));
        service.onMessageReceived(message("دو", "1_48213"));
        // Both messages land on notification id 0, so the second one ("دو") replaces the first.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("دو", shown.extras.getString(Notification.EXTRA_TITLE));
        // The tap intent carries the raw "1_48213" of the second message. The split into id and rn
        // happens later, in SplashActivity.
        assertEquals("1_48213", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("content"));

        // cancelAll clears id 0, so a null afterwards means the data-only message posted nothing,
        // rather than an old notification being left over.
        manager.cancelAll();
        service.onMessageReceived(message(null, "2_90312"));
        assertNull(shadowOf(manager).getNotification(0));
    }
}
