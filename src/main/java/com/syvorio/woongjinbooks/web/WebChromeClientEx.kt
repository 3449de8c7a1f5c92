/*
 * Bridges a WebView to the host Activity for HTML5 fullscreen video, JavaScript alert/confirm
 * dialogs and page file uploads. Fullscreen state lives in mCustomView, the holder view and the
 * saved orientation, which onShowCustomView sets and onHideCustomView restores. A file request
 * stores the page's callback in fileCallback, then checks permissions and launches a picker or
 * camera chooser. The Activity must forward the result to onActivityResult, which answers the
 * callback exactly once and clears it.
 */
package com.syvorio.woongjinbooks.web

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.normal.TedPermission
import com.syvorio.woongjinbooks.R
import com.syvorio.woongjinbooks.data.CustomGallery
import com.syvorio.woongjinbooks.utils.my.U
import com.syvorio.woongjinbooks.utils.my.UL
import com.syvorio.woongjinbooks.utils.ui.DefaultDialog
import com.syvorio.woongjinbooks.view.gallery.CustomGalleryActivity
import com.syvorio.woongjinbooks.view.gallery.GallerySingleton
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Both picker launches use this request code. onActivityResult takes no request code, so the
 * Activity has to filter on this value before forwarding a result here.
 */
val REQ_IMAGE_SELECT = 10003

