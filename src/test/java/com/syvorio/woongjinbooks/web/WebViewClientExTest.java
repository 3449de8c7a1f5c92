/*
 * Checks under Robolectric how the app's WebView client routes links. Intent links become app
 * launches, fallback page loads or store pages, and custom app schemes go to an installed app or
 * to the store. Ordinary web links stay in the WebView. setUp builds MainActivity, takes the
 * client off its WebView and installs only a store app; each test installs the other apps it
 * needs, so which activities resolve decides which branch a link takes. Results are read from the
 * boolean the client returns, the next started activity, or the WebView's last loaded URL.
 */
package com.syvorio.woongjinbooks.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.syvorio.woongjinbooks.App;
import com.syvorio.woongjinbooks.Host;
import com.syvorio.woongjinbooks.R;
import com.syvorio.woongjinbooks.view.ActSubWebView;
import com.syvorio.woongjinbooks.view.MainActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewClientExTest {
    private static final String FALLBACK = "S.browser_fallback_url=https%3A%2F%2Fm.bookstore.example%2Fapp;";
    private MainActivity main;
    private WebView web;
    private WebViewClientEx client;

    @Before
    public void setUp() {
        Host.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.findViewById(R.id.webView);
        // The client is read back from the shadow, so the tests call the same instance
        // MainActivity set on its WebView.
        client = (WebViewClientEx) shadowOf(web).getWebViewClient();
        install("com.android.vending", "market"); // the device's store; other apps only as a test installs them
        // Makes startActivity throw ActivityNotFoundException when no installed activity resolves
        // the intent, so links to apps that aren't installed take their missing-app path.
        shadowOf(App.app).checkActivities(true);
    }

    /** A device with an app (package pkg) that opens links of the scheme. */
    private static void install(String pkg, String scheme) {
        // Registers one activity whose filter takes VIEW with the DEFAULT and BROWSABLE categories
        // for the scheme, the categories a browsable link intent carries; addActivityIfNotPresent
        // keeps a repeated install from adding the activity twice.
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        shadowOf(App.app.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(App.app.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET with a user gesture, as a tapped top-level link would give; only the
        // URL differs between calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one launch
        // and gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void intentLinkOpensItsAppAndWebLinksStay() {
        install("com.example.book", "bookapp");
        assertTrue(client.shouldOverrideUrlLoading(web,
                request("intent://open?x=1#Intent;scheme=bookapp;package=com.example.book;end")));
        Intent app = next(main);
        assertEquals("bookapp://open?x=1", app.getDataString());
        assertEquals("com.example.book", app.getPackage());
        // An https link returns false, leaving the WebView to load it, and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://m.bookstore.example/goods/1")));
        // a link naming a component of the app's own opens nothing
        assertTrue(client.shouldOverrideUrlLoading(web,
                request("intent:#Intent;component=com.syvorio.woongjinbooks/.view.ActSubWebView;end")));
        assertNull(next(main));
    }

    @Test
    public void intentLinkWithoutItsAppFallsBackOrGoesToMarket() {
        // No bookapp app is installed here, so the S. string extra browser_fallback_url is
        // expected to load in the WebView instead.
        assertTrue(client.shouldOverrideUrlLoading(web,
                request("intent://open#Intent;scheme=bookapp;package=com.example.book;" + FALLBACK + "end")));
        assertEquals("https://m.bookstore.example/app", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, request("intent://open#Intent;scheme=bookapp;package=com.example.book;end")));
        assertEquals("market://details?id=com.example.book", next(main).getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, request("intent://open#Intent;scheme=bookapp;end"))); // no package: no market
        assertNull(next(main));
        // An intent link whose fragment holds only an unknown key returns false.
        assertFalse(client.shouldOverrideUrlLoading(web, request("intent://open#Intent;zzz=1;end")));

        // The same fallback is checked from ActSubWebView's own client, which must load it in that
        // WebView and start nothing from MainActivity.
        ActSubWebView sub = Robolectric.buildActivity(ActSubWebView.class,
                new Intent(App.app, ActSubWebView.class).putExtra("extra_return_url", "https://m.bookstore.example/sub")).setup().get();
        WebView subWeb = sub.findViewById(R.id.webView);
        assertTrue(shadowOf(subWeb).getWebViewClient().shouldOverrideUrlLoading(subWeb,
                request("intent://open#Intent;scheme=bookapp;package=com.example.book;" + FALLBACK + "end")));
        assertEquals("https://m.bookstore.example/app", shadowOf(subWeb).getLastLoadedUrl());
        assertNull(next(main));
    }

    @Test
    public void appSchemesOpenTheirApps() {
        install("net.daum.android.map", "kakaomap");
        install("com.example.pay", "paycard");
        install("com.example.browser", "https");
        // These tests call the String overload of shouldOverrideUrlLoading rather than the request
        // one.
        assertTrue(client.shouldOverrideUrlLoading(web, "kakaomap://route?sp=1,2"));
        assertEquals("kakaomap://route?sp=1,2", next(main).getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "paycard://pay?id=7"));
        assertEquals("paycard://pay?id=7", next(main).getDataString());
        // naver links leave for the browser, except its login pages
        assertTrue(client.shouldOverrideUrlLoading(web, "https://m.place.naver.com/x"));
        assertEquals("https://m.place.naver.com/x", next(main).getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://nid.naver.com/oauth2.0/authorize"));
        assertNull(next(main));
    }

    @Test
    public void missingAppsGoToTheMarket() {
        // Each pair is a link to an app that isn't installed, and the package whose store page it
        // must open; the first three links name no package, so the client is expected to map those
        // schemes to packages itself.
        String[][] cases = {
                {"kakaomap://route?sp=1,2", "net.daum.android.map"},
                {"ispmobile://TID=1", "kvp.jjy.MispAndroid320"},
                {"kftc-bankpay://eftpay?x=1", "com.kftc.bankpay.android"},
                {"intent://pay#Intent;scheme=shinhan-sr-ansimclick;package=com.shcard.smartpay;end", "com.shcard.smartpay"},
        };
        for (String[] c : cases) {
            assertTrue(c[0], client.shouldOverrideUrlLoading(web, c[0]));
            // c[0] serves as the assertion message, naming the link that failed.
            assertEquals(c[0], "market://details?id=" + c[1], next(main).getDataString());
        }
        assertTrue(client.shouldOverrideUrlLoading(web, "unknownapp://x")); // kept from the WebView, which can't load it
        assertNull(next(main));
    }
}
