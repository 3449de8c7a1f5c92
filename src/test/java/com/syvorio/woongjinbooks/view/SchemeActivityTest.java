/*
 * Checks how SchemeActivity routes links opened with ACTION_VIEW: each supported link must start
 * the next screen with the link's decoded query value as a string extra, then finish. routes()
 * runs every row of LINKS against one expected target. The target depends only on whether a
 * MainActivity was already built in the same test, so the second test builds one before calling
 * it. Links that are incomplete or unrelated start nothing and finish; the https promo link in the
 * third test starts nothing and stays open.
 */
package com.syvorio.woongjinbooks.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.syvorio.woongjinbooks.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {
    /**
     * Each row holds the link, the extra key and the expected value. The second and third rows
     * check percent-decoding, for example %7B%22a%22%3A1%7D arriving as {"a":1}. Only row 0
     * carries a contract number.
     */
    private static final String[][] LINKS = {
        {"bookslounge://login?userSeq=77&contractNumber=C-9", SchemeActivity.EXTRA_KEY_LOUNGE_SEQ, "77"},
        {"wjbooksopen://action?strData=%7B%22a%22%3A1%7D", SchemeActivity.EXTRA_KEY_STR_DATA, "{\"a\":1}"},
        {"wjbooksgroobee://action?url=%2Fmobile%2Fgoods%3Fno%3D5", SchemeActivity.EXTRA_KEY_ZALVITRA_URL, "/mobile/goods?no=5"},
    };

    @Before
    public void setUp() {
        Host.start();
    }

    private static SchemeActivity open(String link) {
        // setup() drives create, start and resume, so whatever the activity starts or finishes in
        // those callbacks is visible as soon as this returns.
        return Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    /** Each link reaches the target with its extra; only Main is brought forward with CLEAR_TOP. */
    private static void routes(Class<?> target) {
        for (String[] link : LINKS) {
            SchemeActivity scheme = open(link[0]);
            Intent next = shadowOf(scheme).getNextStartedActivity();
            assertEquals(link[0], target.getName(), next.getComponent().getClassName());
            assertEquals(link[2], next.getStringExtra(link[1]));
            // Compared by reference to LINKS[0]: the contract number extra must be "C-9" for the
            // login link and absent (null) for every other row.
            assertEquals(link == LINKS[0] ? "C-9" : null, next.getStringExtra(SchemeActivity.EXTRA_KEY_LOUNGE_CONTRACT_NUM));
            // CLEAR_TOP must be set exactly when the target is MainActivity, and never on the
            // intent to IntroActivity.
            assertEquals(target == MainActivity.class, (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(scheme.isFinishing());
        }
    }

    @Test
    public void linksStartIntroWhenMainIsNotRunning() {
        routes(IntroActivity.class);
    }

    @Test
    public void linksReachTheRunningMainWithClearTop() {
        // A live MainActivity in this test is what switches every link's route from Intro to Main.
        Robolectric.buildActivity(MainActivity.class).setup();
        routes(MainActivity.class);
    }

    @Test
    public void oneLinkWaitsForAppsFlyerAndOtherLinksJustFinish() {
        SchemeActivity onelink = open("https://woongjinmarket.onelink.me/Ab12/promo");
        // This link neither finishes nor starts anything during setup; it stays open for a later
        // answer.
        assertFalse(onelink.isFinishing());
        assertNull(shadowOf(onelink).getNextStartedActivity());

        // Each link here differs from a table row in one way: no contract number, no strData, a
        // different host, or an unrelated https address. Each must finish without starting an
        // activity.
        for (String other : new String[] {"bookslounge://login?userSeq=77", "wjbooksopen://action",
                "wjbooksgroobee://other?url=%2Fa", "https://m.bookstore.example/x"}) {
            SchemeActivity scheme = open(other);
            assertTrue(other, scheme.isFinishing());
            assertNull(other, shadowOf(scheme).getNextStartedActivity());
        }
    }
}
