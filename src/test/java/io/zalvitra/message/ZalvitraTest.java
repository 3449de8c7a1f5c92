/*
 * Drives the Zalvitra messaging SDK inside the app under Robolectric, against the StubServer that
 * Host.start returns. Bridge and screen events go out as requests, and the server's replies show
 * in-app popups or store them for later. Web cookies are mapped to the user, and data pushes
 * become notifications. The presenter is a static singleton, so setUp clears its view, message,
 * activity and repository, the member id and queued API requests, then stores a known user id.
 * Asynchronous work is awaited with Host.until and checked through the server's recorded requests
 * or PrefsStore.
 */
package io.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.config.PrefsStore;
import app.net.requests.ApiPaths;
import app.net.requests.DateFormatter;
import app.request.AppData;
import app.request.RequestParams;
import app.view.BannerMessageView;

import com.android.volley.RequestQueue;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvorio.woongjinbooks.Host;
import com.syvorio.woongjinbooks.R;
import com.syvorio.woongjinbooks.view.IntroActivity;
import com.syvorio.woongjinbooks.view.MainActivity;
import com.syvorio.woongjinbooks.view.SchemeActivity;

import inappmessage.display.InAppMessagePresenter;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ZalvitraTest {
    /**
     * A popup with only a positive button: its close image is expected to be gone, and its
     * eventUrl and trackingId come back in the click report.
     */
    private static final String POPUP = "{\"messageType\":\"POPUP\",\"isRound\":1,"
            + "\"positiveButton\":{\"eventUrl\":\"https://m.bookstore.example/event/7\",\"trackingId\":\"trk-7\"}}";
    private static final String USER = "user-41";
    /**
     * One shared instance for every test, which is why setUp resets its fields.
     */
    private final InAppMessagePresenter presenter = InAppMessagePresenter.Holder.instance;
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
        presenter.windowState.messageView = null; // statics of earlier tests
        presenter.message = null;
        presenter.activity = null;
        presenter.repository = null;
        Zalvitra.getInstance().memberId = null;
        // App's start asked for a user id, maybe before the stand-in was up: drop that, keep a known one
        Zalvitra.getInstance().api.queue.cancelAll(request -> true);
        // The user id is stored encoded and committed synchronously, so it can be read before any
        // test's request builds its parameters.
        SharedPreferences.Editor editor = new PrefsStore(app).prefs.edit();
        PrefsStore.putEncodedString(editor, PrefsStore.userIdKey, USER);
        editor.commit();
    }

    @Test
    public void bridgeEventReachesServerAsRequestParams() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.webBridge.toDoZalvitra("{\"type\":\"ETC\",\"value\":{\"screenId\":\"goods_detail\"}}");
        // Waits until the stub server has recorded an /api/event request, then decodes the first
        // body back into RequestParams.
        Host.until("the event", () -> !server.requests("/api/event").isEmpty());

        RequestParams sent = new Gson().fromJson(server.requests("/api/event").get(0).body(), RequestParams.class);
        assertEquals(USER, sent.getUserId());
        AppData appData = sent.getAppData();
        assertEquals(app.getPackageName(), appData.getPackageName());
        assertEquals("1.0.0", appData.getAppVersion());
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), appData.getDeviceId());
        // screenAct is the activity's simple class name; screenData is the screenId from the
        // bridge JSON.
        assertEquals("MainActivity", appData.getScreenAct());
        assertEquals("goods_detail", appData.getScreenData());
        assertEquals(Zalvitra.sdkVersion, appData.getZalvitraSDK());
    }

    @Test
    public void pageCookieIsMappedToUserAndStored() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = main.findViewById(R.id.webView);
        String page = "https://m.bookstore.example/mobile/index/index";
        // The cookie is set for the page URL before onPageFinished, and wc-123 is expected to come
        // back as webCookieId.
        CookieManager.getInstance().setCookie(page, "zvcid=wc-123");
        // This time and the one taken after the asserts bound the stored date; both come from
        // DateFormatter, so they compare as strings of the same form.
        String before = DateFormatter.format(new Date());
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        // Waiting on the date, not on the request, means the whole mapping has been stored before
        // the asserts run.
        Host.until("the mapping stored", () -> stored(PrefsStore.webCookieMappedDateKey).matches("\\d{14}"));

        JsonObject sent = server.requests("/api/user/webcookie").get(0).json();
        assertEquals("wc-123", sent.get("webCookieId").getAsString());
        assertEquals(USER, sent.get("userId").getAsString());
        // cookieUser reads the stub's own mapping, showing that the server took the request and
        // not only that it was sent.
        assertEquals(USER, server.cookieUser("wc-123"));
        String when = stored(PrefsStore.webCookieMappedDateKey); // webCookieIdKey, userIdKey, webCookieMappedKey and webCookieMappedDateKey share one key: the date is put last
        assertTrue(when, before.compareTo(when) <= 0 && when.compareTo(DateFormatter.format(new Date())) <= 0);
    }

    @Test
    public void popupCampaignIsShownOpensItsUrlAndCloses() {
        server.addCampaign("cmp-7", "POP", POPUP, "ETC");
        // A second activity is built first and torn down once the popup shows, to check that its
        // destruction leaves a popup shown on MainActivity.
        ActivityController<SchemeActivity> other = Robolectric.buildActivity(SchemeActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BannerMessageView popup = popupAfterEvent(main);
        other.pause().stop().destroy();
        assertTrue("another activity's end leaves it", presenter.windowState.isShowing());
        assertEquals(View.GONE, popup.closeImage.getVisibility()); // no negative button
        Host.until("the shown report", () -> !server.requests("/api/report/shown").isEmpty());
        JsonObject shown = server.requests("/api/report/shown").get(0).json();
        assertEquals("cmp-7", shown.get("campaignKey").getAsString());
        assertEquals("POP", shown.get("msgType").getAsString());
        eventReplied(() -> Zalvitra.getInstance().setSearchKeyword(main, "cat", "search")); // a reply without a campaign

        // Tapping the content image must open eventUrl as a VIEW intent, close the popup and
        // report a banner click with the tracking id.
        popup.contentImage.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://m.bookstore.example/event/7"), opened.getData());
        assertFalse(presenter.windowState.isShowing());
        Host.until("the click report", () -> !server.requests("/api/report/click").isEmpty());
        JsonObject click = server.requests("/api/report/click").get(0).json();
        assertEquals("cmp-7", click.get("campaignKey").getAsString());
        assertEquals("trk-7", click.get("trackingId").getAsString());
        assertEquals("banner", click.getAsJsonObject("clickData").get("clickType").getAsString());
        assertEquals("https://m.bookstore.example/event/7", click.getAsJsonObject("clickData").get("clickUrl").getAsString());

        // A second screen event shows the popup again; tapping the root layout must clear the
        // presenter's view, message and campaign id, detach the layout and start nothing.
        BannerMessageView again = popupAfterEvent(main);
        again.rootLayout.performClick(); // a tap beside the card
        assertNull(presenter.windowState.messageView);
        assertNull(again.rootLayout.getParent());
        assertNull(presenter.message);
        assertNull(presenter.campaignId);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void popupForFinishedActivityIsShownOnNextResume() {
        server.addCampaign("cmp-8", "POP", POPUP, "ETC");
        // The event is sent and the activity finished before the reply is handled, so the popup is
        // expected to be stored under inAppMessagesKey rather than shown.
        MainActivity gone = Robolectric.buildActivity(MainActivity.class).setup().get();
        Zalvitra.getInstance().setScreenData(gone, "home");
        gone.finish();
        Host.until("the message stored", () -> !stored(PrefsStore.inAppMessagesKey).isEmpty());
        assertNull(presenter.windowState.messageView);

        // Resuming a new MainActivity is expected to load the stored message, show it in that
        // activity's window and empty the stored value.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until("the popup", presenter.windowState::isShowing);
        assertEquals(next, presenter.activity);
        assertEquals("cmp-8", presenter.campaignId);
        assertTrue(windowViews(next).contains(presenter.windowState.messageView.getRootView()));
        assertEquals("", stored(PrefsStore.inAppMessagesKey));
    }

    @Test
    public void replyWithoutCampaignForFinishedActivityStoresNothing() {
        MainActivity gone = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity finishes before the reply is handled, as in the test above, but the server
        // holds no campaign this time.
        eventReplied(() -> {
            Zalvitra.getInstance().setScreenData(gone, "home");
            gone.finish();
        });
        assertEquals("", stored(PrefsStore.inAppMessagesKey));
        Robolectric.buildActivity(MainActivity.class).setup(); // resumed: nothing stored to load
        assertNull(presenter.windowState.messageView);
    }

    @Test
    public void sdkPushIsShown() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A data-only message carrying a campaignKey; true from handleRemoteMessage means the SDK
        // took it.
        RemoteMessage sdkPush = new RemoteMessage.Builder("app@fcm").setData(Map.of("campaignKey", "cmp-9",
                "title", "Sale", "body", "Today only", "deepLink", "https://m.bookstore.example/event/9")).build();
        assertTrue(ZalvitraFirebaseMessagingService.handleRemoteMessage(app, sdkPush));
        // The notification id is the campaign key's hashCode, so the test looks it up with
        // "cmp-9".hashCode().
        Notification shown = shadowOf(manager).getNotification("cmp-9".hashCode());
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today only", shown.extras.getString(Notification.EXTRA_TEXT));
        // The content intent goes to IntroActivity with ACTION_VIEW and the deepLink as data, so a
        // tap enters through the launcher screen.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://m.bookstore.example/event/9"), open.getData());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    private BannerMessageView popupAfterEvent(MainActivity main) {
        // Sends a home screen event and waits for the presenter to show a window; the root view
        // must then be attached to this activity's window manager.
        Zalvitra.getInstance().setScreenData(main, "home");
        Host.until("the popup", presenter.windowState::isShowing);
        BannerMessageView popup = (BannerMessageView) presenter.windowState.messageView;
        assertTrue(windowViews(main).contains(popup.getRootView()));
        return popup;
    }

    /** Runs the event call, then the main looper until the event's reply has been handled. */
    private static void eventReplied(Runnable event) {
        AtomicBoolean replied = new AtomicBoolean();
        RequestQueue.RequestFinishedListener<Object> listener = request -> {
            // Matching on the path suffix lets other requests, such as reports, finish without
            // ending the wait.
            if (request.getUrl().endsWith(ApiPaths.eventPath)) replied.set(true);
        };
        // The listener is added before the event runs so that a fast reply is not missed, and it
        // is removed afterwards because the queue belongs to the shared SDK instance.
        Zalvitra.getInstance().api.queue.addRequestFinishedListener(listener);
        event.run();
        Host.until("the event's reply", replied::get);
        Zalvitra.getInstance().api.queue.removeRequestFinishedListener(listener);
    }

    private static List<View> windowViews(MainActivity activity) {
        // Robolectric records the views added through the activity's WindowManager, so membership
        // shows which window a popup was attached to.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    private String stored(String key) {
        // Missing keys read as the given default, which the tests compare against.
        return new PrefsStore(app).getDecodedString(key, "");
    }
}
