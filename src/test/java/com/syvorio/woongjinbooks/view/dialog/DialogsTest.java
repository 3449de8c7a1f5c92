/*
 * Checks the app's popups: the network and server error popups and the plain notice from
 * CallbackM, a DefaultDialog with a custom layout, the forced and optional update dialogs, and the
 * loading popup. Every callback records into heard, so each assertion on that list checks both
 * which callbacks ran and their order across the steps of one test. tap() finds its dialog through
 * ShadowDialog.getLatestDialog, so each step must open its dialog just before tapping it.
 */
package com.syvorio.woongjinbooks.view.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syvorio.woongjinbooks.Host;
import com.syvorio.woongjinbooks.R;
import com.syvorio.woongjinbooks.module.CallbackM;
import com.syvorio.woongjinbooks.utils.my.U;
import com.syvorio.woongjinbooks.utils.ui.DefaultDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity act;
    /**
     * Filled by hear() in call order. JUnit makes a new test instance for each method, so every
     * test starts with an empty list.
     */
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() {
        Host.start();
        U.INSTANCE.setLoadingPop(null);
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns Unit so it fits the Kotlin function types the callbacks use, whether they pass a
     * Boolean, a string or nothing.
     */
    private Unit hear(Object what) {
        heard.add(what);
        return Unit.INSTANCE;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the button of the latest dialog, lets its callback run; returns the dialog. */
    private static Dialog tap(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // A click may post the dismissal and the callback to the main looper; idling runs them, so
        // the dialog is closed and heard is updated before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void callbackPopupsMapRetryToTrueAndCloseToFalse() {
        CallbackM.INSTANCE.popNetError(act, this::hear);
        // Left is retry and records true; the server popup's right button records false, giving
        // [true, false] below.
        Dialog net = tap(R.id.btnLeft);
        assertEquals(act.getString(R.string.msg_error_network), text(net, R.id.tvDesc1));

        CallbackM.INSTANCE.popServiceError(act, this::hear);
        assertEquals(act.getString(R.string.msg_error_server), text(tap(R.id.btnRight), R.id.tvDesc1));
        assertEquals(List.of(true, false), heard);

        CallbackM.INSTANCE.popNormal(act, "점검 안내", "점검 중입니다", () -> hear("closed"));
        Dialog normal = ShadowDialog.getLatestDialog();
        assertEquals("점검 안내", text(normal, R.id.tvTitle));
        // The notice hides the left button, leaving only close on the right. Its callback takes no
        // argument, so the test records "closed" itself.
        assertEquals(View.GONE, normal.findViewById(R.id.btnLeft).getVisibility());
        assertEquals(act.getString(R.string.title_btn_close), text(tap(R.id.btnRight), R.id.btnRight));
        assertEquals(List.of(true, false, "closed"), heard);

        // a custom layout set through the builder is shown, and its views take click listeners
        DefaultDialog custom = new DefaultDialog.Builder(act).setCustomView(R.layout.dialog_loading).setRightButton("확인").show();
        // Listeners attach by view id after show(), once the custom layout's views exist.
        custom.setOnClickListener(R.id.imgLoading, v -> hear("custom"));
        custom.findViewById(R.id.imgLoading).performClick();
        assertEquals(List.of(true, false, "closed", "custom"), heard);
    }

    @Test
    public void updateDialogsForcedWarnsOnBackOptionalHasLater() {
        NewDefaultDialog forced = CallbackM.INSTANCE.popForceupdate(act, "업데이트", "새 버전", () -> hear("update"));
        forced.show();
        // The forced dialog hides the negative button, so there is no way to skip the update.
        assertEquals(View.GONE, forced.findViewById(R.id.btn_negative).getVisibility());
        assertEquals("새 버전", text(forced, R.id.tvDesc1));
        // The first back press only shows a toast and keeps the dialog open.
        forced.onBackPressed();
        assertEquals("'뒤로버튼'을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(forced.isShowing());
        // a second press within 2 s ends the process (exitProcess): not run in a test
        tap(R.id.btn_positive);

        // Reset so the null check below sees only toasts raised by the optional dialog.
        ShadowToast.reset();
        NewDefaultDialog optional = CallbackM.INSTANCE.popUpdate(act, "업데이트", "새 버전", () -> hear("update"),
                () -> hear("later"));
        optional.show();
        optional.onBackPressed();
        // On the optional dialog, back neither warns nor closes.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(optional.isShowing());
        // The negative button is present here, carries the later label and records "later".
        assertEquals("다음에", text(tap(R.id.btn_negative), R.id.btn_negative));
        assertEquals(List.of("update", "later"), heard);
    }

    @Test
    public void loadingPopupShowsOneAtATimeAndOnlyCodeHidesIt() {
        U.INSTANCE.loadingShow(act);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof LoadingPop);
        // Back does not dismiss the loading popup; only code does.
        first.onBackPressed();
        assertTrue(first.isShowing());

        // A second show replaces the first: the older dialog is dismissed, only the newer one
        // shows, and loadingHide closes that one.
        U.INSTANCE.loadingShow(act);
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        U.INSTANCE.loadingHide();
        assertFalse(second.isShowing());
    }
}
