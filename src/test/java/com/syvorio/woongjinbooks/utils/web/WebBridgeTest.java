/*
 * Exercises WebBridge, whose methods the MainActivity page calls, in Robolectric from call to
 * effect. Each call is checked by the javascript: URLs it loads into the WebView (collected by
 * MainActivityTest.after and loads), the activities it starts, the preferences it changes, the SDK
 * events and member actions that reach StubServer, and the events left in the Facebook SDK's
 * queue. setUp starts a real MainActivity so the bridge has its page, and turns off the
 * Facebook-link and multi-image flags some tests turn on.
 */
package com.syvorio.woongjinbooks.utils.web;

import static com.syvorio.woongjinbooks.view.MainActivityTest.after;
import static com.syvorio.woongjinbooks.view.MainActivityTest.loads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.WebView;

import com.facebook.FacebookActivity;
import com.facebook.appevents.AccessTokenAppIdPair;
import com.facebook.appevents.AppEvent;
import com.facebook.appevents.AppEventCollection;
import com.facebook.appevents.AppEventQueue;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonObject;
import com.syvorio.woongjinbooks.App;
import com.syvorio.woongjinbooks.Host;
import com.syvorio.woongjinbooks.MyFirebaseMessagingServiceKt;
import com.syvorio.woongjinbooks.R;
import com.syvorio.woongjinbooks.utils.my.U;
import com.syvorio.woongjinbooks.view.ActSubCloseWebView;
import com.syvorio.woongjinbooks.view.ActSubWebView;
import com.syvorio.woongjinbooks.view.IntroActivity;
import com.syvorio.woongjinbooks.view.MainActivity;
import com.syvorio.woongjinbooks.view.image_zoom.ImageZoomActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * The UUID made from the ANDROID_ID that Host.start sets; the bridge passes it to the page.
     */
    private static final String UUID = "00000000-0000-0000-5fa2-c9e1b7d04a38";
    private StubServer server;
    private MainActivity main;
    private WebBridge bridge;
    private WebView web;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        server = Host.start();
        // setup() takes the activity through create, start and resume, so its webBridge and
        // webView exist.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = main.webBridge;
        web = main.findViewById(R.id.webView);
        notifications = (NotificationManager) App.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // U holds these flags in a singleton that outlives each test, so both are reset here.
        U.INSTANCE.setFacebookLink(false);
        U.INSTANCE.setMultiImageSelect(false);
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY); // keep its events in its queue
    }

    /**
     * Each getter answers by loading one javascript: call into the WebView, which after() returns.
     */
    @Test
    public void deviceInfoReachesThePage() {
        App.pref.setPushToken("tok-1");
        assertEquals(List.of("javascript:app_func_set_UUID('" + UUID + "')"), after(web, bridge::toDoGetUUID));
        assertEquals(List.of("javascript:app_func_set_device_token('" + UUID + "', 'android', '1.0.0', 'tok-1')"),
                after(web, bridge::toDoGetDeviceInfo));
        assertEquals(List.of("javascript:callbackSetVersion(\"1.0.0\")"), after(web, bridge::toDoGetVersion));
        // Reading push info also stores the permission it found: true at first, false once
        // notifications are disabled.
        assertTrue(App.pref.getPushPermission());
        shadowOf(notifications).setNotificationsEnabled(false);
        assertEquals(List.of("javascript:callbackGetDevicePushInfo(false)"), after(web, bridge::toDoGetDevicePushInfo));
        assertFalse(App.pref.getPushPermission());
    }

    @Test
    public void registStoresTheKeyAndLogoutForgetsIt() {
        assertEquals(List.of("javascript:saveSecureKey('k-42' , '" + UUID + "')"),
                after(web, () -> bridge.toDoRegist("{\"secure_key\":\"k-42\",\"name\":\"Kim\"}")));
        assertEquals("k-42", App.pref.getSeqToken());
        bridge.toDoLogout();
        assertEquals("", App.pref.getSeqToken());
    }

    /**
     * Without secure_key nothing is loaded into the page and the stored token stays.
     */
    @Test
    public void registWithoutAKeyKeepsTheStoredOne() {
        App.pref.setSeqToken("k-1");
        assertEquals(List.of(), after(web, () -> bridge.toDoRegist("{\"name\":\"Kim\"}")));
        assertEquals("k-1", App.pref.getSeqToken());
    }

    @Test
    public void subViewCallbackReachesMainPage() {
        // A sub view with a callback opens ActSubCloseWebView for result under ACT_SUB_CLOSE_WEB.
        bridge.toDoLoadSubView("https://m.bookstore.example/pop", "쿠폰", true);
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebBridge.ACT_SUB_CLOSE_WEB, open.requestCode);
        assertEquals(ActSubCloseWebView.class.getName(), open.intent.getComponent().getClassName());
        ActSubCloseWebView sub = Robolectric.buildActivity(ActSubCloseWebView.class, open.intent).setup().get();
        // The sub view's callback finishes it with a result naming the function and argument; fed
        // back to main, the argument is quoted with its apostrophe escaped.
        sub.webBridge.toDoGetSubViewCallBack("fnCoupon", "it's 10%");
        assertTrue(sub.isFinishing());
        assertEquals(List.of("javascript:fnCoupon('it\\'s 10%')"), after(web,
                () -> shadowOf(main).receiveResult(open.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent())));
    }

    /**
     * A sub view opened without a callback loads nothing into the page, whether it returns
     * cancelled or OK with an argument.
     */
    @Test
    public void subViewClosedWithoutCallbackSendsNothing() {
        bridge.toDoLoadSubView("https://m.bookstore.example/pop", "", false);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(List.of(), after(web, () -> {
            shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
            shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("extra_return_argument", "x"));
        }));
    }

    @Test
    public void loadUrlOpensSubViewBrowserOrLoadsInPlace() {
        // The url arrives URL-encoded and is decoded; the header list of one-entry objects becomes
        // one map with string values, so the number 2 becomes "2".
        Intent sub = started("{\"url\":\"https%3A%2F%2Fm.bookstore.example%2Fa%3Fb%3D1\",\"isExternal\":true,"
                + "\"subViewYn\":true,\"header\":[{\"X-A\":\"1\"},{\"X-B\":2}]}");
        assertEquals(ActSubWebView.class.getName(), sub.getComponent().getClassName());
        assertEquals("https://m.bookstore.example/a?b=1", sub.getStringExtra("extra_return_url"));
        assertEquals(Map.of("X-A", "1", "X-B", "2"), sub.getSerializableExtra("extra_header"));
        // With subViewYn true the sub view opens even for a url that is not external, and with no
        // header key no extra_header is set.
        assertFalse(started("{\"url\":\"/a\",\"isExternal\":false,\"subViewYn\":true}").hasExtra("extra_header"));
        // External paths without a scheme get a fixed host put in front, even when their query
        // holds a full URL; a url with its own scheme is opened as given.
        String[][] external = {{"/event/list", "https://m.shop.example/event/list"},
                {"/login?ret=https://m.bookstore.example/a", "https://m.shop.example/login?ret=https://m.bookstore.example/a"},
                {"http://m.publisher.example/index.do", "http://m.publisher.example/index.do"}};
        for (String[] c : external) {
            Intent browser = started("{\"url\":\"" + c[0] + "\",\"isExternal\":true,\"subViewYn\":false}");
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(c[1], browser.getDataString());
            // External urls open through ACTION_VIEW in a new task.
            assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        // Neither external nor a sub view: the url loads in place with the headers as extra HTTP
        // headers, a later load without header passes none, and no activity starts.
        assertEquals(List.of("https://m.bookstore.example/b"), after(web, () -> bridge.toDoLoadUrl(
                "{\"url\":\"https://m.bookstore.example/b\",\"isExternal\":false,\"subViewYn\":false,\"header\":[{\"X-A\":\"1\"}]}")));
        assertEquals(Map.of("X-A", "1"), shadowOf(web).getLastAdditionalHttpHeaders());
        assertEquals(List.of("/c"), after(web, () -> bridge.toDoLoadUrl("{\"url\":\"/c\",\"isExternal\":false,\"subViewYn\":false}")));
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private Intent started(String json) {
        bridge.toDoLoadUrl(json);
        assertEquals(List.of(), loads(web, 200));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void historyClearBackKeyAndNoHistory() {
        // Clearing history is deferred: it has not happened at once but has after the looper runs.
        bridge.toDoHistoryClear();
        assertFalse(shadowOf(web).wasClearHistoryCalled());
        loads(web, 100);
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        bridge.toDoBackKey();
        assertTrue(main.isFinishing());
        // A second MainActivity, since the first is already finishing.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.webBridge.toDoNoHistory();
        assertTrue(other.isFinishing());
    }

    @Test
    public void badgeStatusAndClear() {
        // With badge 3 and a notification shown, status reports true; clearing sets badge to 0,
        // cancels the notification and broadcasts a zero count naming IntroActivity as the class.
        App.pref.getPref().edit().putInt("badge", 3).apply();
        notifications.notify(MyFirebaseMessagingServiceKt.getNOTIFICATION_ID(), new Notification());
        assertEquals(List.of("javascript:callbackSetBadge(true)"), after(web, bridge::toDoBadgeStatus));
        assertEquals(List.of("javascript:callbackSetBadge(false)"), after(web, bridge::toDoBadgeClear));
        assertEquals(0, App.pref.getPref().getInt("badge", -1));
        assertEquals(0, shadowOf(notifications).size());
        List<Intent> sent = shadowOf(App.app).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals(App.app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals(IntroActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        assertEquals(List.of("javascript:callbackSetBadge(false)"), after(web, bridge::toDoBadgeStatus));
    }

    /**
     * Only FACEBOOK starts a login; another sns value or text that is not JSON starts nothing and
     * throws nothing out of the call.
     */
    @Test
    public void snsLoginStartsFacebookLoginOnly() {
        bridge.toDoSnsLogin("{\"sns\":\"FACEBOOK\",\"req_type\":\"join\"}");
        IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        bridge.toDoSnsLogin("{\"sns\":\"KAKAO\",\"req_type\":\"join\"}");
        bridge.toDoSnsLogin("not json");
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void analyticsEventsReachTheirSdks() throws Exception {
        U.INSTANCE.setFacebookLink(true);
        bridge.bridgeTracking(track("EVENT_NAME_VIEWED_CONTENT",
                "\"CONTENT_TYPE\":\"book\",\"CONTENT_ID\":\"G1\",\"CURRENCY\":\"KRW\",\"valueToSum\":\"12.5\""));
        JSONObject viewed = facebookEvents(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT).get(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT);
        assertEquals("G1", viewed.getString(AppEventsConstants.EVENT_PARAM_CONTENT_ID));
        assertEquals("KRW", viewed.getString(AppEventsConstants.EVENT_PARAM_CURRENCY));
        assertEquals(12.5, viewed.getDouble("_valueToSum"), 0);
        // Both flag changes happen before events are read, so facebookEvents is called first to
        // wait for the viewed-content event while the flag is on.
        U.INSTANCE.setFacebookLink(false); // not a visit from a Facebook link: nothing is logged
        bridge.bridgeTracking(track("EVENT_NAME_SEARCHED", "\"CONTENT_TYPE\":\"book\",\"SEARCH_STRING\":\"cat\""));
        // Gives a logged event 300 ms to reach the queue before the test checks it is absent.
        Host.idle(300);
        assertFalse(facebookEvents().containsKey(AppEventsConstants.EVENT_NAME_SEARCHED));
    }

    @Test
    public void facebookEventKindsAndTheirParameters() throws Exception {
        U.INSTANCE.setFacebookLink(true);
        String item = "\"CONTENT_TYPE\":\"book\",\"CONTENT_ID\":\"G1\",\"CONTENT\":\"Cat\"";
        // All five kinds carry the common content fields; below, each kind is checked for its own
        // extra parameter.
        bridge.bridgeTracking(track("EVENT_NAME_ADDED_TO_CART", item));
        bridge.bridgeTracking(track("EVENT_NAME_ADDED_TO_WISHLIST", item + ",\"valueToSum\":\"3\""));
        bridge.bridgeTracking(track("EVENT_NAME_PURCHASED", item + ",\"NUM_ITEMS\":2"));
        bridge.bridgeTracking(track("EVENT_NAME_SEARCHED", "\"CONTENT_TYPE\":\"book\",\"SEARCH_STRING\":\"cat\",\"SUCCESS\":\"yes\""));
        bridge.bridgeTracking(track("EVENT_NAME_INITIATED_CHECKOUT", item + ",\"NUM_ITEMS\":1,\"CURRENCY\":\"KRW\""));
        Map<String, JSONObject> events = facebookEvents(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
                AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, AppEventsConstants.EVENT_NAME_PURCHASED,
                AppEventsConstants.EVENT_NAME_SEARCHED, AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT);
        assertEquals("Cat", events.get(AppEventsConstants.EVENT_NAME_ADDED_TO_CART).getString(AppEventsConstants.EVENT_PARAM_CONTENT));
        assertEquals(3, events.get(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST).getDouble("_valueToSum"), 0);
        assertEquals(2, events.get(AppEventsConstants.EVENT_NAME_PURCHASED).getInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS));
        JSONObject search = events.get(AppEventsConstants.EVENT_NAME_SEARCHED);
        assertEquals("cat", search.getString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING));
        // SUCCESS sent as "yes" is logged as "1", and checkout gets payment-info-available "0"
        // though the page sent none.
        assertEquals("1", search.getString(AppEventsConstants.EVENT_PARAM_SUCCESS));
        JSONObject checkout = events.get(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT);
        assertEquals("0", checkout.getString(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE));
        assertEquals("KRW", checkout.getString(AppEventsConstants.EVENT_PARAM_CURRENCY));
    }

    /**
     * Neither a non-numeric valueToSum nor goods lacking a code may let an exception escape the
     * threads that handle them.
     */
    @Test
    public void malformedEventsEndOnlyTheirThread() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e)); // on a device: the app's end
        // Threads running before the calls are left out; only new ones named Thread-… are joined,
        // for up to 2 seconds each.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        U.INSTANCE.setFacebookLink(true);
        bridge.bridgeTracking(track("EVENT_NAME_VIEWED_CONTENT", "\"CONTENT_TYPE\":\"book\",\"CONTENT_ID\":\"G1\",\"valueToSum\":\"many\""));
        zalvitra("VC", "{\"goods\":[{\"name\":\"Cat\"}],\"screenId\":\"cart\"}");
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(2000);
        }
        // The default handler is put back before asserting.
        Thread.setDefaultUncaughtExceptionHandler(host);
        assertEquals(List.of(), uncaught);
    }

    private static String track(String key, String value) {
        // Builds the JSON bridgeTracking parses: type fb, the event key name and its parameter
        // object.
        return "{\"type\":\"fb\",\"id\":\"1\",\"key\":\"" + key + "\",\"value\":{" + value + "}}";
    }

    /** Waits until the Facebook SDK's event queue holds the named events; returns all it got, by name. */
    private static Map<String, JSONObject> facebookEvents(String... names) throws Exception {
        // AppEventQueue keeps its pending events in a private static field, read here by
        // reflection.
        Field queue = AppEventQueue.class.getDeclaredField("appEventCollection");
        queue.setAccessible(true);
        Map<String, JSONObject> got = new HashMap<>();
        Host.until("Facebook events", () -> {
            try {
                AppEventCollection events = (AppEventCollection) queue.get(null);
                // Iterates a copy of the key set rather than the SDK's own set.
                for (AccessTokenAppIdPair key : new ArrayList<>(events.keySet())) {
                    for (AppEvent e : events.get(key).getEventsToPersist()) got.put(e.getName(), e.getJSONObject());
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            // With no names given, the first poll already satisfies the wait.
            return got.keySet().containsAll(List.of(names));
        });
        return got;
    }

    @Test
    public void sdkEventsReachTheServer() {
        // PUSH with pushYn y posts one member action, AP with agreedAP true in appData; it is
        // awaited before the rest so it is the first one recorded.
        zalvitra("PUSH", "{\"pushYn\":\"y\"}");
        Host.until("AP", () -> server.requests("/api/member/action").size() == 1);
        JsonObject ap = server.requests("/api/member/action").get(0).json();
        String goods = "[{\"name\":\"Cat\",\"code\":\"G1\",\"cat\":\"C1\",\"cateNm\":\"Novel\",\"prc\":\"1000\","
                + "\"salePrc\":\"900\",\"amt\":\"900\",\"cnt\":2,\"img\":\"g1.png\"}]";
        zalvitra("AD_PUSH", "{\"pushYn\":\"N\"}");
        zalvitra("WC", "{\"user\":{\"userJoinId\":\"u1\"},\"screenId\":\"join\"}");
        zalvitra("VG", "{\"goods\":" + goods + ",\"screenId\":\"goods\"}");
        zalvitra("VC", "{\"goods\":" + goods + ",\"screenId\":\"cart\"}");
        zalvitra("CA", "{\"category\":{\"cateCd\":\"C1\",\"cateNm\":\"Novel\"},\"screenId\":\"cate\"}");
        zalvitra("PU", "{\"orderNo\":\"O-9\",\"goods\":" + goods + ",\"screenId\":\"done\"}");
        zalvitra("OR", "{\"goods\":" + goods + ",\"screenId\":\"order\"}");
        zalvitra("SE", "{\"keyword\":\"cat\",\"screenId\":\"search\"}");
        zalvitra("ETC", "{\"screenId\":\"etc\"}");
        // The eight other types each post one /api/event, and member actions reach three in all,
        // with codes AA, AP and AP.
        Host.until("8 events, 3 member actions", () -> server.requests("/api/event").size() == 8
                && server.requests("/api/member/action").size() == 3);
        assertEquals("AP", ap.get("actionCd").getAsString());
        assertTrue(ap.getAsJsonObject("appData").get("agreedAP").getAsBoolean());
        assertEquals(List.of("AA", "AP", "AP"), server.requests("/api/member/action").stream()
                .map(r -> r.json().get("actionCd").getAsString()).sorted().collect(Collectors.toList()));
        Map<String, JsonObject> events = server.requests("/api/event").stream().map(StubServer.Recorded::json)
                .collect(Collectors.toMap(j -> j.get("actionCd").getAsString(), j -> j));
        assertEquals("u1", events.get("WC").get("memberId").getAsString());
        for (String cd : new String[] {"VG", "VC", "PU", "OR"}) {
            // Every goods event maps code to goodsCd; goodsCnt is 2 for VC from cnt, while VG
            // sends 1 with the same goods.
            assertEquals(cd, "G1", events.get(cd).getAsJsonArray("goods").get(0).getAsJsonObject().get("goodsCd").getAsString());
        }
        assertEquals(1, events.get("VG").getAsJsonArray("goods").get(0).getAsJsonObject().get("goodsCnt").getAsInt());
        assertEquals(2, events.get("VC").getAsJsonArray("goods").get(0).getAsJsonObject().get("goodsCnt").getAsInt());
        assertEquals("Novel", events.get("CA").getAsJsonObject("category").get("cateNm").getAsString());
        assertEquals("O-9", events.get("PU").get("orderNo").getAsString());
        assertEquals("cat", events.get("SE").get("searchKwd").getAsString());
        assertEquals("etc", events.get("ETC").get("screenId").getAsString());
        // ETC carries the page's screenId and, in appData, the activity's simple name as
        // screenAct.
        assertEquals("MainActivity", events.get("ETC").getAsJsonObject("appData").get("screenAct").getAsString());
    }

    private void zalvitra(String type, String value) {
        bridge.toDoZalvitra("{\"type\":\"" + type + "\",\"value\":" + value + "}");
    }

    @Test
    public void sdkUserReachesTheServer() {
        App.pref.setPushToken("tok-1");
        // One user call posts three member actions: LI with memberId, TK with the stored push
        // token, and MC with the member fields under short names such as grade and age.
        bridge.toDoZalvitraUser("{\"value\":{\"member_id\":\"m1\",\"member_grade\":\"VIP\",\"member_gender\":\"F\","
                + "\"member_age\":\"30\",\"member_type\":\"T\"}}");
        Host.until("3 member actions", () -> server.requests("/api/member/action").size() == 3);
        Map<String, JsonObject> calls = server.requests("/api/member/action").stream().map(StubServer.Recorded::json)
                .collect(Collectors.toMap(j -> j.get("actionCd").getAsString(), j -> j));
        assertEquals("m1", calls.get("LI").get("memberId").getAsString());
        assertEquals("tok-1", calls.get("TK").getAsJsonObject("appData").get("token").getAsString());
        JsonObject member = calls.get("MC").getAsJsonObject("memberData");
        assertEquals("VIP", member.get("grade").getAsString());
        assertEquals("30", member.get("age").getAsString());
    }

    @Test
    public void settingsResultAndLoungeApps() {
        // Opens the app's details settings for result under SETTING_PERMISSION; even a cancelled
        // return sends the page the current push permission and stores it in Pref.
        bridge.toDoSetDevicePushInfo();
        IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebBridge.SETTING_PERMISSION, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + App.app.getPackageName(), settings.intent.getDataString());
        shadowOf(notifications).setNotificationsEnabled(false);
        assertEquals(List.of("javascript:callbackGetDevicePushInfo(false)"),
                after(web, () -> shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)));
        assertFalse(App.pref.getPushPermission());

        // With no app handling the loungebooks scheme, login opens that app's market page in a new
        // task.
        bridge.toDoLoungeLogin();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.syvorio.bookclublounge", market.getDataString());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ComponentName lounge = new ComponentName("com.syvorio.bookclublounge", "com.syvorio.bookclublounge.Login");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("loungebooks");
        // Once an activity handles the scheme, go and login open it with different type values.
        shadowOf(App.app.getPackageManager()).addActivityIfNotPresent(lounge);
        shadowOf(App.app.getPackageManager()).addIntentFilterForActivity(lounge, filter);
        bridge.toDoLoungeGo();
        assertEquals("loungebooks://login?type=loadBooksPage", shadowOf(main).getNextStartedActivity().getDataString());
        bridge.toDoLoungeLogin();
        assertEquals("loungebooks://login?type=returnBooks", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void galleryModeZoomAndDownload() {
        // Lowercase y also turns multi-image on, null leaves it as it was, and a new page load
        // through shouldOverrideUrlLoading turns it off.
        bridge.toDoSetGallery("y");
        assertTrue(U.INSTANCE.isMultiImage());
        bridge.toDoSetGallery(null);
        assertTrue(U.INSTANCE.isMultiImage());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.bookstore.example/review");
        assertFalse(U.INSTANCE.isMultiImage()); // a new page starts in single mode
        // Y then N leaves it off.
        bridge.toDoSetGallery("Y");
        bridge.toDoSetGallery("N");
        assertFalse(U.INSTANCE.isMultiImage());

        // The comma-joined image list is passed whole as the imageUrl extra.
        bridge.toDoZoomImageView("https://m.shop.example/a.png,https://m.shop.example/b.png");
        Intent zoom = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals("https://m.shop.example/a.png,https://m.shop.example/b.png", zoom.getStringExtra("imageUrl"));

        // A file name holding ../ is not queued; only b.pdf is, saved under its own name in the
        // public Downloads directory.
        bridge.toDoDownloadFile("https://m.shop.example/files/a.pdf", "../a.pdf");
        bridge.toDoDownloadFile("https://m.shop.example/files/b.pdf", "b.pdf");
        loads(web, 200);
        DownloadManager downloads = (DownloadManager) App.app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse("https://m.shop.example/files/b.pdf"), shadowOf(request).getUri());
        assertEquals("b.pdf", shadowOf(request).getTitle());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(Uri.fromFile(new File(dir, "b.pdf")), shadowOf(request).getDestination());
    }
}
