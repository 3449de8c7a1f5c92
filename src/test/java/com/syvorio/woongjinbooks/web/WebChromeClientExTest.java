package com.syvorio.woongjinbooks.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.syvorio.woongjinbooks.Host;
import com.syvorio.woongjinbooks.R;
import com.syvorio.woongjinbooks.utils.my.U;
import com.syvorio.woongjinbooks.utils.ui.DefaultDialog;
import com.syvorio.woongjinbooks.view.MainActivity;
import com.syvorio.woongjinbooks.view.gallery.CustomGalleryActivity;
import com.syvorio.woongjinbooks.view.gallery.CustomGalleryActivityTest;
import com.syvorio.woongjinbooks.view.gallery.GallerySingleton;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;

@RunWith(RobolectricTestRunner.class)
public class WebChromeClientExTest {
    private Application app;
    private MainActivity main;
    private WebView web;
    private WebChromeClient chrome;
    /** What the page's file input received, one entry per answer (null entries = cancelled). */
    private final List<Uri[]> answers = new ArrayList<>();
    private final ValueCallback<Uri[]> page = answers::add;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        U.INSTANCE.setMultiImageSelect(false);
        GallerySingleton.INSTANCE.listClear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.findViewById(R.id.webView);
        chrome = shadowOf(web).getWebChromeClient();
    }

    @Test
    public void alertAndConfirmAreNativeDialogsAnsweringTheJsResult() {
        boolean[] confirmed = {false};
        JsResult alert = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(chrome.onJsAlert(web, "https://m.bookstore.example/", "saved", alert));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("saved", dialog.getContentView().getText().toString());
        assertEquals(View.GONE, dialog.getActionButton(DialogAction.NEGATIVE).getVisibility());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());

        JsResult yes = new JsResult(r -> confirmed[0] = r.getResult());
        confirmed[0] = false;
        chrome.onJsConfirm(web, "https://m.bookstore.example/", "delete?", yes);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(confirmed[0]);

        JsResult no = new JsResult(r -> { });
        chrome.onJsConfirm(web, "https://m.bookstore.example/", "delete?", no);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.onBackPressed();
        assertTrue("not cancelable: only a button closes it", confirm.isShowing());
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(((ShadowJsResult) Shadow.extract(no)).wasCancelled());
        assertFalse(confirm.isShowing());
    }

    @Test
    public void fullscreenVideoCoversTheDecorViewUntilHidden() {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        int children = decor.getChildCount();
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View video = new View(main);
        int[] hidden = new int[2];
        chrome.onShowCustomView(video, () -> hidden[0]++);

        assertEquals(children + 1, decor.getChildCount());
        ViewGroup holder = (ViewGroup) decor.getChildAt(children);
        assertEquals(video, holder.getChildAt(0));
        assertEquals(main.getColor(android.R.color.black), ((ColorDrawable) holder.getBackground()).getColor());
        assertTrue(holder.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        chrome.onShowCustomView(new View(main), () -> hidden[1]++);
        assertEquals("a second request is refused", 1, hidden[1]);
        assertEquals(children + 1, decor.getChildCount());
        assertEquals(0, hidden[0]);

        chrome.onHideCustomView();
        assertEquals(children, decor.getChildCount());
        assertEquals(1, hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        chrome.onHideCustomView();
        assertEquals("hiding twice answers once", 1, hidden[0]);
    }

    @Test
    public void multiSelectOpensTheGalleryAndItsPicksReachThePage() throws Exception {
        grant();
        String newer = CustomGalleryActivityTest.addImage("newer.jpg", 200, 1000);
        CustomGalleryActivityTest.addImage("older.jpg", 100, 1000);
        main.webBridge.toDoSetGallery("Y");

        assertTrue(chrome.onShowFileChooser(web, page, params("image/*")));
        ShadowActivity.IntentForResult chooser = permitted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(WebChromeClientExKtKt.getREQ_IMAGE_SELECT(), chooser.requestCode);
        Intent galleryIntent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(CustomGalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());

        CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, galleryIntent).setup().get();
        CustomGalleryActivityTest.tap(gallery, 0);
        gallery.findViewById(R.id.btn_finish).performClick();
        shadowOf(main).receiveResult(chooser.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[] {Uri.parse("file:" + newer)}, answers.get(0));
        assertTrue("the selection is handed over once", GallerySingleton.INSTANCE.getListSelectedImage().isEmpty());
    }

    @Test
    public void singleSelectOffersPickerAndCameraAndAnswersWithTheResult() throws Exception {
        grant();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);

        chrome.onShowFileChooser(web, page, params("image/*"));
        Intent chooser = permitted().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        Intent shot = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.syvorio.woongjinbooks.fileprovider", output.getAuthority());
        // the camera writes the photo (the file the shared URI names) and answers without data
        File taken = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertEquals(0, taken.length());
        Files.write(taken.toPath(), new byte[] {1, 2, 3});
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        File photo = new File(answers.get(0)[0].getPath());
        assertEquals("file", answers.get(0)[0].getScheme());
        assertEquals(3, photo.length());
        assertEquals(output.getLastPathSegment(), photo.getName());

        // cancelled camera: the empty file is no answer
        chrome.onShowFileChooser(web, page, params("image/*"));
        chooser = permitted().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));
        // (a picked item goes through FileChooserParams.parseResult, which needs the device's WebView provider)
    }

    @Test
    public void videoInputPicksVideosWithoutCameraAndAPendingInputIsReleased() {
        grant();
        chrome.onShowFileChooser(web, page, params("image/png, .MP4"));
        Intent chooser = permitted().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, picker.getData());
        assertArrayEquals(new String[] {"video/mp4", "video/mov", "video/webm"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertFalse(chooser.hasExtra(Intent.EXTRA_INITIAL_INTENTS));

        List<Uri[]> second = new ArrayList<>();
        chrome.onShowFileChooser(web, second::add, params("image/*"));
        assertEquals("the first input is answered null", 1, answers.size());
        assertNull(answers.get(0));
        Intent images = permitted().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.getData());
    }

    @Test
    public void deniedPermissionShowsNoticeAndAnswersNull() {
        chrome.onShowFileChooser(web, page, params("image/*"));
        TedPermissionActivity ted = askPermission();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String[] asked = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
        ted.onRequestPermissionsResult(10, asked, new int[] {-1, -1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(50);
        DefaultDialog notice = (DefaultDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(answers.isEmpty());
        assertNull("no picker", shadowOf(app).getNextStartedActivity());
        notice.findViewById(R.id.btnRight).performClick();
        Host.idle(50);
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

    private ShadowActivity.IntentForResult permitted() {
        assertTrue(askPermission().isFinishing());
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
    }

    private static WebChromeClient.FileChooserParams params(String accept) {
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
