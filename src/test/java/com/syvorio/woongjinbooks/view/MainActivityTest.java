/*
 * Drives MainActivity's WebView under Robolectric and asserts which URLs and javascript calls it
 * loads, in order. It covers the secure-key login on start and the page-finished handling that
 * reveals the web view and registers the device. It also covers links from launch intents that
 * wait for the home page and run once, host checks that drop links, back-key rules, and links that
 * arrive while running. The helpers share one method: snapshot the last loaded URL, run an action
 * or the page-finished callback, then step the main looper task by task and collect each new URL.
 */
package com.syvorio.woongjinbooks.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import com.syvorio.woongjinbooks.App;
import com.syvorio.woongjinbooks.Host;
import com.syvorio.woongjinbooks.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The URLs the app is expected to build; LOGIN ends at its parameter, so a stored key or
     * nothing is appended directly.
     */
    static final String SHOP = "https://m.bookstore.example";
    static final String HOME = SHOP + "/mobile/index/index";
    static final String LOGIN = SHOP + "/auth/securekey_login?secure_key=";
    /**
     * The device id every expected device-token call carries.
     */
    static final String UUID = "00000000-0000-0000-5fa2-c9e1b7d04a38";

    @Before
    public void setUp() {
        // Started but not scripted: these tests judge only what the WebView loads.
        Host.start();
    }

    /** Runs the main looper's tasks for {@code ms} of its clock, one by one; returns what the WebView loaded meanwhile. */
    public static List<String> loads(WebView web, long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The end is on the looper's clock, which moves forward as delayed tasks run, so loads
        // delayed up to ms are caught without real waiting.
        long end = SystemClock.uptimeMillis() + ms;
        List<String> out = new ArrayList<>();
        String last = shadowOf(web).getLastLoadedUrl();
        // A zero next time means the queue is empty and ends the loop; with ms 0 only tasks
        // already due run, such as the fnBackKey call a back press posts.
        for (Duration next; !(next = looper.getNextScheduledTaskTime()).isZero() && next.toMillis() <= end; ) {
            looper.runOneTask();
            String now = shadowOf(web).getLastLoadedUrl();
            // A URL is recorded whenever the last loaded one changes after a task, so several
            // loads inside one task show only the final one.
            if (now != last) out.add(last = now);
        }
        return out;
    }

    static ActivityController<MainActivity> start(String... extras) {
        Intent intent = new Intent(App.app, MainActivity.class);
        // Extras are name, value pairs and must come in an even count.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static WebView web(MainActivity main) {
        return main.findViewById(R.id.webView);
    }

    /** Runs {@code action}; returns what the WebView loaded in it and in the next second. */
    public static List<String> after(WebView web, Runnable action) {
        // Snapshot before the action, so a load the action makes synchronously can be told apart
        // from the old page.
        String before = shadowOf(web).getLastLoadedUrl();
        action.run();
        List<String> out = new ArrayList<>();
        // Catches a load made directly by the action, which the looper loop would not record
        // because it only compares after running tasks.
        if (shadowOf(web).getLastLoadedUrl() != before) out.add(shadowOf(web).getLastLoadedUrl());
        out.addAll(loads(web, 1000));
        return out;
    }

    /** The page at {@code url} finished loading; returns what the app loaded then and in the next second. */
    static List<String> finished(MainActivity main, String url) {
        WebView web = web(main);
        // Loading the URL first makes the current page match the one reported as finished.
        web.loadUrl(url);
        // The app's WebViewClient gets the finish event directly, as a real page load would
        // trigger it.
        return after(web, () -> shadowOf(web).getWebViewClient().onPageFinished(web, url));
    }

    @Test
    public void mainPageLogsInWithStoredKeyAndHandlesPageFinished() {
        // The stored key, push token and intro image decide what the first load and its finish do.
        App.pref.setSeqToken("key-7");
        App.pref.setPushToken("tok-1");
        App.pref.setImgIntro("https://m.shop.example/app/images/a.png");
        Intent push = new Intent(App.app, MainActivity.class).putExtra("isPush", true)
                .putExtra("extra_url", "https://m.bookstore.example/event/9?a=1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        WebView web = web(main);
        // Start loads the login with the stored key, and the web view stays invisible until a page
        // finishes.
        assertEquals(LOGIN + "key-7", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, web.getVisibility());

        // Finishing the login page asks for the push layer and registers the device with app
        // version and push token; after that the intro image is hidden and the web view shown.
        assertEquals(Arrays.asList("javascript:callbackSetPushLayer()",
                "javascript:app_func_set_device_token('" + UUID + "', 'android', '1.0.0', 'tok-1')"),
                finished(main, LOGIN + "key-7"));
        assertEquals(View.GONE, main.findViewById(R.id.imgIntro).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // The push link waited for the home page, then opens through login as a percent-encoded
        // return_url (':' becomes %3A, '/' %2F, '?' %3F, '=' %3D). A second home finish loads
        // nothing, so neither the link nor the device-token call repeats.
        assertEquals(List.of(LOGIN + "key-7&return_url=https%3A%2F%2Fm.bookstore.example%2Fevent%2F9%3Fa%3D1"),
                finished(main, HOME));
        assertEquals(List.of(), finished(main, HOME));
    }

    @Test
    public void pendingLinksWaitForTheHomePageAndRunOnce() {
        // Each row gives the extra, its value, and the single load expected once home finishes.
        // Relative paths gain SHOP, string data becomes an escaped javascript argument, and the
        // deep link goes through login with only its path as return_url and an empty key.
        String[][] cases = {
                {"EXTRA_KEY_ZALVITRA_URL", "/goods/view?no=3", SHOP + "/goods/view?no=3"},
                {"EXTRA_KEY_ZALVITRA_URL", SHOP + "/cart", SHOP + "/cart"},
                {"EXTRA_KEY_STR_DATA", "it's", "javascript:callbackFromExternalApp('it\\'s')"},
                {"EXTRA_KEY_APPSFLYER_DEEP_LINK", SHOP + "/goods/1", LOGIN + "&return_url=%2Fgoods%2F1"},
        };
        for (String[] c : cases) {
            MainActivity main = start(c[0], c[1]).get();
            // A non-home page finishing must not run the pending link.
            assertFalse(c[1], finished(main, SHOP + "/event").contains(c[2]));
            assertEquals(c[1], List.of(c[2]), finished(main, HOME));
            assertEquals(c[1], List.of(), finished(main, HOME));
        }
        // a link to another host, named by a substring or made by the prefix, is not opened: its page would get the bridge
        for (String foreign : new String[] {"https://evil.example/?r=" + SHOP, ".evil.example/x"}) {
            MainActivity main = start("EXTRA_KEY_ZALVITRA_URL", foreign).get();
            finished(main, SHOP + "/event");
            assertEquals(foreign, List.of(), finished(main, HOME));
        }
        // lounge login: both the seq and the contract are needed; the push layer is asked for on the first run only
        MainActivity lounge = start("EXTRA_LOUNGE_SEQ", "123", "EXTRA_KEY_LOUNGE_CONTRACT_NUM", "456").get();
        assertEquals(Arrays.asList("javascript:app_func_lounge_login('123' , '456')",
                "javascript:app_func_set_device_token('" + UUID + "', 'android', '1.0.0', '')"), finished(lounge, HOME));
        // Seq alone starts no lounge login; only the device-token call follows, with an empty push
        // token because none is stored.
        MainActivity seqOnly = start("EXTRA_LOUNGE_SEQ", "123").get();
        assertEquals(List.of("javascript:app_func_set_device_token('" + UUID + "', 'android', '1.0.0', '')"),
                finished(seqOnly, HOME));
    }

    @Test
    public void backKeyOnHomeNeedsASecondPress() {
        MainActivity main = start().get();
        web(main).loadUrl(HOME);
        main.getOnBackPressedDispatcher().onBackPressed();
        // The first press on the home page only shows this toast.
        assertEquals("'뒤로버튼'을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backKeyRules() {
        MainActivity main = start().get();
        WebView web = web(main);
        web.loadUrl(HOME);
        main.getOnBackPressedDispatcher().onBackPressed();
        // Moving the stored press time back 2000 ms makes the next press count as a new first
        // press: one toast again, no finish.
        main.setMBackWait(main.getMBackWait() - 2000); // the first press was 2 s ago
        ShadowToast.reset();
        main.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());

        // With history, a page on another host or the named image page goes back inside the
        // WebView.
        shadowOf(web).setCanGoBack(true);
        String[] goBack = {"https://pay.example/step2", SHOP + "/images/ISMS_emblem_pop.jpg"};
        for (String url : goBack) {
            int before = shadowOf(web).getGoBackInvocations();
            web.loadUrl(url);
            main.getOnBackPressedDispatcher().onBackPressed();
            assertEquals(url, before + 1, shadowOf(web).getGoBackInvocations());
        }
        // A shop page other than home calls the page's fnBackKey instead of going back, even with
        // history, and so does an outside page with no history.
        web.loadUrl(SHOP + "/goods/1");
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(List.of("javascript:fnBackKey()"), loads(web, 0));
        shadowOf(web).setCanGoBack(false);
        web.loadUrl("https://pay.example/step1");
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(List.of("javascript:fnBackKey()"), loads(web, 0));
        // Only the two cases above called goBack, and no press finished the activity.
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
    }

    @Test
    public void pushWhileRunningLoadsItsUrl() {
        // While running, a push URL loads at once without waiting for the home page.
        ActivityController<MainActivity> main = start();
        assertEquals(List.of(SHOP + "/event/2"), after(web(main.get()),
                () -> main.newIntent(new Intent().putExtra("isPush", true).putExtra("extra_url", SHOP + "/event/2"))));
    }

    @Test
    public void eachLinkKindWhileRunning() {
        ActivityController<MainActivity> main = start();
        WebView web = web(main.get());
        // While running, links load at once, and the deep link opens directly rather than through
        // login. String data escapes backslash, quote and newline, so a\b'\n becomes a\\b\'\n.
        String[][] cases = {
                {"EXTRA_KEY_ZALVITRA_URL", "/goods/view?no=3", SHOP + "/goods/view?no=3"},
                {"EXTRA_KEY_ZALVITRA_URL", SHOP + "/cart", SHOP + "/cart"},
                {"EXTRA_KEY_STR_DATA", "a\\b'\n", "javascript:callbackFromExternalApp('a\\\\b\\'\\n')"},
                {"EXTRA_KEY_APPSFLYER_DEEP_LINK", SHOP + "/goods/1", SHOP + "/goods/1"},
        };
        for (String[] c : cases) {
            assertEquals(c[1], List.of(c[2]), after(web, () -> main.newIntent(new Intent().putExtra(c[0], c[1]))));
        }
        // The quote inside the seq is escaped, so the javascript string stays closed.
        assertEquals(List.of("javascript:app_func_lounge_login('1\\'2' , '34')"), after(web, () -> main.newIntent(
                new Intent().putExtra("EXTRA_LOUNGE_SEQ", "1'2").putExtra("EXTRA_KEY_LOUNGE_CONTRACT_NUM", "34"))));
        // not a network url, another host, or a half lounge login: nothing is loaded
        assertEquals(List.of(), after(web, () -> {
            main.newIntent(new Intent().putExtra("isPush", true).putExtra("extra_url", "https://evil.example/x"));
            main.newIntent(new Intent().putExtra("EXTRA_KEY_ZALVITRA_URL", "@evil.example/x"));
            main.newIntent(new Intent().putExtra("EXTRA_KEY_APPSFLYER_DEEP_LINK", "https://evil.example/?r=" + SHOP));
            // A javascript: scheme and, below, a market: link are not network URLs and are
            // dropped.
            main.newIntent(new Intent().putExtra("isPush", true).putExtra("extra_url", "javascript:alert(1)"));
            main.newIntent(new Intent().putExtra("EXTRA_KEY_APPSFLYER_DEEP_LINK", "market://details?id=x"));
            main.newIntent(new Intent().putExtra("EXTRA_KEY_LOUNGE_CONTRACT_NUM", "34"));
        }));
    }
}
