/*
 * Small Kotlin helpers used across the app. They cover visibility setters on View and vararg forms
 * that forward to U, and Glide loads with an optional result callback. They also cover WebView
 * setup, typed reads and writes of App.pref.pref, and lookups of strings and package versions
 * through U.appCon. Missing preference keys read as false or 0. Writes use apply, so they reach
 * the in-memory preferences at once and reach disk later.
 */
package com.syvorio.woongjinbooks.utils.my

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.syvorio.woongjinbooks.App

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun visible(vararg views: View) = U.visible(*views)

fun invisible(vararg views: View) = U.invisible(*views)

fun gone(vararg views: View) = U.gone(*views)

/**
 * Loads url into the view; onLoaded, when given, hears true once the image is shown, false on failure.
 */
fun glide(imageView: ImageView, url: String?, onLoaded: ((Boolean) -> Unit)? = null) {
    // Both listener methods return false, so Glide still sets the image or error drawable itself;
    // onLoaded only observes the outcome.
    Glide.with(imageView).load(url).listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            onLoaded?.invoke(false)
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            onLoaded?.invoke(true)
            return false
        }
    }).into(imageView)
}

fun ImageView.glide(resId: Int, asGif: Boolean) {
    // With asGif the resource is decoded as an animated GIF; otherwise it loads as an ordinary
    // drawable.
    if (asGif) Glide.with(this).asGif().load(resId).into(this) else Glide.with(this).load(resId).into(this)
}

/**
 * The settings the shop pages need: scripts, DOM storage, pages fitted to the screen, cookies.
 */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.init() {
    settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        javaScriptCanOpenWindowsAutomatically = true
        loadWithOverviewMode = true
        useWideViewPort = true
        // 100 keeps page text at its own size whatever the system font scale is.
        textZoom = 100
        // Lets an HTTPS page load some HTTP content, such as images, as browsers do.
        mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
    // Third-party cookies are off by default from Android 5; this turns them on for this view
    // only.
    CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
}

/**
 * The JvmName avoids a clash in Java, where the extension above also compiles to init(WebView).
 */
@JvmName("initWebView")
fun init(webView: WebView) = webView.init()

/**
 * The one-argument and two-argument forms read and write the same key.
 */
fun prefBool(key: String) = App.pref.pref.getBoolean(key, false)

fun prefBool(key: String, value: Boolean) = App.pref.pref.edit().putBoolean(key, value).apply()

fun prefInt(key: String) = App.pref.pref.getInt(key, 0)

fun prefInt(key: String, value: Int) = App.pref.pref.edit().putInt(key, value).apply()

/**
 * Renamed for Java because String.prefInt() would otherwise compile to prefInt(String), the same
 * signature as the reader above.
 */
@JvmName("prefIntOfKey")
fun String.prefInt() = prefInt(this)

fun string(resId: Int): String = U.appCon.getString(resId)

/**
 * The installed versionName of packageName ("" when it has none).
 */
fun appVersion(packageName: String): String = U.appCon.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
