package com.syvorio.woongjinbooks.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        HashMap<String, String> headers = new HashMap<>(Map.of("X-Token", "t1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSubWebView.class)
                .putExtra("extra_return_url", PAGE).putExtra("extra_header", headers);
        ActSubWebView sub = Robolectric.buildActivity(ActSubWebView.class, intent).setup().get();
        WebView web = sub.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        assertEquals(headers, shadow.getLastAdditionalHttpHeaders());

        shadow.setCanGoBack(true);
        sub.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());

        web.loadUrl("https://m.store.example/item/3");
        sub.getOnBackPressedDispatcher().onBackPressed();
        Host.idle(20);
        assertEquals("on the store host the page handles back", 1, shadow.getGoBackInvocations());
        assertEquals("javascript:fnBackKey()", shadow.getLastLoadedUrl());

        web.loadUrl(PAGE);
        shadow.setCanGoBack(false);
        sub.getOnBackPressedDispatcher().onBackPressed();
        Host.idle(20);
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals("javascript:fnBackKey()", shadow.getLastLoadedUrl());
        assertFalse(sub.isFinishing());
    }

    @Test
    public void closeWebViewShowsTitleAndReturnsThePageCallback() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSubCloseWebView.class)
                .putExtra(ActSubCloseWebView.EXTRA_RETURN_URL, PAGE)
                .putExtra(ActSubCloseWebView.EXTRA_RETURN_TITLE, "이벤트")
                .putExtra(ActSubCloseWebView.EXTRA_RETURN_SHOW_CLOSE_BTN, true);
        ActSubCloseWebView sub = Robolectric.buildActivity(ActSubCloseWebView.class, intent).setup().get();
        assertEquals(PAGE, shadowOf((WebView) sub.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("이벤트", ((TextView) sub.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.ll_top).getVisibility());

        sub.webBridge.toDoGetSubViewCallBack("fnCoupon", "it's done");
        assertTrue(sub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());
        Intent result = shadowOf(sub).getResultIntent();
        assertEquals("fnCoupon", result.getStringExtra(ActSubCloseWebView.EXTRA_RETURN_FUNCTION));
        assertEquals("it's done", result.getStringExtra(ActSubCloseWebView.EXTRA_RETURN_ARGUMENT));
    }

    @Test
    public void closeButtonOnlyWhenAskedAndItFinishesWithoutResult() {
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), ActSubCloseWebView.class)
                .putExtra(ActSubCloseWebView.EXTRA_RETURN_URL, PAGE);
        ActSubCloseWebView hidden = Robolectric.buildActivity(ActSubCloseWebView.class, plain).setup().get();
        assertEquals(View.GONE, hidden.findViewById(R.id.ll_top).getVisibility());

        ActSubCloseWebView shown = Robolectric.buildActivity(ActSubCloseWebView.class,
                plain.putExtra(ActSubCloseWebView.EXTRA_RETURN_SHOW_CLOSE_BTN, true)).setup().get();
        shown.findViewById(R.id.ib_close).performClick();
        assertTrue(shown.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shown).getResultCode());
    }
}