class WebChromeClientEx(val act: Activity) : WebChromeClient() {
    /**
     * One params instance sizes both the video view inside the holder and the holder inside the
     * decor view, so both fill the screen.
     */
    private val COVER_SCREEN_PARAMS = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )

    /**
     * A non-null value means fullscreen video is showing, and it guards both show and hide against
     * running twice.
     */
    private var mCustomView: View? = null
    private var mCustomViewCallback: CustomViewCallback? = null
    private var mFullscreenContainer: ViewGroup? = null
    /**
     * Holds the orientation from before fullscreen so onHideCustomView can restore it.
     */
    private var mOriginalOrientation = 0

    private var photoFile: File? = null

    private var mCameraPhotoPath: String? = null

    /**
     * Holds the pending upload request from the page. It is cleared after every answer so a stale
     * callback is never answered twice.
     */
    var fileCallback: ValueCallback<Array<Uri>>? = null
    private var isShowFileChooserParamsImage = true  // 이미지, 카메라 사용 여부 체크

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        super.onShowCustomView(view, callback)
        // Only one custom view can show at a time, so a second request is refused by telling
        // WebView it is already hidden.
        if (mCustomView != null) {
            callback?.onCustomViewHidden();
            return;
        }

        mOriginalOrientation = act.requestedOrientation

        // The holder goes into the window's decor view, above the WebView's own layout, so it
        // covers the whole screen.
        val decor = act.window.decorView as ViewGroup
        mFullscreenContainer = FullscreenHolder(act)
        mFullscreenContainer!!.addView(view, COVER_SCREEN_PARAMS)
        decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS)
        mCustomView = view
        setFullscreen(true)
        mCustomViewCallback = callback
        // SENSOR lets fullscreen video rotate freely whatever orientation the Activity had locked.
        act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        if (mCustomView == null) {
            return;
        }

        // This runs before mCustomView is nulled, because setFullscreen(false) resets that view's
        // system UI flags.
        setFullscreen(false)
        val decorView = act.window.decorView as ViewGroup
        decorView.removeView(mFullscreenContainer)
        mFullscreenContainer = null
        mCustomView = null
        // Tells WebView the custom view is gone so it can return playback to the inline page.
        mCustomViewCallback?.onCustomViewHidden()
        act.requestedOrientation = mOriginalOrientation
    }

    private class FullscreenHolder(ctx: Context) : FrameLayout(ctx) {
        init {
            setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black))
        }

        /**
         * Returning true consumes touches that the video's children leave unhandled, so they never
         * reach the page underneath.
         */
        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }
    }

    private fun setFullscreen(enabled: Boolean) {
        val win = act.window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_FULLSCREEN
        if (enabled) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
            mCustomView.let {
                it?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
        }
        // Changes to the attributes object only take effect once it is assigned back to the
        // window.
        win.attributes = winParams
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // U.isMultiImage() decides later whether the custom multi-select gallery or the system
        // picker opens.
        UL.d("open file chooser / isMultImage : ${U.isMultiImage()}")

        // A chooser request still waiting gets null, meaning cancelled, before it is replaced, so
        // the page is not left hanging.
        fileCallback?.onReceiveValue(null)
        fileCallback = filePathCallback

        val acceptTypes = fileChooserParams?.acceptTypes?.filterNotNull()
            ?.flatMap { it.split(",") }
            ?.map { it.trim().lowercase() }
        if (acceptTypes != null) {
            for (mime in acceptTypes) {
                when (mime) {
                    ".mp4", ".mkv", ".mov", "video/*", "video/mp4" -> {
                        isShowFileChooserParamsImage = false
                        break
                    }
                    else -> {
                        isShowFileChooserParamsImage = true
                    }
                }
            }
        }

        // From API 33 the image-media permission is requested, on older versions storage access.
        // The camera is requested in both cases. The picker opens later from the permission
        // listener, not before this returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPermission(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.CAMERA
            )
        } else {
            checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }

        // True tells WebView that this client owns filePathCallback and will answer it.
        return true
    }

    // 웹 alert 호출 막기
    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String,
        result: JsResult?
    ): Boolean {
        // The dialog cannot be dismissed by back or an outside tap, so the only way out is the
        // button. That button confirms the JsResult, which lets the blocked script continue.
        MaterialDialog.Builder(act)
            .title("알림")
            .content(message)
            .positiveText("확인")
            .onPositive { dialog, which ->
                dialog.dismiss()
                if (result != null) {
                    result.confirm()
                }
            }
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .show()
        // True stops WebView from showing its own alert.
        return true
    }

    // 웹 confirm 호출 막기
    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String,
        result: JsResult?
    ): Boolean {
        // As with alert, only the two buttons close this dialog, so the JsResult is always
        // answered.
        MaterialDialog.Builder(act)
            .title("알림")
            .content(message)
            .positiveText("확인")
            .negativeText("취소")
            .onPositive { dialog, which ->
                dialog.dismiss()
                if (result != null) {
                    // confirm() makes window.confirm return true in the page, and cancel() below
                    // makes it return false.
                    result.confirm()
                }
            }
            .onNegative { dialog, which ->
                dialog.dismiss()
                if (result != null) {
                    result.cancel()
                }
            }
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .show()
        return true
    }

    /**
     * Opens the multi-select gallery, or the system picker offered alongside the camera.
     */
    private fun callGallery() {
        if (U.isMultiImage()) {
            // Selections from the custom gallery come back through GallerySingleton, not the
            // result intent. The list is cleared first so earlier picks are not returned.
            GallerySingleton.listClear()
            var chooser = Intent(Intent.ACTION_CHOOSER)
            chooser.putExtra(
                Intent.EXTRA_INTENT,
                Intent(
                    act,
                    CustomGalleryActivity::class.java
                )
            )
            act.startActivityForResult(chooser, REQ_IMAGE_SELECT)
        } else {
            val contentSelectionIntent = Intent(Intent.ACTION_PICK)

            // Image requests browse the image store. Video requests browse the video store,
            // limited by EXTRA_MIME_TYPES.
            if (isShowFileChooserParamsImage) {
                contentSelectionIntent.type = "vnd.android.cursor.dir/image"
                contentSelectionIntent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else {
                contentSelectionIntent.type = "*/*"
                val mimeTypes = arrayOf("video/mp4", "video/mov", "video/webm")
                contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                contentSelectionIntent.data = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }

            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The camera output file is set up only when some app can handle image capture.
            if (takePictureIntent.resolveActivity(act.packageManager) != null) {
                photoFile = null
                try {
                    photoFile = createImageFile()
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath)
                } catch (ex: IOException) {
                    Log.e(javaClass.name, "Unable to create Image File", ex)
                }

                val file = photoFile
                // The camera app writes the full image into this file. The file is kept in
                // photoFile so onActivityResult can check it.
                if (file != null) {
                    // From N on the file is shared as a FileProvider content URI, since a file URI
                    // given to another app throws there. The authority must match a provider
                    // declared as "<package>.fileprovider".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val photoURI = FileProvider.getUriForFile(
                            act,
                            act.applicationContext.packageName + ".fileprovider",
                            file
                        )
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    } else {
                        mCameraPhotoPath = "file:" + file.absolutePath
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
                    }
                }
            }

            // The camera is offered next to the picker only for image requests.
            val chooserIntent = Intent.createChooser(contentSelectionIntent, "사진 선택")
            if (isShowFileChooserParamsImage) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(takePictureIntent))
            }

            act.startActivityForResult(chooserIntent, REQ_IMAGE_SELECT)
        }
    }

    /**
     * After all permissions in p are granted, the picker opens. On denial, a dialog appears and
     * its OK button answers the pending upload with null.
     */
    private fun checkPermission(vararg p: String) {
        TedPermission.create()
            .setPermissionListener(object : PermissionListener {
                override fun onPermissionGranted() {
                    callGallery()
                }

                override fun onPermissionDenied(deniedPermissions: MutableList<String>) {
                    DefaultDialog.Builder(act)
                        .setTitle(act.getString(R.string.msg_title_alert))
                        .setMessage("사진을 등록 할 경우 사진, 미디어 파일에 접근 권한이 필요합니다. 권한을 허용하지 않으면 서비스 이용이 불가능합니다.")
                        .setRightButton(act.getString(R.string.title_btn_ok))
                        .callback(object : DefaultDialog.ButtonCallback() {
                            override fun onPositive(dialog: DefaultDialog) {
                                fileCallback?.let {
                                    it.onReceiveValue(null)
                                    fileCallback = null
                                }
                                dialog.dismiss()
                            }
                        })
                        .show()
                }
            })
            .setRationaleMessage("사진을 등록 할 경우 사진, 미디어 파일에 접근 권한이 필요합니다. 권한을 허용하지 않으면 서비스 이용이 불가능합니다.")
            .setDeniedMessage("사진을 등록 할 경우 사진, 미디어 파일에 접근 권한이 필요합니다. 권한을 허용하지 않으면 서비스 이용이 불가능합니다.")
            .setPermissions(*p)
            .check()
    }

    /**
     * Handles the result of the REQ_IMAGE_SELECT launch and answers fileCallback, then clears it,
     * on every path where it exists.
     */
    fun onActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (U.isMultiImage()) {
                // Multi-select results come from GallerySingleton, which is cleared afterwards. An
                // empty selection is answered with null.
                val _resultCustom = getResultListUri(GallerySingleton.getListSelectedImage())
                UL.d("onActivityResult isMultiImage : ${_resultCustom}")
                GallerySingleton.listClear()
                if (_resultCustom.size > 0) {
                    val uris = _resultCustom.toTypedArray()
                    UL.d("onActivityResult uriArray : ${uris}")
                    fileCallback?.onReceiveValue(uris)
                } else {
                    fileCallback?.onReceiveValue(null)
                }
                fileCallback = null
            } else {
                // parseResult builds the URI array from the returned intent's data for a
                // successful single pick.
                fileCallback!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        data
                    )
                )
                fileCallback = null
                photoFile = null
            }
        } else {
            // A camera capture written to EXTRA_OUTPUT can come back without data, so it lands
            // here. A photo file with more than zero bytes counts as a capture and is returned as
            // a file URI. An empty or missing file is answered with null, which the page treats as
            // cancelled.
            if (fileCallback != null) {
                photoFile?.let {
                    if (it.length() > 0) {
                        val results: Array<Uri>? = arrayOf(
                            Uri.fromFile(photoFile) ?: Uri.parse("")
                        )
                        fileCallback!!.onReceiveValue(results)
                    } else {
                        fileCallback!!.onReceiveValue(null)
                    }
                } ?: run {
                    fileCallback?.onReceiveValue(null)
                }
                fileCallback = null
                photoFile = null
            }
        }
    }

    /**
     * Turns each gallery item's path into a file URI. For example, "/sdcard/DCIM/a.jpg" becomes
     * "file:/sdcard/DCIM/a.jpg".
     */
    private fun getResultListUri(data: List<CustomGallery>): ArrayList<Uri> {
        var uri = ArrayList<Uri>()
        for (item in data) {
            uri.add(Uri.parse("file:" + item.sdcardPath))
        }
        return uri
    }

    private var imageFileName: String? = null
    private fun createImageFile(): File? {
        // The prefix takes the form "JPEG_yyyyMMdd_HHmmss_". createTempFile adds a unique number
        // and ".jpg", so two captures in the same second still get distinct files.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        imageFileName = "JPEG_" + timeStamp + "_"
        // This is the app-specific pictures directory. If it is null, createTempFile falls back to
        // the default temporary directory.
        val storageDir: File? = act.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
    }
}
