/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message is logged, and a message with
 * a notification part is turned into a system notification by showNotification. New registration
 * tokens are only logged. showNotification posts on the cloudInformation channel and, on Android
 * 8.0 and later where a notification must belong to a channel, first creates that channel.
 */
package cz.dratemex.ihcmarf.firebase;

import android.support.v4.app.NotificationCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import com.google.firebase.messaging.FirebaseMessagingService;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;

public class FirebaseMessageService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        // The data payload is only logged, so a message with data but no notification part posts
        // nothing.
        if (remoteMessage.getData().size() > 0)
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

        if (remoteMessage.getNotification() != null)
        {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
        }
    }

    @Override
    public void onNewToken(String s)
    {
        super.onNewToken(s);
        Log.d("Firebase", s);
    }

    public final void showNotification(String title, String message)
    {
        // Targets the tablet or phone main activity to match the device, and CLEAR_TOP brings an
        // existing instance forward instead of stacking a new one.
        Intent intent = new Intent(this, Application.isTablet() ? ActivityMainTablet.class : ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Created but never attached to the notification
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The channel id given here must equal the id of the channel created below; otherwise
        // nothing is shown on Android 8.0 and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "cloudInformation");
        notificationBuilder.d(R.mipmap.ic_launcher_cloud);
        notificationBuilder.c(message);
        notificationBuilder.b(title);
        notificationBuilder.a(true);
        notificationBuilder.setSound(defaultSoundUri);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26. Creating a channel that already exists does
        // not duplicate it, so running this on every call is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel("cloudInformation", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Because the id is always 0, each new notification replaces one from an earlier message
        // that is still showing.
        notificationManager.notify(0, notificationBuilder.a());

    }
}
