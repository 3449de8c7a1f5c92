/*
 * Drives MyFirebaseMessagingService with a data-only push and checks the notification, its tap
 * intent, the badge count, the push code and the badge broadcast. Without MainActivity running,
 * the tap goes through IntroActivity with request code 0; with it running, the tap reopens
 * MainActivity with CLEAR_TOP, uses the stored push code as request code, and both counters go up
 * by one.
 */
package com.syvorio.woongjinbooks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.syvorio.woongjinbooks.utils.my.ExtKt;
import com.syvorio.woongjinbooks.view.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private static final String URL = "https://m.bookstore.example/event/7";

    @Before
    public void setUp() {
        Host.start();
    }

    /** Hands an app push to the service; returns the notification it shows. */
    private static Notification push() {
        // The service takes title, msg and url from the data map for the notification title, its
        // text and the link the tap opens.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "새 소식").addData("msg", "이벤트 시작").addData("url", URL).build();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Looked up by the service's fixed NOTIFICATION_ID, under which each push is posted.
        return shadowOf(manager).getNotification(MyFirebaseMessagingServiceKt.getNOTIFICATION_ID());
    }

    @Test
    public void appPushPostsANotificationOpeningTheUrlThroughIntro() {
        Notification shown = push();
        assertEquals("새 소식", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("이벤트 시작", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(URL, open.getStringExtra("extra_url"));
        assertTrue(open.getBooleanExtra("isPush", false));
        // With no push code stored yet the request code is 0; afterwards badge and push code are
        // both 1.
        assertEquals(0, shadowOf(shown.contentIntent).getRequestCode());
        assertEquals(1, ExtKt.prefInt("badge"));
        assertEquals(1, shown.number);
        assertEquals(Integer.valueOf(1), App.pref.getPushCode());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the badge update, carrying the new count.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void withMainRunningThePushReusesMainAndCountsOn() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // From badge 3 and push code 5: the tap uses request code 5, then badge becomes 4 and the
        // push code 6.
        ExtKt.prefInt("badge", 3);
        App.pref.setPushCode(5);
        Notification shown = push();
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertNotEquals(0, open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(5, shadowOf(shown.contentIntent).getRequestCode());
        assertEquals(4, ExtKt.prefInt("badge"));
        assertEquals(Integer.valueOf(6), App.pref.getPushCode());
    }

    @Test
    public void newTokenIsStoredAndNullKeepsIt() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("tok-1");
        // A null token is ignored, so the first token stays stored.
        service.onNewToken(null);
        assertEquals("tok-1", App.pref.getPushToken());
    }
}
