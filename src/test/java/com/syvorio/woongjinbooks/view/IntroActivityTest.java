/*
 * Drives IntroActivity under Robolectric against a scripted stub server and walks each branch of
 * its start-up sequence. The sequence covers the offline dialog with retry and close, the
 * maintenance notice and its time window, and the intro-image list with the image kept in
 * preferences. It then covers the version check with forced or optional update, and the permission
 * guide that hands launch extras on to MainActivity. Each test scripts the stub's replies, starts
 * a fresh activity through start, and waits with Host.until because replies arrive asynchronously.
 * Recorded requests show which endpoints the activity reached, and server.reset() separates the
 * stages inside one test.
 */
package com.syvorio.woongjinbooks.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.syvorio.woongjinbooks.App;
import com.syvorio.woongjinbooks.Host;
import com.syvorio.woongjinbooks.R;
import com.syvorio.woongjinbooks.utils.ui.DefaultDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StartApp;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * Scripted by each test before an activity starts; its request log is the evidence of how far
     * start-up went.
     */
    private StubServer server;
    private Context app;

    @Before
    public void setUp() {
        // Runs before every test, so each test gets its own server to script and inspect.
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void offlineStartOffersRetryAndClose() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity toasts the server error and shows a two-button
        // dialog on creation.
        shadowOf(cm).setActiveNetworkInfo(null);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(app.getString(R.string.msg_error_server), ShadowToast.getTextOfLatestToast());
        DefaultDialog dialog = (DefaultDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The left button retries: the maintenance request that follows proves the retry went out,
        // even though the network is still reported absent.
        dialog.findViewById(R.id.btnLeft).performClick();
        Host.until("the maintenance check", () -> !server.requests(StubServer.PM_PATH).isEmpty());

        // A second offline activity tests the right button; its creation toast is cleared first,
        // so the later assertion sees only a toast shown on closing.
        IntroActivity closed = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowToast.reset();
        ((DefaultDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnRight).performClick();
        Host.until("finish", closed::isFinishing);
        assertEquals(app.getString(R.string.msg_error_server), ShadowToast.getTextOfLatestToast());
        // One maintenance request across both activities: only the retry reached the server, and
        // closing sent nothing.
        assertEquals(1, server.requests(StubServer.PM_PATH).size());
    }

    @Test
    public void maintenanceInsideItsWindowShowsNoticeThenFinishes() {
        // The window starts an hour ago, cut to the whole minute so the HH:mm text matches
        // exactly, and lasts three hours, so now falls inside it; at 10:27:45 it runs 09:27:00 to
        // 12:27:00.
        LocalDateTime from = LocalDateTime.now().minusHours(1).withSecond(0).withNano(0), to = from.plusHours(3);
        server.setMaintenance(true, from, to, "서버 점검 안내", "점검 중에는 이용할 수 없습니다.");
        IntroActivity intro = start(new Intent());
        Dialog notice = awaitDialog();
        // The dialog prints both ends in this Korean-locale pattern with a weekday, after the
        // message and a blank line.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("yyyy/MM/dd(EEE) HH:mm", Locale.KOREA);
        assertEquals("서버 점검 안내", text(notice, R.id.tvTitle));
        assertEquals("점검 중에는 이용할 수 없습니다.\n\n*작업일시:\n" + shown.format(from) + " 부터\n" + shown.format(to) + " 까지",
                text(notice, R.id.tvDesc1));

        // Confirming the notice finishes the activity, and the absent intro-list request shows
        // start-up stopped at maintenance.
        notice.findViewById(R.id.btnRight).performClick();
        Host.until("finish", intro::isFinishing);
        assertFalse(notice.isShowing());
        assertTrue(server.requests("/app/intro").isEmpty());
    }

    @Test
    public void maintenanceOutsideItsWindowGoesOnAndFailedCheckFinishes() {
        // The maintenance flag is on but the window starts tomorrow, so it must be ignored and
        // start-up must reach the permission guide with no dialog.
        LocalDateTime tomorrow = LocalDateTime.now().plusDays(1);
        server.setMaintenance(true, tomorrow, tomorrow.plusHours(2), "점검", "내일 점검");
        server.setIntroEmptyList();
        IntroActivity intro = start(new Intent());
        Host.until("the permission guide", () -> intro.findViewById(R.id.layoutPermGuide).isShown());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(intro.isFinishing());

        server.reset();
        // A failed maintenance request ends start-up silently: the activity finishes with no
        // dialog and never asks for the intro list.
        server.failMaintenance();
        IntroActivity failed = start(new Intent());
        Host.until("finish", failed::isFinishing);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(server.requests("/app/intro").isEmpty());
    }

    @Test
    public void introListShowsOneImageKeptInPrefs() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        // Two images valid now; only one may be downloaded, and its full address, shop host plus
        // fetched path, is what preferences keep.
        server.addIntroImage("spring.png", StartApp.png(0xFF4A8F5C), now.minusDays(1), now.plusDays(1));
        server.addIntroImage("summer.png", StartApp.png(0xFF2E6FB0), now.minusDays(1), now.plusDays(1));
        IntroActivity intro = start(new Intent());
        ImageView image = intro.findViewById(R.id.imgIntro);
        Host.until("the intro image", () -> image.getDrawable() != null);

        // Only image downloads count here, so other start-up requests don't affect the size check.
        List<StubServer.Recorded> fetched = server.requests().stream().filter(r -> r.path().startsWith("/app/images/")).toList();
        assertEquals(1, fetched.size());
        assertEquals("https://" + StubServer.SHOP + fetched.get(0).path(), App.pref.getImgIntro());
        // A shown intro image hides the default layout.
        assertEquals(View.GONE, intro.findViewById(R.id.layoutDefault).getVisibility());
        Host.until("the version check", () -> !server.requests("/app/version").isEmpty());

        server.reset();
        server.addIntroImage("gone.png", StartApp.png(0xFF4A8F5C), now.minusDays(1), now.plusDays(1));
        // A 404 on the only image must not stall start-up: the version check still follows.
        server.setStatus("/app/images/gone.png", 404);
        start(new Intent());
        Host.until("the version check after an image that fails", () -> !server.requests("/app/version").isEmpty());
    }

    @Test
    public void emptyIntroListShowsDefaultLayoutAndEmptyReplyFinishes() {
        // An empty list shows the default layout and stores an empty intro image.
        server.setIntroEmptyList();
        IntroActivity intro = start(new Intent());
        Host.until("the version check", () -> !server.requests("/app/version").isEmpty());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.layoutDefault).getVisibility());
        assertEquals("", App.pref.getImgIntro());

        server.reset();
        // An empty reply body, unlike an empty list, counts as a server error: toast, finish, and
        // no version check.
        server.setIntroEmptyReply();
        IntroActivity failed = start(new Intent());
        Host.until("finish", failed::isFinishing);
        assertEquals(app.getString(R.string.msg_error_server), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/app/version").isEmpty());
    }

    @Test
    public void newerVersionForcesOrOffersUpdate() {
        server.setIntroEmptyList();
        server.addVersion("1.0.0.1", "Y"); // installed 1.0.0: a longer version is newer
        start(new Intent());
        // A forced update hides the negative button, so the only way on is the store.
        Dialog forced = awaitDialog();
        assertEquals(app.getString(R.string.title_update_forced), text(forced, R.id.tvTitle));
        assertNotEquals(View.VISIBLE, forced.findViewById(R.id.btn_negative).getVisibility());
        forced.findViewById(R.id.btn_positive).performClick();
        assertStoreOpened();

        server.reset();
        server.setIntroEmptyList();
        // 1.1 against installed 1.0.0: the second segments give 1 > 0, so it is newer, and flag N
        // makes the update optional.
        server.addVersion("1.1", "N");
        IntroActivity later = start(new Intent());
        Dialog optional = awaitDialog();
        assertEquals(app.getString(R.string.title_update), text(optional, R.id.tvTitle));
        // Declining goes on to the permission guide and opens no store.
        optional.findViewById(R.id.btn_negative).performClick();
        Host.until("the permission guide", () -> later.findViewById(R.id.layoutPermGuide).isShown());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Same script a third time, where accepting the optional update opens the store.
        start(new Intent());
        awaitDialog().findViewById(R.id.btn_positive).performClick();
        assertStoreOpened();
    }

    @Test
    public void olderOrEqualVersionGoesOnWithoutDialog() {
        for (String version : new String[] {"0.9.9", "1.0"}) { // older; equal with a missing segment
            // Reset inside the loop so each version is the only one the server reports.
            server.reset();
            server.setIntroEmptyList();
            server.addVersion(version, "Y");
            IntroActivity intro = start(new Intent());
            Host.until("the permission guide", () -> intro.findViewById(R.id.layoutPermGuide).isShown());
            // The version is the assertion message, so a failure names its case.
            assertNull(version, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void permissionGuideLeadsToMainWithTheLinkIntroGot() {
        server.setIntroEmptyList();
        // Granting notification permission up front lets the permission step pass, and the
        // push-permission preference must end up true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String[][] links = { // extras Intro gets -> extras Main must get
                {"extra_url", "https://m.bookstore.example/event/3", "extra_url", "https://m.bookstore.example/event/3"},
                {"EXTRA_KEY_STR_DATA", "{\"code\":\"L1\"}", "EXTRA_KEY_STR_DATA", "{\"code\":\"L1\"}"},
                {"EXTRA_LOUNGE_SEQ", "77", "EXTRA_LOUNGE_SEQ", "77", "EXTRA_KEY_LOUNGE_CONTRACT_NUM", "C-9", "EXTRA_KEY_LOUNGE_CONTRACT_NUM", "C-9"},
                {"EXTRA_KEY_ZALVITRA_URL", "/goods/12", "EXTRA_KEY_ZALVITRA_URL", "/goods/12"},
                {"EXTRA_KEY_APPSFLYER_DEEP_LINK", "/event/af", "EXTRA_KEY_APPSFLYER_DEEP_LINK", "https://m.shop.example/event/af"}};
        // All activities start before any is driven, so each must keep its own extras while the
        // others run.
        IntroActivity[] intros = new IntroActivity[links.length];
        for (int i = 0; i < links.length; i++) {
            // Only row 0 is a push; the other rows send isPush false explicitly.
            Intent in = new Intent().putExtra("isPush", i == 0);
            // Steps by four: extra sent, value sent, extra expected, value expected; the lounge
            // row holds two such groups.
            for (int k = 0; k < links[i].length; k += 4) in.putExtra(links[i][k], links[i][k + 1]);
            intros[i] = start(in);
        }
        for (int i = 0; i < links.length; i++) {
            IntroActivity intro = intros[i];
            Host.until("the permission guide", () -> intro.findViewById(R.id.layoutPermGuide).isShown());
            intro.findViewById(R.id.btnPermGuideOk).performClick();
            // The guide button starts TedPermissionActivity; building it from that intent runs the
            // request whose result lets Intro go on to Main.
            Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(intro).getNextStartedActivity()).setup();
            Host.until("finish", intro::isFinishing);
            Intent main = shadowOf(intro).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(i == 0, main.getBooleanExtra("isPush", false));
            // Values pass through unchanged, except the deep-link row, whose relative path comes
            // out prefixed with a shop host.
            for (int k = 0; k < links[i].length; k += 4) assertEquals(links[i][k + 3], main.getStringExtra(links[i][k + 2]));
            // Row 0 forwards isPush plus its link, giving 2; the other rows forward only their
            // links, so a false isPush is dropped; the lounge row's 8 entries give 2.
            assertEquals(i == 0 ? 2 : links[i].length / 4, main.getExtras().size());
        }
        assertTrue(App.pref.getPushPermission());
    }

    private static IntroActivity start(Intent intent) {
        // Clears earlier dialogs so a null getLatestDialog means this activity showed none.
        ShadowDialog.reset();
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    private static Dialog awaitDialog() {
        // Dialogs appear only after asynchronous replies, so this waits until one exists and is
        // showing.
        Host.until("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void assertStoreOpened() {
        // Takes the next started activity from the application, so each call consumes one started
        // intent.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
    }
}
