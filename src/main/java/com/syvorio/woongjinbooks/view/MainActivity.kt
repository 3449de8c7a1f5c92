/*
 * Hosts the app's single WebView and routes every way of opening the shop into it. onCreate loads
 * the secure-key login page, storing any target taken from the launching intent in fields; the
 * WebViewClientEx finish callback loads those targets once the main index page appears, then
 * clears them so each is used once. onNewIntent handles the same extras while the app runs,
 * loading allowed links at once. Results from other screens (image picker, notification settings,
 * closed sub web view, Facebook login) are passed to the page through webBridge.sendJS.
 */
package com.syvorio.woongjinbooks.view

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.webkit.URLUtil
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.syvorio.woongjinbooks.App
import com.syvorio.woongjinbooks.R
import com.syvorio.woongjinbooks.databinding.ActivityMainBinding
import com.syvorio.woongjinbooks.utils.my.U
import com.syvorio.woongjinbooks.utils.my.UL
import com.syvorio.woongjinbooks.utils.my.glide
import com.syvorio.woongjinbooks.utils.my.gone
import com.syvorio.woongjinbooks.utils.my.init
import com.syvorio.woongjinbooks.utils.my.invisible
import com.syvorio.woongjinbooks.utils.my.prefBool
import com.syvorio.woongjinbooks.utils.my.visible
import com.syvorio.woongjinbooks.utils.web.WebBridge
import com.syvorio.woongjinbooks.web.REQ_IMAGE_SELECT
import com.syvorio.woongjinbooks.web.WebChromeClientEx
import com.syvorio.woongjinbooks.web.WebViewClientEx
import java.net.URLEncoder

class MainActivity : AppCompatActivity() {
    /**
     * Kept as a field so onActivityResult can hand image-picker results back to the same client
     * the WebView uses.
     */
    lateinit var webChromeClientEx: WebChromeClientEx
    /**
     * Pending lounge values from an intent; setLoungeUserSeq and setLoungeStrData send them to the
     * page and then null them, so each is sent at most once.
     */
    var loungeUserSeq: String? = null
    var loungeContractNum: String? = null
    var loungeStrData: String? = null
    /**
     * Time in milliseconds of the last back press on the main page; starting at 0 makes the first
     * press always show the toast.
     */
    var mBackWait: Long = 0
    lateinit var binding: ActivityMainBinding
    private var callbackManager: CallbackManager? = null
    /**
     * Login URL with a return_url, loaded after the main index finishes loading; an empty string
     * means nothing is pending.
     */
    private var moveLinkUrl = "";
    /**
     * Absolute shop URL from the zalvitra extra, loaded after the main index only if it passes the
     * host check.
     */
    private var zalvitraLink : String = "";
    var isFirst: Boolean = false
    /**
     * Notifications must name this same id to use the channel made in setNotificationChannel.
     */
    private val channelID = "channel"
    lateinit var webBridge: WebBridge

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        enableEdgeToEdge()

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        // With edge-to-edge drawing, content sits under the system bars; padding clContainer by
        // the bar sizes keeps it uncovered, and returning the insets unchanged leaves them for
        // child views.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.clContainer.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Called before the first load so the intro image covers the screen until onLoadFinished
        // swaps in the WebView.
        setIntroImg()

        // Created early because the client callbacks and addJavascriptInterface below both use it.
        webBridge = WebBridge(this, binding.webView)

        // App 실행 시 loadUrl
        val loadUrl = "https://m.bookstore.example/auth/securekey_login?secure_key=" + App.pref.seqToken

