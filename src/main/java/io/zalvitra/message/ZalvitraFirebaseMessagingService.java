/*
 * Turns an SDK push into a system notification. handleRemoteMessage treats a push as the SDK's
 * when its data has campaignKey, then picks a PushConfig. showNotification builds and posts the
 * notification, and createContentIntent decides what a tap opens. The class extends nothing; the
 * app calls its static method from its own service. The hash of campaignKey is both the
 * notification id and the PendingIntent request code, so a later push for the same campaign
 * replaces the earlier one.
 */
package io.zalvitra.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.config.PushConfig;
import app.net.requests.CryptoUtils;

import com.google.firebase.messaging.RemoteMessage;

import io.zalvitra.message.utils.LoggerUtils;

import java.util.Map;

/**
 * Shows the SDK's own pushes. The app's messaging service hands every push here first.
 */
public class ZalvitraFirebaseMessagingService {

    public static final String logTag = LoggerUtils.getTag(ZalvitraFirebaseMessagingService.class);

    /**
     * The one channel used for every SDK notification.
     */
    public static final String channelId = "zalvitra_push";
    public static final String channelName = "Notifications";

    /**
     * Shows the push as the SDK's notification when it is one of the SDK's (its data carries
     * campaignKey, as CampaignKeyData names it).
     *
     * @return true when the push was the SDK's and is shown; false for any other push
     */
    public static boolean handleRemoteMessage(Context context, RemoteMessage remoteMessage) {
        // A null push is not the SDK's, so the caller keeps it.
        if (remoteMessage == null) {
            return false;
        }
        Map<String, String> data = remoteMessage.getData();
        // Only the key's presence is tested; its value is used later for the ids.
        if (!data.containsKey("campaignKey")) {
            return false;
        }

        // Uses the singleton's config when init has run, and otherwise a fresh PushConfig from the
        // given context, for example when a push arrives before init.
        PushConfig config = Zalvitra.getInstance().config;
        if (config == null) {
            config = new PushConfig(context);
        }
        showNotification(context, config, data);
        return true;
    }

    private static void showNotification(Context context, PushConfig config, Map<String, String> data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one that already exists does not change its
        // importance, so calling this on every push is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        int smallIcon = config.getIconResId(PushConfig.IconSize.small);
        // 0 means no small icon is configured, so the app's own icon is used, since a notification
        // must have one.
        if (smallIcon == 0) {
            smallIcon = context.getApplicationInfo().icon;
        }
        // The title and body come from the data keys title and body; a missing key gives no text.
        // Auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setAutoCancel(true);

        // The large icon is optional: only a nonzero id is decoded into a bitmap.
        int largeIcon = config.getIconResId(PushConfig.IconSize.large);
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }

        String campaignKey = data.get("campaignKey");
        // The deep link is read from the data key deepLink and may be absent.
        Intent intent = createContentIntent(context, config, data.get("deepLink"));
        if (intent != null) {
            // FLAG_UPDATE_CURRENT lets a newer push for the same campaign replace the data of the
            // pending intent; FLAG_IMMUTABLE is required when targeting Android 12 or later.
            builder.setContentIntent(PendingIntent.getActivity(context, campaignKey.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        // The same hash as the request code, so one campaign keeps one notification on screen.
        manager.notify(campaignKey.hashCode(), builder.build());
        LoggerUtils.debug(logTag, "Push shown: " + campaignKey);
    }

    /**
     * The move activity (or the app's launch activity when no class name is set), opening the
     * deep link when deep-link handling is on; null when moving is off.
     */
    private static Intent createContentIntent(Context context, PushConfig config, String deepLink) {
        // When moving is off the notification still shows, but tapping it opens nothing.
        if (!config.isMoveActivityEnabled()) {
            return null;
        }
        Intent intent;
        String className = config.getMoveActivityClassName();
        // With no class name the launcher intent is used, which is null when the package has no
        // launch activity.
        if (CryptoUtils.isEmpty(className)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            intent = new Intent().setClassName(context, className);
        }
        // Both ways can end without an intent, and then the notification gets no tap action.
        if (intent == null) {
            return null;
        }
        // The deep link only sets the action and data on the chosen intent, so the same activity
        // receives it as a VIEW intent.
        if (config.isDeepLinkHandlingEnabled() && !CryptoUtils.isEmpty(deepLink)) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(deepLink));
        }
        // NEW_TASK is needed because the intent starts from outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
