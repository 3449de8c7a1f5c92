/*
 * The start command of the README: runs the app in its host, Robolectric, from the launcher IntroActivity,
 * with the stand-in server (StubServer) fed with a sample maintenance file, intro list and version, and
 * walks it into MainActivity, printing what each screen shows. It plays only the host's part: the
 * providers the manifest declares, the user's taps, the permission answer and the page-load callbacks
 * of Robolectric's WebView (which loads nothing). Run: see README.md ("Start").
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import app.config.PrefsStore;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.syvorio.woongjinbooks.App;
import com.syvorio.woongjinbooks.Host;
import com.syvorio.woongjinbooks.R;
import com.syvorio.woongjinbooks.view.IntroActivity;
import com.syvorio.woongjinbooks.view.MainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON) // the app starts when the host first needs it, with the stand-in already up
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = Host.start();
        LocalDateTime now = LocalDateTime.now();
        server.setMaintenance(true, now.plusDays(1), now.plusDays(1).plusHours(2), "서버 점검 안내", "점검 중에는 이용할 수 없습니다.");
        server.addIntroImage("intro_spring.png", png(0xFF4A8F5C), now.minusDays(1), now.plusDays(7));
        server.addVersion("1.0.1", "N");
        say("server", "maintenance window tomorrow, one intro image, version 1.0.1 (optional update)");

        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        say("IntroActivity", "started; network " + (intro.getSystemService(android.net.ConnectivityManager.class).getActiveNetworkInfo() != null ? "up" : "down"));
        Host.until("the maintenance check", () -> !server.requests(StubServer.PM_PATH).isEmpty());
        say("maintenance", "checked " + StubServer.PM_PATH + ": outside its window, so the app goes on");

        Host.until("the version check", () -> !server.requests("/app/version").isEmpty());
        View image = intro.findViewById(R.id.imgIntro);
        say("intro image", App.pref.getImgIntro() + " shown: " + (((android.widget.ImageView) image).getDrawable() != null));

        Host.until("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        say("version", "installed " + intro.getPackageManager().getPackageInfo(intro.getPackageName(), 0).versionName
                + ", server 1.0.1 -> dialog: " + texts(update.findViewById(android.R.id.content)));
        Button later = update.findViewById(R.id.btn_negative);
        say("tap", later.getText());
        later.performClick();

        View guide = intro.findViewById(R.id.layoutPermGuide);
        Host.until("the permission guide", guide::isShown);
        say("permission guide", texts(guide));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        say("tap", ((Button) intro.findViewById(R.id.btnPermGuideOk)).getText() + " (notification permission: granted)");
        intro.findViewById(R.id.btnPermGuideOk).performClick();
        // TedPermission asks through its own activity, which the host starts; it answers at once (granted).
        Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(intro).getNextStartedActivity()).setup();
        Host.until("IntroActivity to hand over", intro::isFinishing);
        Intent toMain = shadowOf(intro).getNextStartedActivity();
        say("IntroActivity", "finished, starting " + toMain.getComponent().getShortClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        WebView web = main.findViewById(R.id.webView);
        say("MainActivity", "WebView loads " + shadowOf(web).getLastLoadedUrl());
        String home = "https://m.bookstore.example/mobile/index/index";
        web.loadUrl(home);
        shadowOf(web).getWebViewClient().onPageFinished(web, home);
        Host.idle(300);
        say("SDK", "asked for a user id at start: " + server.requests("/api/user/id").size() + " request(s), stored: "
                + new PrefsStore(main).getDecodedString(PrefsStore.userIdKey, ""));
        say("page finished", home + " -> intro image " + (main.findViewById(R.id.imgIntro).isShown() ? "shown" : "hidden")
                + ", page calls " + shadowOf(web).getLastLoadedUrl());
        String toast = ShadowToast.getTextOfLatestToast();
        say("last toast", toast == null ? "(none)" : toast);
    }

    /** A small one-colour PNG, as the intro images the server is fed with. */
    public static byte[] png(int argb) throws Exception {
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 160; y++) for (int x = 0; x < 90; x++) image.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.isShown() && ((TextView) view).getText().length() > 0 ? "[" + ((TextView) view).getText() + "] " : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString().replace('\n', ' ');
    }

    private static void say(String screen, Object what) {
        System.out.println("[start] " + screen + ": " + what);
    }
}