        // Only the first non-empty case is kept, in this order: push URL, string data, lounge
        // pair, zalvitra link, deep-link extra. A push URL is URL-encoded into return_url, so the
        // login page opens it after signing in; for example a space becomes "+".
        if ((intent.getBooleanExtra("isPush", false))
                && !TextUtils.isEmpty(intent.getStringExtra("extra_url"))) { // 푸쉬 받은 경우.
            moveLinkUrl = loadUrl + "&return_url=" + URLEncoder.encode(intent.getStringExtra("extra_url"), "UTF-8")
        } else {
            if(!intent.getStringExtra("EXTRA_KEY_STR_DATA").isNullOrEmpty()){
                loungeStrData = intent.getStringExtra("EXTRA_KEY_STR_DATA")
            }else{
                // Both values are required; if only one is present neither is stored and the
                // zalvitra extra is checked instead.
                if(!intent.getStringExtra("EXTRA_LOUNGE_SEQ").isNullOrEmpty() && !intent.getStringExtra("EXTRA_KEY_LOUNGE_CONTRACT_NUM").isNullOrEmpty()){
                    loungeUserSeq = intent.getStringExtra("EXTRA_LOUNGE_SEQ")
                    loungeContractNum = intent.getStringExtra("EXTRA_KEY_LOUNGE_CONTRACT_NUM")
                }else {
                    if(!intent.getStringExtra("EXTRA_KEY_ZALVITRA_URL").isNullOrEmpty()){
                        val tempLinkUrl = intent.getStringExtra("EXTRA_KEY_ZALVITRA_URL")
                        if (tempLinkUrl != null) {
                            // A path without the shop base gets it prefixed, so "/event/1" becomes
                            // the base followed by "/event/1"; any value that already contains the
                            // base is kept unchanged.
                            zalvitraLink = if (tempLinkUrl.contains("https://m.bookstore.example").not()) {
                                "https://m.bookstore.example$tempLinkUrl"
                            } else {
                                tempLinkUrl
                            }
                        }

                    }else {
                        if(!intent.getStringExtra("EXTRA_KEY_APPSFLYER_DEEP_LINK").isNullOrEmpty()){
                            // Removes the shop base, matching case, so only the path goes into
                            // return_url; a null result becomes an empty return_url.
                            var appsFlayerAdressLink = intent.getStringExtra("EXTRA_KEY_APPSFLYER_DEEP_LINK")?.replace("https://m.bookstore.example", "", false)
                            moveLinkUrl = loadUrl + "&return_url=" + URLEncoder.encode(appsFlayerAdressLink ?: "", "UTF-8")
                        }
                    }
                }
            }
        }

        init(binding.webView)
        // Runs after every finished page load, but pending targets are only used when the current
        // URL is the main index page, which is where the login load ends up.
        binding.webView.webViewClient = WebViewClientEx(
                this,
                onLoadFinished = {
                    // 최초 실행했을때.
                    if (!prefBool("permpop")) {
                        webBridge.callbackSetPushLayer()
                        prefBool("permpop", true)
                    }
                    if(isFirst == false){
                        webBridge.toDoGetDeviceInfo()
                        isFirst = true
                    }

                    if (binding.webView.url?.contains("https://m.bookstore.example/mobile/index/index")?:false) {
                        // moveLinkUrl always begins with the login URL built above, so it is
                        // loaded without a host check. Clearing it stops later index loads from
                        // repeating it.
                        if(moveLinkUrl.length > 0){
                            UL.d("@@@@@@@ onCreate call loadUrl : "+moveLinkUrl)
                            binding.webView.loadUrl(moveLinkUrl)
                            moveLinkUrl = ""
                        }

                        if(zalvitraLink.length > 0){
                            UL.d("@@@@@@@ onCreate call loadUrl zalvitraLink : "+zalvitraLink)
                            // Cleared whether or not it passes the checks, so a rejected link is
                            // not tried again on every index load.
                            if (URLUtil.isNetworkUrl(zalvitraLink) && isShopUrl(zalvitraLink)) {
                                binding.webView.loadUrl(zalvitraLink)
                            }
                            zalvitraLink = ""
                        }

                        if(loungeStrData != null){
                            UL.d("MainAct onCreate call setLoungeStrData()")
                            setLoungeStrData()
                        }

                        if(loungeUserSeq != null){
                            setLoungeUserSeq()
                        }
                    }
                    gone(binding.imgIntro)
                    visible(binding.webView)
                },
                onLoadStarted = {
                })

        webChromeClientEx = WebChromeClientEx(this)
        binding.webView.webChromeClient = webChromeClientEx
        // Pages reach webBridge through the JavaScript name "android"; it is registered before the
        // first loadUrl so the first page can already use it.
        binding.webView.addJavascriptInterface(webBridge, "android")

        UL.d("onCreate loadUrl : $loadUrl")
        binding.webView.loadUrl(loadUrl)

