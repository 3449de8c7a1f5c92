package com.syvorio.woongjinbooks.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.syvorio.woongjinbooks.Host;
import com.syvorio.woongjinbooks.R;
import com.syvorio.woongjinbooks.utils.ui.DefaultDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private StubServer server;
    private Context app;

    @Before
    public void setUp() {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void offlineStartOffersRetryAndClose() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(app.getString(R.string.msg_error_server), ShadowToast.getTextOfLatestToast());
        DefaultDialog dialog = (DefaultDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btnLeft).performClick();
        Host.until("the maintenance check", () -> !server.requests(StubServer.PM_PATH).isEmpty());

        IntroActivity closed = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowToast.reset();
        ((DefaultDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnRight).performClick();
        Host.until("finish", closed::isFinishing);
        assertEquals(app.getString(R.string.msg_error_server), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests(StubServer.PM_PATH).size());
    }
}
