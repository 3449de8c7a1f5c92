/*
 * Checks two in-app web screens built from intent extras. ActSubWebView must load the given URL
 * with the given extra headers. On back it uses WebView history in one case; in the others it
 * passes the back key to the page by loading javascript:fnBackKey(), and it does not finish.
 * ActSubCloseWebView shows its top bar, title and close button only when the show-close extra is
 * true, and that button finishes it with RESULT_CANCELED.
 */
package com.syvorio.woongjinbooks.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvorio.woongjinbooks.Host;
import com.syvorio.woongjinbooks.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SubWebViewTest {
    private static final String PAGE = "https://m.bookstore.example/event/1";

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void subWebViewLoadsWithHeadersAndBackGoesBackOffTheStore() {
        // The header map travels as a Serializable extra and must come back equal as the load's
        // additional HTTP headers.
        HashMap<String, String> headers = new HashMap<>(Map.of("X-Token", "t1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSubWebView.class)
                .putExtra("extra_return_url", PAGE).putExtra("extra_header", headers);
        ActSubWebView sub = Robolectric.buildActivity(ActSubWebView.class, intent).setup().get();
        WebView web = sub.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        assertEquals(headers, shadow.getLastAdditionalHttpHeaders());

        // With PAGE loaded and history available, back must call goBack once, not run the page
        // script.
        shadow.setCanGoBack(true);
        sub.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());

        // The first URL has history, yet back is still answered with the page script, so the
        // loaded address decides the path and not history alone. PAGE without history also goes to
        // the script rather than finishing.
        for (String url : new String[] {"https://m.store.example/item/3", PAGE}) {
            web.loadUrl(url);
            shadow.setCanGoBack(!url.equals(PAGE));
            sub.getOnBackPressedDispatcher().onBackPressed();
            // The last loaded URL is read only after idling, so the script load may be posted
            // rather than run inside onBackPressed.
            Host.idle(20);
            assertEquals("the page handles back", "javascript:fnBackKey()", shadow.getLastLoadedUrl());
        }
        // Neither loop pass called goBack, so the count stays at the single call from earlier.
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(sub.isFinishing());
    }

    @Test
    public void closeWebViewShowsTitleAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSubCloseWebView.class)
                .putExtra(ActSubCloseWebView.EXTRA_RETURN_URL, PAGE).putExtra(ActSubCloseWebView.EXTRA_RETURN_TITLE, "이벤트");
        ActSubCloseWebView plain = Robolectric.buildActivity(ActSubCloseWebView.class, intent).setup().get();
        // Without the show-close extra the top bar is GONE, yet the URL still loads.
        assertEquals(View.GONE, plain.findViewById(R.id.ll_top).getVisibility());
        assertEquals(PAGE, shadowOf((WebView) plain.findViewById(R.id.webView)).getLastLoadedUrl());

        // The same intent object gets the flag added, so the URL and title extras are unchanged
        // between the two launches.
        ActSubCloseWebView closable = Robolectric.buildActivity(ActSubCloseWebView.class,
                intent.putExtra(ActSubCloseWebView.EXTRA_RETURN_SHOW_CLOSE_BTN, true)).setup().get();
        assertEquals(View.VISIBLE, closable.findViewById(R.id.ll_top).getVisibility());
        assertEquals("이벤트", ((TextView) closable.findViewById(R.id.tv_title)).getText().toString());
        closable.findViewById(R.id.ib_close).performClick();
        assertTrue(closable.isFinishing());
        // The close button sets no OK result, so the caller sees RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closable).getResultCode());
    }
}
