/*
 * Checks the WebChromeClient that MainActivity installs on its WebView: JavaScript alert and
 * confirm as MaterialDialogs, fullscreen video on the decor view, and the page's file input. A
 * file input goes from onShowFileChooser to a TedPermissionActivity request, then to an activity
 * MainActivity starts for result, whose result the test feeds back with receiveResult. Every
 * answer given to the page lands in answers. setUp turns multi-select off and clears the gallery
 * singleton because both carry state across tests.
 */
package com.syvorio.woongjinbooks.web;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.*;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.syvorio.woongjinbooks.Host;
import com.syvorio.woongjinbooks.R;
import com.syvorio.woongjinbooks.utils.my.U;
import com.syvorio.woongjinbooks.utils.ui.DefaultDialog;
import com.syvorio.woongjinbooks.view.MainActivity;
import com.syvorio.woongjinbooks.view.gallery.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WebChromeClientExTest {
    /**
     * The pair TedPermission is asked for; the same array grants them in grant() and fakes their
     * denial.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA"};
    private Application app;
    private MainActivity main;
    private WebView web;
    private WebChromeClient chrome;
    /** What the page's file input received, one entry per answer (null = nothing). */
    private final List<Uri[]> answers = new ArrayList<>();

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        U.INSTANCE.setMultiImageSelect(false);
        GallerySingleton.INSTANCE.listClear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.findViewById(R.id.webView);
        // The client is read back from the shadow, so the tests exercise the one MainActivity
        // actually set.
        chrome = shadowOf(web).getWebChromeClient();
    }

    private MaterialDialog jsDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void alertAndConfirmAreNativeDialogsAnsweringTheJsResult() {
        List<Boolean> results = new ArrayList<>();
        // True means the client shows its own dialog; the page's JsResult is answered only when a
        // button is clicked.
        assertTrue(chrome.onJsAlert(web, "", "saved", new JsResult(r -> results.add(r.getResult()))));
        MaterialDialog alert = jsDialog();
        assertEquals("saved", alert.getContentView().getText().toString());
        alert.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(alert.isShowing());

        chrome.onJsConfirm(web, "", "delete?", new JsResult(r -> results.add(r.getResult())));
        jsDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(List.of(true, true), results);

        // The callback does nothing; the cancel is observed through the shadow instead.
        JsResult no = new JsResult(r -> { });
        chrome.onJsConfirm(web, "", "delete?", no);
        MaterialDialog confirm = jsDialog();
        // Back must not dismiss the confirm, or its JsResult would never be answered.
        confirm.onBackPressed();
        assertTrue("only a button closes it", confirm.isShowing());
        // Negative cancels the result rather than confirming it.
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(((ShadowJsResult) Shadow.extract(no)).wasCancelled());
        assertFalse(confirm.isShowing());
    }

    @Test
    public void fullscreenVideoCoversTheDecorViewUntilHidden() {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The count before showing; the fullscreen holder is expected as the child at this index.
        int children = decor.getChildCount();
        // Portrait is set first, so the test can see it replaced by SENSOR while the video shows
        // and restored on hide.
        main.setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
        View video = new View(main);
        int[] hidden = new int[2];
        chrome.onShowCustomView(video, () -> hidden[0]++);

        ViewGroup holder = (ViewGroup) decor.getChildAt(children);
        assertEquals(video, holder.getChildAt(0));
        assertEquals(main.getColor(android.R.color.black), ((ColorDrawable) holder.getBackground()).getColor());
        // The holder consumes touches, so they never reach the views below it.
        assertTrue(holder.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
        assertNotEquals(0, main.getWindow().getAttributes().flags & FLAG_FULLSCREEN);

        // While a custom view is showing, a second one is refused and its callback runs at once,
        // leaving hidden at {0, 1} and one added child.
        chrome.onShowCustomView(new View(main), () -> hidden[1]++);
        assertArrayEquals("a second request is refused", new int[] {0, 1}, hidden);
        assertEquals(children + 1, decor.getChildCount());

        chrome.onHideCustomView();
        // The second hide changes nothing: the first callback has run once, giving {1, 1}, and the
        // decor view is back to its old child count.
        chrome.onHideCustomView();
        assertEquals(children, decor.getChildCount());
        assertArrayEquals(new int[] {1, 1}, hidden);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(0, main.getWindow().getAttributes().flags & FLAG_FULLSCREEN);
    }

    @Test
    public void multiSelectOpensTheGalleryAndItsPicksReachThePage() throws Exception {
        grant();
        String newer = CustomGalleryActivityTest.addImage("newer.jpg", 200, 1000);
        CustomGalleryActivityTest.addImage("older.jpg", 100, 1000);
        // Turning multi-select on makes the chooser wrap the custom gallery instead of a system
        // picker.
        main.webBridge.toDoSetGallery("Y");

        ShadowActivity.IntentForResult chooser = choose("image/*");
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // REQ_IMAGE_SELECT is a Kotlin top-level value, read through its generated getter.
        assertEquals(WebChromeClientExKt.getREQ_IMAGE_SELECT(), chooser.requestCode);
        Intent galleryIntent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(CustomGalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());

        CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, galleryIntent).setup().get();
        CustomGalleryActivityTest.tap(gallery, 0);
        gallery.findViewById(R.id.btn_finish).performClick();
        // The gallery's result is delivered to MainActivity as if the chooser returned it, and the
        // picked path reaches the page as a file: URI.
        shadowOf(main).receiveResult(chooser.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertArrayEquals(new Uri[] {Uri.parse("file:" + newer)}, answers.get(0));
        // After delivery the selection is cleared, so a later input does not send it again.
        assertTrue("handed over once", GallerySingleton.INSTANCE.getListSelectedImage().isEmpty());

        // A second input answered OK with an empty intent, with nothing picked, gives the page
        // null.
        shadowOf(main).receiveResult(choose("image/*").intent, Activity.RESULT_OK, new Intent());
        assertNull("Done with nothing picked", answers.get(1));
    }

    @Test
    public void singleSelectOffersPickerAndCameraWhosePhotoIsTheAnswer() throws Exception {
        grant();
        // A fake camera app that resolves ACTION_IMAGE_CAPTURE, so that the chooser offers a
        // capture intent.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);

        Intent chooser = choose("image/*").intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        Intent shot = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is shared through the app's FileProvider authority.
        assertEquals("com.syvorio.woongjinbooks.fileprovider", output.getAuthority());
        // the camera writes the file the shared URI names, and answers without data
        File taken = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertEquals(0, taken.length());
        Files.write(taken.toPath(), new byte[] {1, 2, 3});
        // With RESULT_OK and no data, the client answers with the file it created, which is now
        // non-empty.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {Uri.fromFile(taken)}, answers.get(0));

        // A cancelled capture leaves the file zero-length, so the page gets null.
        shadowOf(main).receiveResult(choose("image/*").intent, Activity.RESULT_CANCELED, null);
        assertNull("a cancelled camera leaves an empty file: no answer", answers.get(1));
        // (a picked item goes through FileChooserParams.parseResult: it needs a device's WebView)
    }

    @Test
    public void videoInputPicksVideosWithoutCameraAndAPendingInputIsReleased() {
        grant();
        // An accept list containing ".MP4" switches to video even though image/png is also listed:
        // the picker targets video content with three video MIME types, and no camera intent is
        // offered.
        Intent chooser = choose("image/png, .MP4").intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, picker.getData());
        assertArrayEquals(new String[] {"video/mp4", "video/mov", "video/webm"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertFalse(chooser.hasExtra(Intent.EXTRA_INITIAL_INTENTS));

        // Opening a second input while the first is still pending answers the first with null
        // before the new chooser starts.
        Intent images = choose("image/*").intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("the first input is answered null", 1, answers.size());
        assertNull(answers.get(0));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.getData());
    }

    @Test
    public void deniedPermissionShowsNoticeAndAnswersNull() {
        // No permissions are granted in this test.
        chrome.onShowFileChooser(web, answers::add, params("image/*"));
        TedPermissionActivity ted = askPermission();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // TedPermission sees both permissions denied for request code 10; its dialogs are answered
        // before and after this result.
        ted.onRequestPermissionsResult(10, PERMISSIONS, new int[] {-1, -1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(50);
        // After the denial a DefaultDialog notice shows; until it is closed the page gets no
        // answer and no picker starts.
        DefaultDialog notice = (DefaultDialog) ShadowDialog.getLatestDialog();
        assertTrue(answers.isEmpty());
        assertNull("no picker", shadowOf(app).getNextStartedActivity());
        notice.findViewById(R.id.btnRight).performClick();
        Host.idle(50);
        // Closing the notice answers the input exactly once, with null.
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    /** TedPermission asks in its own activity; it answers at once when the permissions are granted. */
    private TedPermissionActivity askPermission() {
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        TedPermissionActivity ted = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        Host.idle(20);
        return ted;
    }

    /** The page's file input (accepting the given types) with the permissions granted: what Main starts. */
    private ShadowActivity.IntentForResult choose(String accept) {
        assertTrue(chrome.onShowFileChooser(web, answers::add, params(accept)));
        // TedPermissionActivity finishing during setup shows the permissions were already granted;
        // only then does MainActivity start the chooser.
        assertTrue(askPermission().isFinishing());
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void grant() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    private static WebChromeClient.FileChooserParams params(String accept) {
        // createIntent returns null, so the intents checked above are built by the client from
        // getAcceptTypes, one entry here.
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {accept}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }
}
