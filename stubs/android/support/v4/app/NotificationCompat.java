// Stands in for the Android support library (class android.support.v4.app.NotificationCompat), written from
// the app's calls. Its Builder wraps the framework's Notification.Builder; the short names are the ones the
// app calls.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder d(int icon) {
            return setSmallIcon(icon);
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder c(CharSequence title) {
            return setContentTitle(title);
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder b(CharSequence text) {
            return setContentText(text);
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder a(boolean autoCancel) {
            return setAutoCancel(autoCancel);
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder a(PendingIntent intent) {
            return setContentIntent(intent);
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Notification build() {
            return builder.build();
        }

        public Notification a() {
            return build();
        }
    }
}
