/*
 * Full-screen WebView screen that loads the URL and optional headers passed in its Intent and lets
 * the page control what back does. onCreate builds the binding and WebBridge, runs initView to
 * attach the clients and the JavaScript bridge and load the page, then installs the back handler.
 * Back moves through WebView history unless the current page is under a fixed store address or
 * there is no history. In those cases it calls the page's fnBackKey function through the bridge.
 * Image-picker results reach webChromeClientEx, which initView created earlier.
 */
package com.syvorio.woongjinbooks.view

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.syvorio.woongjinbooks.R
import com.syvorio.woongjinbooks.databinding.ActivityMainBinding
import com.syvorio.woongjinbooks.utils.my.UL
import com.syvorio.woongjinbooks.utils.my.init
import com.syvorio.woongjinbooks.utils.web.WebBridge
import com.syvorio.woongjinbooks.web.REQ_IMAGE_SELECT
import com.syvorio.woongjinbooks.web.WebChromeClientEx
import com.syvorio.woongjinbooks.web.WebViewClientEx

/**
 * 기능 : WebView를 보여지게 하는 화면
 */
class ActSubWebView: AppCompatActivity() {
    lateinit var binding : ActivityMainBinding
    var mBackWait:Long = 0
    lateinit var webBridge: WebBridge
    lateinit var webChromeClientEx: WebChromeClientEx

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()

        // 초기화
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        // Created before initView, which registers it on the WebView as the android JavaScript
        // object.
        webBridge = WebBridge(this, binding.webView)

        initView()

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A null URL counts as an empty string, so it never matches the store prefix and
                // only canGoBack decides. On store pages the page's fnBackKey function always
                // handles back, even when history exists.
                if (!(binding.webView.url ?: "").startsWith("https://m.store.example") && binding.webView.canGoBack()) {
                    binding.webView.goBack()
                } else {
                    webBridge.sendJS("fnBackKey")
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.webView.saveState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.webView.destroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only REQ_IMAGE_SELECT is handled; other request codes are ignored here.
        when(requestCode) {
            REQ_IMAGE_SELECT -> {
                // 이미지 선택 후 처리
                webChromeClientEx.onActivityResult(resultCode, data)
            }
        }
    }

    /**
     * 화면 초기화
     */
    private fun initView() {

        // JS 인터페이스 등록
        binding.webView.init()
        binding.webView.webViewClient = WebViewClientEx(this, {
        })

        // Kept in a field because onActivityResult hands image-selection results to this same
        // instance.
        webChromeClientEx = WebChromeClientEx(this)
        binding.webView.webChromeClient = webChromeClientEx

        binding.webView.addJavascriptInterface(webBridge, "android")

        // 페이지 로드
        val url = intent.getStringExtra("extra_return_url")
        // Optional header map for the first request; it is cast to a string map when loading, and
        // a failed cast is caught below.
        var header = intent.getSerializableExtra("extra_header")

        UL.d("ActSubWebView", url, header)

        try {
            if (header == null) {
                // A missing URL extra becomes an empty string.
                binding.webView.loadUrl(url ?: "")
            } else {
                binding.webView.loadUrl(url ?: "", header as MutableMap<String, String>)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads another URL into the same WebView without opening a new screen.
     */
    fun loadUrl(url: String) {
        binding.webView.loadUrl(url)
    }

}
