/*
 * Shows one web page in a WebView, with an optional top bar that holds a title and a close button,
 * and can hand a function name and argument back to the screen that launched it. onCreate builds
 * the binding and WebBridge, pads the content by the system bar insets, then calls initView.
 * initView sets up the WebView and its clients, reads the URL, title, close-button flag and
 * optional header map from the launching Intent, and loads the page. The Activity's lifecycle
 * calls are passed on to the WebView. receiveCallBackFunction ends the screen with RESULT_OK and
 * an Intent holding the two returned values.
 */
package com.syvorio.woongjinbooks.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import com.syvorio.woongjinbooks.R
import com.syvorio.woongjinbooks.databinding.ActivityActSubCloseWebViewBinding
import com.syvorio.woongjinbooks.utils.my.init
import com.syvorio.woongjinbooks.utils.web.WebBridge
import com.syvorio.woongjinbooks.web.WebChromeClientEx
import com.syvorio.woongjinbooks.web.WebViewClientEx

/**
 * 기능 : WebView를 Dialog처럼 보여지게 하는 화면
 */
class ActSubCloseWebView : AppCompatActivity() {

    /**
     * Intent extra keys shared with callers: URL, title and close-button flag are read on launch,
     * and function and argument are written into the result.
     */
    companion object {
        const val EXTRA_RETURN_ARGUMENT = "extra_return_argument"
        const val EXTRA_RETURN_FUNCTION = "extra_return_function"
        const val EXTRA_RETURN_URL = "extra_return_url"
        const val EXTRA_RETURN_TITLE = "extra_return_title"
        const val EXTRA_RETURN_SHOW_CLOSE_BTN = "extra_return_show_close_btn"
    }

    lateinit var binding: ActivityActSubCloseWebViewBinding
    lateinit var webBridge: WebBridge
    lateinit var webChromeClientEx: WebChromeClientEx

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()

        // 엣지투엣지 처리
        WindowCompat.setDecorFitsSystemWindows(window, true)

        // 초기화
        binding = DataBindingUtil.setContentView(this, R.layout.activity_act_sub_close_web_view)
        // The bridge is built with the same WebView before initView registers it with the page, so
        // it must exist first.
        webBridge = WebBridge(this, binding.webView)

        enableEdgeToEdge()
        // Pads the container by the status and navigation bar sizes so the page stays clear of
        // them. The insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { rootView, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.container.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        initView()

            // Back always closes this screen and never walks the WebView's history.
            onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finish()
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

    override fun onDestroy() {
        super.onDestroy()
        binding.webView.destroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the WebView's state into the outgoing bundle next to the Activity's own state.
        binding.webView.saveState(outState)
    }

    /**
     * 화면 초기화
     */
    private fun initView() {
        binding.ibClose.setOnClickListener {
            finish()
        }

        // JS 인터페이스 등록
        binding.webView.init()
        // The client is given an empty callback, so nothing extra runs on the events it reports
        // through it.
        binding.webView.webViewClient = WebViewClientEx(this, {})
        webChromeClientEx =
            WebChromeClientEx(this)
        binding.webView.webChromeClient = webChromeClientEx
        // Page JavaScript reaches webBridge through a global object named android.
        binding.webView.addJavascriptInterface(webBridge, "android")

        // 페이지 로드
        val url = intent.getStringExtra(EXTRA_RETURN_URL)
        // Optional extra HTTP headers for the first request; the cast further down expects a
        // string-to-string map.
        var header = intent.getSerializableExtra("extra_header")

        val title = intent.getStringExtra(EXTRA_RETURN_TITLE)

        title?.let { binding.tvTitle.text = it }
        // The bar is hidden unless the caller passes true. When hidden, the title set above is not
        // seen either.
        binding.llTop.visibility = if (intent.getBooleanExtra(EXTRA_RETURN_SHOW_CLOSE_BTN, false)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        try {
            if (header == null) {
                // A missing URL extra becomes an empty string instead of a null.
                binding.webView.loadUrl(url ?: "")
            } else {
                binding.webView.loadUrl(url ?: "", header as MutableMap<String, String>)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Puts the function name and argument under EXTRA_RETURN_FUNCTION and EXTRA_RETURN_ARGUMENT,
     * returns them with RESULT_OK and closes, so the launching screen reads them in its result
     * handler.
     */
    fun receiveCallBackFunction(function: String, argument: String) {
        val resultIntent = Intent()
        resultIntent.putExtra(EXTRA_RETURN_FUNCTION, function)
        resultIntent.putExtra(EXTRA_RETURN_ARGUMENT, argument)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }
}
