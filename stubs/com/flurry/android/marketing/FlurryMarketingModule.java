// Stands in for Flurry Marketing's module (not served by Maven Central). The served analytics SDK accepts it
// under this name and inits it through its module interface (com.flurry.sdk.db). With auto integration it
// receives the messages of the Firebase stand-in: each goes to the messaging listener, and one the listener
// leaves to Flurry (returns false) is posted as a notification on the default channel.
package com.flurry.android.marketing;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.flurry.android.FlurryModule;
import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

public class FlurryMarketingModule implements FlurryModule, com.flurry.sdk.db {
    private final FlurryMarketingOptions options;
    private int notificationId;

    public FlurryMarketingModule(FlurryMarketingOptions options) {
        this.options = options;
        if (!options.autoIntegration) {
            return;
        }
        new FirebaseMessagingService() {
            @Override
            public void onMessageReceived(RemoteMessage remoteMessage) {
                HashMap<String, String> appData = new HashMap<>(remoteMessage.getData());
                String title = appData.remove("title");
                String body = appData.remove("body");
                FlurryMessage message = new FlurryMessage(title, body, appData);
                if (options.listener == null || !options.listener.onNotificationReceived(message)) {
                    // the context of the messaging service
                    postNotification(context, message);
                }
            }
        }.register();
    }

    @Override
    public void init(Context context) {
    }

    private void postNotification(Context context, FlurryMessage message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, options.channelId)
                .setSmallIcon(options.iconResourceId)
                .setColor(options.accentColor)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(++notificationId, builder.build());
    }

    @Override
    public void destroy() {
    }
}
