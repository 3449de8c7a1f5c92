/*
 * Routes WebView navigations that plain page loading cannot handle to other apps, and reports page
 * start and finish to the host through the constructor callbacks. Both shouldOverrideUrlLoading
 * variants clear U's multi-image flag and pass the URL to checkUrl. Its boolean follows the
 * WebView contract: true means the navigation is taken over, and false lets the WebView load it.
 * Intent-scheme links, the map scheme and non-web schemes are launched as activities. When no app
 * resolves them, the code falls back to a page URL or a market listing, or stays on the current
 * page.
 */
package com.syvorio.woongjinbooks.web

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.orhanobut.logger.Logger
import com.syvorio.woongjinbooks.utils.my.U
import com.syvorio.woongjinbooks.utils.my.UL
import com.syvorio.woongjinbooks.view.ActSubWebView
import com.syvorio.woongjinbooks.view.MainActivity

import io.zalvitra.message.Zalvitra

import java.net.URISyntaxException

/**
 * onLoadStarted defaults to a no-op, so callers that only track completion can pass just the
 * finished callback.
 */
class WebViewClientEx(
        val act : Activity,
        val onLoadFinished : () -> Unit,
        val onLoadStarted : () -> Unit = {} ) : WebViewClient() {
    val ISP = "ispmobile"
    val BANKPAY = "kftc-bankpay"
    val LOTTE_APPCARD = "lotteappcard"
    val HYUNDAI_APPCARD = "hdcardappcardansimclick"
    val SAMSUNG_APPCARD = "mpocket.online.ansimclick"
    val NH_APPCARD = "nhappcardansimclick"
    val KB_APPCARD = "kb-acp"
    val MOBIPAY = "cloudpay"

    // Market package ids that handleNotFoundPaymentScheme opens when the ISP or BANKPAY scheme has
    // no installed handler.
    val PACKAGE_ISP = "kvp.jjy.MispAndroid320"
    val PACKAGE_BANKPAY = "com.kftc.bankpay.android"

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        UL.d("shouldOverrideUrlLoading! ")
        U.setMultiImageSelect(false)
        // Only this path passes the request, so only here can checkUrl's intent-scheme branch run.
        // The older path below sends intent: URLs into the non-web branch instead.
        return checkUrl(request?.url.toString(), request)
    }

    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Logger.d("shouldOverrideUrlLoading2")
        UL.d("shouldOverrideUrlLoading url : $url")
        U.setMultiImageSelect(false)
        return checkUrl(url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        UL.d("onPageStarted url : $url")
        onLoadStarted()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        UL.d("onPageFinished url : $url")
        Zalvitra.getInstance().setWebViewLogger(url)
        // The host callback runs last, after the finished URL has been logged and handed on.
        onLoadFinished()
    }

    @Suppress("DEPRECATION")
    fun checkUrl(url: String?, request: WebResourceRequest? = null) : Boolean {
        var intent : Intent? = null
        UL.d("checkUrl : $url")
        if (request != null && (request.url.scheme.equals("intent"))) {
            try {
                intent = Intent.parseUri(
                        request.url.toString(),
                        Intent.URI_INTENT_SCHEME
                )
                // A page may open only what a browser could: no named component or selector.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null

                // Launches only when an installed activity matches; otherwise the fallbacks below
                // apply.
                if (intent.resolveActivity(act.packageManager) != null) {
                    act.startActivity(intent)
                    UL.d("ACTIVITY: " + intent.getPackage())
                    return true
                } else { // 실행 불가시 fallback 페이지로 이동
                    val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                    if (fallbackUrl != null) {
                        UL.d("FALLBACK: $fallbackUrl")
                        // Only MainActivity and ActSubWebView can load the fallback. With any
                        // other Activity the method still returns true, so the current page stays.
                        if (act is MainActivity) {
                            act.runOnUiThread {
                                act.loadUrl(fallbackUrl)  }
                        } else if (act is ActSubWebView) {
                            act.runOnUiThread {
                                act.loadUrl(fallbackUrl)
                            }
                        }
                        return true
                    } else if (intent.getPackage() == null) { // no app and no package for the market: the page stays
                        return true
                    } else { //fallbackurl 없는경우 패키지 경로로 이동
                        intent =
                            Intent(Intent.ACTION_VIEW).apply {
                                data = Uri.parse(
                                    "market://details?id=${intent.getPackage()}"
                                )
                            }
                        act.startActivity(intent)

                        return true
                    }
                }
            } catch (e: URISyntaxException) {
                UL.e("Invalid intent request", e)
                return false
            }
        } else if (url != null && url.startsWith("kakaomap://")) {
            try {
                // If no app handles the map URL, the ActivityNotFoundException sends the user to
                // the map app's market page instead.
                act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            } catch (exe: ActivityNotFoundException) {
                act.startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=net.daum.android.map")
                        )
                )
                return true
            }
        } else if ( !(url!!.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) || url.contains(".naver.com") && !url.contains("oauth") ) {
            try {
                // The parsed intent is used only for its data string. A fresh ACTION_VIEW intent
                // carries that URI, so the URL's package and extras do not reach the launch.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                val uri = Uri.parse(intent.dataString)
                act.startActivity(Intent(Intent.ACTION_VIEW, uri))
                return true
            } catch (e: URISyntaxException) { return false }
            catch (e: ActivityNotFoundException) {
                if(null == intent) { return false }
                // A missing app for the ISP or BANKPAY scheme opens that app's fixed market page;
                // other schemes try the package named in the URL.
                if(handleNotFoundPaymentScheme(intent.scheme?:"")) { return true }
                val packageName = intent.getPackage()
                if(packageName != null) {
                    act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                    return true
                }
                return true // nothing opens it: the WebView is not left to load an unknown scheme
            }
        } else if (url.contains("intent")) {
            UL.d("checkUrl intent : $url")
        }
        // Plain web URLs reach here, and returning false leaves the load to the WebView.
        return false
    }

    fun handleNotFoundPaymentScheme(scheme : String) : Boolean {
        // The comparison ignores case, so ISPMOBILE matches as well as ispmobile.
        if(ISP.equals(scheme, true)) {
            act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$PACKAGE_ISP")))
            return true
        }
        else if(BANKPAY.equals(scheme, true)) {
            act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$PACKAGE_BANKPAY")))
            return true
        }
        return false
    }

    // Only logs the error; the outcome of the SSL failure is left to the base class.
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
        Logger.d(error.toString())
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        // Logs the response for each HTTP error; the page load itself is not changed here.
        Logger.d(errorResponse.toString())
    }
}
