package caldedex.ir.caldedex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.caldedex.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Turns each incoming FCM message that carries a notification block into a notification that
 * opens SplashActivity.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Per service instance, so a new instance starts again at 0. Every message is posted with id
     * 0, so each one replaces the previous notification while this count keeps rising.
     */
    private int numMessages = 0;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // getNotification() is null for data-only messages. sendNotification reads the title and
        // body from it, so those messages post no notification.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> payload = remoteMessage.getData();
        Log.d("FROM", remoteMessage.getFrom());
        if (notification != null)
            sendNotification(notification, payload);
    }

    /**
     * Called when a new registration token is generated; the token is not used.
     */
    @Override
    public void onNewToken(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notification FCM notification payload received.
     */
    private void sendNotification(RemoteMessage.Notification notification, Map<String,
            String> data) {
        // Only the "notification" and "content" data keys reach the activity. "picture" is used
        // below, and all other keys are ignored.
        Intent intent = new Intent(this, SplashActivity.class);
        if (data.containsKey("notification"))
            intent.putExtra("notification", data.get("notification"));
        if (data.containsKey("content"))
            intent.putExtra("content", data.get("content"));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = getString(R.string.notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setContentTitle(notification.getTitle());
        notificationBuilder.setContentText(notification.getBody());
        notificationBuilder.setAutoCancel(true);
        //openning the activity
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentInfo("Hello");
        //show the large icon at the left
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.applogo));
        //default vibration
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        //the number at the right inside the circle
        notificationBuilder.setNumber(++numMessages);
        //icon near the clock
        notificationBuilder.setSmallIcon(R.mipmap.applogo);
        //finding and setting pictures style
        try {
            // The image is downloaded on the calling thread. MalformedURLException is an
            // IOException, so a bad URL or a failed download only drops the big-picture style, and
            // the notification is still shown.
            String picture = data.get("picture");
            if (picture != null && !"".equals(picture)) {
                URL url = new URL(picture);
                InputStream in = url.openConnection().getInputStream();
                Bitmap bigPicture = BitmapFactory.decodeStream(in);
                in.close();

                NotificationCompat.BigPictureStyle bigPictureStyle =
                        new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(bigPicture);
                bigPictureStyle.setSummaryText(notification.getBody());
                notificationBuilder.setStyle(bigPictureStyle);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Get Notification Manager
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only on API 26+. Re-creating an existing channel id does not change its
        // importance, lights or vibration on devices that already have it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int notificationImportance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, "FCM", notificationImportance);
            notificationChannel.setDescription("Firebase Cloud Messaging");
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Build Notification with Notification Manager
        notificationManager.notify(0, notificationBuilder.build());
    }
}