        // Needed by facebookLogin and onActivityResult; it stays null until this line runs.
        callbackManager = CallbackManager.Factory.create()
        UL.d("onCreate isFacebookUrl : ${U.isFacebookLink}")
        UL.d("onCreate > SETTING_PERMISSION  ${NotificationManagerCompat.from(this).areNotificationsEnabled()}")
        // Stores the current notification setting at start, so the stored value matches the system
        // before the page asks.
        App.pref.pushPermission = NotificationManagerCompat.from(this).areNotificationsEnabled();
        // 알림 채널 설정
        setNotificationChannel()

        // On the main index, two presses within 2000 ms close the activity: a press at 10000 shows
        // the toast, one at 11500 (1500 apart) finishes, but one at 12500 shows the toast again
        // and resets the timer. Elsewhere, the emblem image page and off-site pages with history
        // go back, and everything else is left to the page's fnBackKey function.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if ((binding.webView.url
                        ?: "").contains("https://m.bookstore.example/mobile/index/index")
                ) {
                    if (System.currentTimeMillis() - mBackWait >= 2000) {
                        mBackWait = System.currentTimeMillis();
                        U.toast("'뒤로버튼'을 한번 더 누르시면 종료됩니다.")
                    } else {
                        finish()
                    }
                } else {
                    if ((binding.webView.url
                            ?: "").contains("ISMS_emblem_pop.jpg")
                    ) {
                        binding.webView.goBack()
                    } else if ((binding.webView.url
                            ?: "").startsWith("https://m.bookstore.example").not()
                        && binding.webView.canGoBack()
                    ) {
                        binding.webView.goBack()
                    } else {
                        webBridge.sendJS("fnBackKey")
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Forwards the activity lifecycle so the WebView pauses and resumes with the screen.
        binding.webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Adds the WebView's back/forward list to the saved bundle.
        binding.webView.saveState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView must not be used after destroy.
        binding.webView.destroy()
    }

    /**
     * Unlike onCreate, the page is already running, so targets are loaded or sent at once rather
     * than queued. Push and link URLs are loaded directly, not through the login URL, and only
     * when they are network URLs on a shop host.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // App 실행 중 loadUrl
        UL.d("@@@@@@ onNewIntent  : ${intent.data}")
        if (intent.getBooleanExtra("isPush", false)) {
            if (!intent.getStringExtra("extra_url").isNullOrEmpty()) {
                val pushUrl = intent.getStringExtra("extra_url") ?: ""
                if (URLUtil.isNetworkUrl(pushUrl) && isShopUrl(pushUrl)) {
                    binding.webView.loadUrl(pushUrl)
                }
            }
        }else {
            // 그루비 링크 실행
            if(!intent.getStringExtra("EXTRA_KEY_ZALVITRA_URL").isNullOrEmpty()){
                val gLink = intent.getStringExtra("EXTRA_KEY_ZALVITRA_URL")
                UL.d("onNewIntent Zalvitra DeepLink ${gLink}}")
                UL.d("@@@@@@@@ Main onNewIntent EXTRA_KEY_ZALVITRA_URL ")
              if (!gLink.isNullOrEmpty()){
                  // Uses the same rule as onCreate: a relative path gets the shop base prefixed.
                  val finalUrl = if (!gLink.contains("https://m.bookstore.example")) {
                      "https://m.bookstore.example" + gLink
                  } else {
                      gLink
                  }
                  UL.d("@@@@@@@@ Main onNewIntent gLink : " + finalUrl)
                  if (URLUtil.isNetworkUrl(finalUrl) && isShopUrl(finalUrl)) {
                      binding.webView.loadUrl(finalUrl)
                  }
              }
            }else{
                if(!intent.getStringExtra("EXTRA_KEY_STR_DATA").isNullOrEmpty()){
                    loungeStrData = intent.getStringExtra("EXTRA_KEY_STR_DATA")
                    UL.d("MainAct onNewIntent call setLoungeStrData()")
                    setLoungeStrData()
                }else{
                    if(!intent.getStringExtra("EXTRA_LOUNGE_SEQ").isNullOrEmpty() && !intent.getStringExtra("EXTRA_KEY_LOUNGE_CONTRACT_NUM").isNullOrEmpty()){
                        UL.d("MainActivity onNewIntent EXTRA_KEY_LOUNGE_SEQ  >>  " + intent.getStringExtra("EXTRA_LOUNGE_SEQ"))
                        loungeUserSeq = intent.getStringExtra("EXTRA_LOUNGE_SEQ")
                        loungeContractNum = intent.getStringExtra("EXTRA_KEY_LOUNGE_CONTRACT_NUM")
                        setLoungeUserSeq()
                    }else {
                        // Here the extra must be a full network URL on a shop host. A bare path
                        // fails isNetworkUrl, unlike in onCreate, where the path goes into
                        // return_url.
                        if(!intent.getStringExtra("EXTRA_KEY_APPSFLYER_DEEP_LINK").isNullOrEmpty()){
                            UL.d("MainAct onNewIntent call EXTRA_KEY_APPSFLYER_DEEP_LINK")
                            intent.getStringExtra("EXTRA_KEY_APPSFLYER_DEEP_LINK")?.let {
                                if (URLUtil.isNetworkUrl(it) && isShopUrl(it)) {
                                    binding.webView.loadUrl(it)
                                }
                            }
                        }
                    }
                }
            }
        }
        UL.d("onNewIntent isFacebookUrl : ${U.isFacebookLink}")

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the Facebook callbackManager first, so login results reach the
        // callback registered in facebookLogin.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_IMAGE_SELECT) {
            webChromeClientEx.onActivityResult(resultCode, data)
        }else if(requestCode == WebBridge.SETTING_PERMISSION){
            // On return from the settings screen, the notification setting is read again after
            // 1000 ms on the main looper, and the page gets "true" or "false".
            Handler(Looper.getMainLooper()).postDelayed({
                UL.d("@@@@@ onActivityResult > SETTING_PERMISSION  ${NotificationManagerCompat.from(this).areNotificationsEnabled()}")
                App.pref.pushPermission = NotificationManagerCompat.from(this).areNotificationsEnabled()
                webBridge.sendJS("callbackGetDevicePushInfo",App.pref.pushPermission.toString())
            },1000)
        } else if(requestCode == WebBridge.ACT_SUB_CLOSE_WEB){
            if (data != null){
                // With no function name, nothing is sent to the page.
                if (data.getStringExtra("extra_return_function").isNullOrEmpty()){
                    return
                }else {
                    data.getStringExtra("extra_return_function")?.let {
                        // A missing argument extra gives null, which toString turns into the text
                        // "null", so the page receives 'null'.
                        val argument = jsQuote(data.getStringExtra("extra_return_argument").toString())
                        webBridge.sendJS(it,argument)
                    }
                }
            }

        }
    }

    fun click(v: View) {
        // Takes a View so it can act as a click handler, and asks the bridge to open a fixed
        // external URL in a sub view.
        webBridge.toDoLoadUrl("{\"url\":\"http://m.publisher.example/index.do\", \"isExternal\":true, \"subViewYn\":true}")
    }

    /**
     * Asks for email and public_profile, then registers the result callback on the shared
     * callbackManager each time it is called.
     */
    fun facebookLogin(type: String, action: String) {
        UL.d("MainActivity facebookLogin ")
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                listOf<String>("email", "public_profile")
        )
        LoginManager.getInstance().registerCallback(
                callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(result: LoginResult) {
                        UL.d("onSuccess   $result")
                        result.accessToken?.let { accessToken ->
                            val request = GraphRequest.newMeRequest(
                                    accessToken
                            ) { obj, response ->
                                obj?.let {
                                    // Each value is wrapped in single quotes and joined with
                                    // commas: action "login" and type "fb" give 'login', 'fb',
                                    // then the email and the id.
                                    val value =
                                            "'" + action + "', '" + type + "', '" + it.getString("email") + "', '" + it.getString("id") + "'"
                                    UL.d("facebookLogin newMeRequest :  ${it.getString("email")} // ${it.getString("id")}")
                                    webBridge.sendJS("appSnsloginrequest", value)
                                }
                            }
                            val parameters = Bundle()
                            parameters.putString("fields", "id, email")
                            request.parameters = parameters
                            // The Graph reply arrives later on its callback; the permission checks
                            // below run at once without waiting for it.
                            request.executeAsync()

                            // Asks again only for the permissions the user just declined; if both
                            // were declined, both are requested.
                            val declinedPermissions = result.recentlyDeniedPermissions
                            if (declinedPermissions.contains("email")
                                    && declinedPermissions.contains("public_profile")
                            ) {
                                LoginManager.getInstance().logInWithReadPermissions(
                                        this@MainActivity,
                                        listOf("email", "public_profile")
                                )
                            } else if (declinedPermissions.contains("email")) {
                                LoginManager.getInstance().logInWithReadPermissions(
                                        this@MainActivity,
                                        listOf("email")
                                )
                            } else if (declinedPermissions.contains("public_profile")) {
                                LoginManager.getInstance().logInWithReadPermissions(
                                        this@MainActivity,
                                        listOf("public_profile")
                                )
                            }
                        } ?: run {
                            UL.d("Fail Facebook Login")
                        }
                    }

                    override fun onCancel() {
                    }

                    override fun onError(error: FacebookException) {
                        UL.d("onError")

                    }
                }
        )

    }

    /**
     * Reads the setting now but reports it to the page 1000 ms later; onActivityResult instead
     * waits before reading.
     */
    fun getDevicePushPermission(){
        UL.d("getDevicePushPermission > SETTING_PERMISSION  ${NotificationManagerCompat.from(this).areNotificationsEnabled()}")
        App.pref.pushPermission = NotificationManagerCompat.from(this).areNotificationsEnabled()
        Handler(Looper.getMainLooper()).postDelayed({
            webBridge.sendJS("callbackGetDevicePushInfo",App.pref.pushPermission.toString())
        },1000)
    }

    private fun setIntroImg() {
        val imgIntro = App.pref.imgIntro
        // Without a stored image the WebView stays visible. Otherwise it is made invisible,
        // keeping its layout space, until onLoadFinished shows it.
        if (imgIntro?.isNotEmpty() == true) {
            glide(binding.imgIntro, imgIntro)
            invisible(binding.webView)
        }
    }

    fun loadUrl(url: String) {
        // Loads the URL as given, with none of the host checks used for intent links.
        binding.webView.loadUrl(url)
    }

    private fun setLoungeUserSeq(){
        // 라운지 로그인 정보를 웹에 전달
     if(loungeUserSeq != null && loungeContractNum != null){
         // Sends two quoted arguments joined by " , ": seq "12" and number A'1 give '12' , 'A\'1'.
         // Both are cleared afterwards, and nothing happens while either is null.
         webBridge.sendJS("app_func_lounge_login",jsQuote(loungeUserSeq!!) + " , " + jsQuote(loungeContractNum!!))
         loungeUserSeq = null
         loungeContractNum = null
        }
    }

    private fun setLoungeStrData(){
        loungeStrData?.let { webBridge.sendJS("callbackFromExternalApp", jsQuote(it)) }
        // Cleared even when it was already null, so later index loads do not send it again.
        loungeStrData = null
    }

    private fun jsQuote(value: String): String {
        // Backslashes are doubled first so the escapes added after are not doubled again: a'b\c
        // becomes 'a\'b\\c'. U+2028 and U+2029 are escaped because older JavaScript ends a string
        // literal at them. Double quotes stay as they are inside single quotes.
        val escaped = value
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")
        return "'$escaped'"
    }

    // Links from outside open only on the shop's own hosts: the page gets the app's bridge.
    private fun isShopUrl(url: String): Boolean {
        // The host must match exactly; a relative URL has a null host and fails, and a port such
        // as :8443 does not change the host.
        val host = Uri.parse(url).host
        return host == "m.bookstore.example" || host == "m.shop.example"
    }

    private fun setNotificationChannel() {
        val notificationManager: NotificationManager =
                getSystemService(
                        NOTIFICATION_SERVICE
                ) as NotificationManager
        // Creating a channel whose id already exists does not reset an importance the user
        // changed; only the name can update.
        val channel = NotificationChannel(
                channelID,
                "Reader",
                NotificationManager.IMPORTANCE_HIGH
        )
        notificationManager.createNotificationChannel(channel)

    }

    fun setWebHistoryClear() {
        // Empties the back/forward list, so canGoBack becomes false and back presses go to
        // fnBackKey or the exit check.
        binding.webView.clearHistory()
    }

}
