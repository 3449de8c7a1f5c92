/*
 * Checks the image zoom screen, which gets one string extra of comma-separated URLs. Each URL must
 * become a ViewPager page with a matching dot, and the close button finishes. An empty string
 * leaves the pager without an adapter, while back still finishes. open() idles the main looper
 * after setup, so posted work is done before the tests read views.
 */
package com.syvorio.woongjinbooks.view.image_zoom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.syvorio.woongjinbooks.Host;
import com.syvorio.woongjinbooks.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageZoomActivityTest {
    @Before
    public void setUp() {
        Host.start();
    }

    private static ImageZoomActivity open(String urls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageZoomActivity.class)
                .putExtra(ImageZoomActivity.KEY_IMAGE_URL, urls);
        ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return zoom;
    }

    @Test
    public void commaSeparatedUrlsBecomePagesWithDotsAndCloseFinishes() {
        ImageZoomActivity zoom = open("https://m.shop.example/a.png,https://m.shop.example/b.png,https://m.shop.example/c.png");
        ViewPager pager = zoom.findViewById(R.id.zoom_pager);
        // Three URLs split at the commas give three pages.
        assertEquals(3, pager.getAdapter().getCount());
        // The dots sit inside the indicator's first child, so the count is read there, one dot per
        // page.
        ViewGroup dots = (ViewGroup) ((ViewGroup) zoom.findViewById(R.id.dots_indicator)).getChildAt(0);
        assertEquals(3, dots.getChildCount());

        zoom.findViewById(R.id.btn_close).performClick();
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void noUrlsNoPages() {
        // An empty string gives no adapter at all, not an adapter with one empty page.
        ImageZoomActivity zoom = open("");
        assertNull(((ViewPager) zoom.findViewById(R.id.zoom_pager)).getAdapter());
        zoom.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(zoom.isFinishing());
    }
}
