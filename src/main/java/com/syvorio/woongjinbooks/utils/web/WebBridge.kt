/*
 * Exposes native app functions to pages shown in a WebView, and calls back into those pages by
 * loading javascript: URLs. Calls from the page arrive on the @JavascriptInterface methods. Quick
 * ones act at once, while most post a numbered message to the shared handler with a 100 ms delay;
 * the handler callback does the work and answers through sendJS. Facebook and Zalvitra analytics
 * payloads are parsed on a fresh thread per call, so a malformed payload is logged by that
 * thread's uncaught-exception handler instead of reaching the caller. Several features check or
 * cast the host Activity and act only when it is MainActivity or ActSubCloseWebView.
 */
package com.syvorio.woongjinbooks.utils.web

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.appsflyer.AppsFlyerLib
import com.facebook.AccessToken
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.orhanobut.logger.Logger
import com.syvorio.woongjinbooks.App
import com.syvorio.woongjinbooks.auth.RxFaceBook
import com.syvorio.woongjinbooks.utils.AppUtil
import com.syvorio.woongjinbooks.utils.JsonUtils
import com.syvorio.woongjinbooks.utils.WeakHandler
import com.syvorio.woongjinbooks.utils.my.U
import com.syvorio.woongjinbooks.utils.my.UL
import com.syvorio.woongjinbooks.utils.my.prefInt
import com.syvorio.woongjinbooks.view.ActSubCloseWebView
import com.syvorio.woongjinbooks.view.ActSubWebView
import com.syvorio.woongjinbooks.view.MainActivity
import com.syvorio.woongjinbooks.view.image_zoom.ImageZoomActivity
import io.zalvitra.message.Zalvitra
import io.zalvitra.message.models.Goods
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import org.json.JSONObject

/**

Web과의 Bridge를 위한 정의 클래스

 */

class WebBridge(val pAct: Activity, val webView: WebView) {

    //WebView호출시 Js콜백으로 호출
    fun sendJS(method: String, param: String = "") {
        // The parameter text is spliced in verbatim, so callers must quote string arguments
        // themselves: sendJS("callbackSetVersion", "\"1.2\"") yields
        // javascript:callbackSetVersion("1.2"), and a comma-separated param passes several JS
        // arguments.
        var sb = java.lang.String.format("javascript:%s(%s)", method, param)
        // WebView methods must run on the UI thread, while bridge methods are called on the
        // WebView's own background thread; posting lets sendJS be used from either.
        webView.post { webView.loadUrl(sb) }
        UL.d("SendJS=>$sb")
    }

    /**
     * Three-argument form of the same call, with each argument also inserted verbatim: ("f", "1",
     * "'a'", "true") gives javascript:f(1, 'a', true).
     */
    fun sendJS(method: String, param1: String = "", param2: String = "", param3: String = "") {
        var sb = java.lang.String.format("javascript:%s(%s, %s, %s)", method, param1, param2, param3)
        webView.post { webView.loadUrl(sb) }
        UL.d("SendJS=>$sb")
    }


    /**
    Web에서 Bridge를 사용하기 위해 호출하는 각 매서드에 대한 정의 공간

     */

    //Web : app_func_set_UUID('uuid')
    @JavascriptInterface
    fun toDoGetUUID() {
        UL.d("[WebBridge]toDoGetUUID")
        // Does no work here; handler branch 10001 reads the UUID and returns it to the page. The
        // other getters below defer to handler the same way.
        handler.sendEmptyMessageDelayed(10001, 100)
    }

    //Web : Logout Method 호출시
    @JavascriptInterface
    fun toDoLogout() {
        UL.d("[WebBridge]Log out")
        // Clears only the stored token; nothing is sent back to the page.
        App.pref.seqToken = ""
    }

    //회원가입 정보
    @JavascriptInterface
    fun toDoRegist(json: String) {
        UL.d("[WebBridge]toDoRegist")
        UL.d(json)
        // The payload must be a JSON object, and secure_key is the only key read from it.
        var map = JsonUtils.jsonToMap(json)
        //회원가입 후 받은 시크릿키 저장
        App.pref.seqToken = (map["secure_key"] ?: return).toString()
        // Reached only when secure_key was present, because the elvis return above leaves the
        // method before saving. The handler then echoes the saved key and the UUID back to the
        // page.
        handler.sendEmptyMessageDelayed(SAVE_SECURE_KEY, 100)
    }

    //web(app_func_set_device_token('uuid', 'deviceos(android)', 'version', 'pushtoken'))
    @JavascriptInterface
    fun toDoGetDeviceInfo() {
        UL.d("[WebBridge]toDoGetDeviceInfo")
        // Handler branch 10000 replies with the UUID, the literal platform text android, the app
        // version and the stored push token.
        handler.sendEmptyMessageDelayed(10000, 100)
    }

    //SNS로그인
    @JavascriptInterface
    fun toDoSnsLogin(json: String) {
        try {
            UL.d("[WebBridge]toDoSnsLogin")
            UL.d(json)
            var map = JsonUtils.jsonToMap(json)
            // A missing or null sns or req_type becomes an empty string; a non-string value makes
            // the cast throw, which the catch below logs.
            var sns = (map["sns"] as String?) ?: ""
            var reqType = (map["req_type"] as String?) ?: ""

            //kakao 로그인 처리
            if (sns.contains("KAKAO")) {
                // Any sns value containing KAKAO takes this path; every other value, including an
                // empty one, falls to the Facebook branch.
                kakaoLogin(sns, reqType)
            } else { //fb 로그인 처리
                // facebookLogin casts the host to MainActivity, so from any other Activity this
                // throws and the catch below only logs it.
                facebookLogin(sns, reqType)
            }
        } catch (e: Exception) {
            UL.e("[WebBridge] toDoSnsLogin Exception : ${e.message}")
        }
    }

    @JavascriptInterface
    fun toDoGetVersion() {
        UL.d("[WebBridge]toDoGetVersion")
        // Answered by handler branch 10002, which passes the version as a double-quoted JS string.
        handler.sendEmptyMessageDelayed(10002, 100)
    }

    @JavascriptInterface
    fun toDoBackKey() {
        UL.d("[WebBridge]toDoBackKey")
        pAct.finish()
    }

    @JavascriptInterface
    fun toDoNoHistory() {
        UL.d("[WebBridge]toDoNoHistory")
        pAct.finish()
    }

    @JavascriptInterface
    fun toDoLoadUrl(json: String) {
        UL.d("[WebBridge]toDoLoadUrl : ${json}")
        // Jackson maps JSON objects to maps and JSON arrays to lists, which is the shape loadUrl
        // later casts header into.
        var mapper = ObjectMapper()
        var itemConfigMap = HashMap<String, Any>()
        try {
            itemConfigMap = mapper.readValue(json, object : TypeReference<HashMap<String, Any>>() {})
        } catch (e: Exception) {
            Logger.e("ERROR", e)
            // Unparseable JSON is logged and dropped: nothing is posted and the page gets no
            // reply.
            return
        }

        val msg = Message()
        msg.what = 10005
        msg.obj = itemConfigMap
        // The parsed map travels in Message.obj to branch 10005, which hands it to loadUrl.
        handler.sendMessageDelayed(msg, 100)
    }

    @JavascriptInterface
    fun toDoBadgeClear() {
        UL.d("@@@@@@ [WebBridge]toDoBadgeClear")
        // The badge is cleared here at once, and the handler then tells the page with
        // callbackSetBadge(false).
        U.badgeClear()

        handler.sendEmptyMessageDelayed(10003, 100)
    }

    @JavascriptInterface
    fun toDoBadgeStatus() {
        UL.d("[WebBridge]toDoBadgeStatus")
        // Branch 10004 reports true only when the stored badge count is above zero.
        handler.sendEmptyMessageDelayed(10004, 100)
    }

    @JavascriptInterface
    fun callbackSetPushLayer() {
        UL.d("[WebBridge]callbackSetPushLayer")
        // The handler only echoes callbackSetPushLayer back to the page, with no argument.
        handler.sendEmptyMessageDelayed(10006, 100)
    }


    private fun loadUrl(params: HashMap<String, Any>) {

        // isExternal and subViewYn must both be present as JSON booleans, because these non-null
        // casts fail on a missing key or on a string such as "true".
        val _externalBrowserLoad = params["isExternal"] as Boolean
        val _subWebViewLoad     = params["subViewYn"] as Boolean
        val _url                = try {
            // Decodes percent escapes, so %2Fbook%3Fid%3D3 becomes /book?id=3; a plus sign also
            // becomes a space.
            URLDecoder.decode(params["url"] as String, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return
        }

        val _hashMaps = HashMap<String, String>()

        if (params.containsKey("header")) {
            // header is expected as a list of objects, all merged into one map, and a key repeated
            // in a later object overwrites the earlier one. For [{"A":1},{"B":"x"}] the result is
            // {A="1", B="x"}, with every value turned into text.
            val _headers = params["header"] as ArrayList<HashMap<String, Any>>?

            if (_headers != null && _headers.size > 0) {
                for (hd in _headers) {
                    for ((k, v) in hd) {
                        _hashMaps[k] = "$v"
                    }
                }
            }
        }

        // subViewYn is checked first, so when both flags are true the page opens in ActSubWebView
        // and isExternal is ignored.
        if (_subWebViewLoad) {
            val intent = Intent()
            intent.setClass(pAct, ActSubWebView::class.java)
            intent.putExtra("extra_return_url", _url)

            if (_hashMaps.size > 0) {
                // Headers are attached only when there are some; the sub-view receives the merged
                // map under extra_header.
                intent.putExtra("extra_header", _hashMaps)
            }
            pAct.startActivity(intent)

        } else if (_externalBrowserLoad) {
            // A URL without an http or https scheme is treated as a path on the shop's site and
            // gets its origin prefixed before going to an external browser.
            var _urlLink = if (!_url.startsWith("http://") && !_url.startsWith("https://")) {
                "https://m.shop.example$_url"
            } else {
                _url
            }

            val intent = Intent(Intent.ACTION_VIEW).apply {
                // NEW_TASK lets the browser open in its own task instead of on top of this one.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                data = Uri.parse(_urlLink)
            }
            pAct.startActivity(intent)

        } else {
            if (_hashMaps.size > 0) {
                // With neither flag set, the URL loads in this bridge's own WebView, sending
                // headers only if some were given.
                webView.loadUrl(_url, _hashMaps)
            } else {
                webView.loadUrl(_url)
            }
        }
    }


    ///////////////// Facebook Login //////////////////////////
    private fun facebookLogin(type: String, action: String) {
        // MainActivity runs the login itself; the sns type and request type are passed through
        // unchanged.
        UL.d("facebookLogin $type , $action")
        (pAct as MainActivity).facebookLogin(type, action)
    }

    private fun facebookUserInfo(type: String, action: String, token: AccessToken) {
        UL.d("facebookUserInfo $type , $action , $token")
        // Requests the profile for the given token and parses the raw response text as a JSON map;
        // an absent response is parsed as an empty string.
        RxFaceBook.create()
            .accessToken(token)
            .requestMe()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnError { e -> UL.d("facebookUserInfo $e") }
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .map { response ->
                JsonUtils.jsonToMap(response.rawResponse ?: "")
            }
            .subscribe({ data ->
                UL.d("facebookUserInfo $data")
                var _id = data["id"]
                var email = data["email"]

                // The four values are pre-quoted and joined into one string, so the single-param
                // sendJS passes them as four JS arguments. A missing id or email appears as the
                // text null.
                val eventValue = "'$action', '$type', '$email', '$_id'"
                sendJS("appSnsloginrequest", eventValue)
            })
            .dispose()
    }

    ///////////////// KAKAO LOGIN //////////////////////////
    private fun kakaoLogin(type: String, action: String) {

    }

    private fun kakaoUserInfo(type: String, action: String) {


    }

    @JavascriptInterface
    fun toDoAppsflyerEvent(data: String) {
        UL.d("toDoAppsflyerEvent : $data")

        // data must be a JSON object with an event key; a parse error or a missing event throws
        // out of this bridge call, because this method has no catch.
        val jsonData = JSONObject(data)
        val eventValue = HashMap<String, Any>()

        jsonData.keys().forEach {
            UL.d("jsonData $it : ${jsonData.get(it)}")
            // Every key except event becomes an event value and keeps its JSON type, so
            // {"event":"buy","price":3} gives event name buy with values {price=3}.
            if (it != "event") {
                eventValue[it] = jsonData.get(it)
            }
        }

        // jsonData.get returns Any, so toString gives the event name as written in the payload.
        AppsFlyerLib.getInstance().logEvent(pAct.applicationContext, jsonData.get("event").toString(), eventValue)

        UL.d("toDoAppsflyerEvent logEvent : ${jsonData.get("event")} , eventValue $eventValue")
    }


    //Facebook 이벤트 트랙킹
    @JavascriptInterface
    fun bridgeTracking(data: String) {
        UL.d("[WebBridge] bridgeTracking data : $data")
        try {
            // A new thread per call parses and logs each tracking payload without holding up the
            // bridge thread.
            var thread = Thread(Runnable {
                // When U.isFacebookLink is false, the payload is ignored without being parsed.
                if (U.isFacebookLink) {
                    UL.d("[WebBridge] bridgeTracking isFacebookLink : ${U.isFacebookLink}")
                    var jsonObject = JSONObject(data)
                    // type, id, key and value must all be present. getString and getJSONObject
                    // throw on a missing key, which ends the thread through its uncaught-exception
                    // handler.
                    var type = jsonObject.getString("type")
                    var id   = jsonObject.getString("id")
                    var key  = jsonObject.getString("key")
                    var value = jsonObject.getJSONObject("value")

                    // The value object's key names are collected so optional fields can be tested
                    // with contains before they are read.
                    var keys: MutableList<String> = mutableListOf()
                    value.keys().forEach {
                        keys.add(it)
                    }

                    // A new Facebook event logger is created on each call, bound to the host
                    // Activity.
                    val logger = AppEventsLogger.newLogger(pAct)
                    var param = Bundle()
                    // key picks the standard Facebook event; a key not listed here logs nothing.
                    when (key) {
                        "EVENT_NAME_VIEWED_CONTENT" -> {
                            // This event requires CONTENT_TYPE and CONTENT_ID, while CURRENCY and
                            // valueToSum are optional.
                            var CONTENT_TYPE = value.getString("CONTENT_TYPE")
                            var CONTENT_ID = value.getString("CONTENT_ID")

                            param.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, CONTENT_TYPE)
                            param.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, CONTENT_ID)

                            if (keys.contains("CURRENCY")) {
                                var CURRENCY = value.getString("CURRENCY")
                                param.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, CURRENCY)
                            }

                            if (keys.contains("valueToSum")) {
                                // valueToSum is read as text and parsed, so "12.5" and 12.5 both
                                // give 12.5; non-numeric text throws and no event is logged.
                                var valueToSum = value.getString("valueToSum").toDouble()
                                UL.d("[WebBridge] bridgeTracking valueToSum : $valueToSum")
                                // When a value is present, the numeric overload sends it as the
                                // event's valueToSum; otherwise only the parameters are sent.
                                logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, valueToSum, param)
                            } else {
                                logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, param)
                            }

                        }
                        "EVENT_NAME_ADDED_TO_CART" -> {
                            // Cart events also require CONTENT, unlike the viewed-content branch.
                            var CONTENT_TYPE = value.getString("CONTENT_TYPE")
                            var CONTENT_ID = value.getString("CONTENT_ID")
                            var CONTENT = value.getString("CONTENT")

                            param.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, CONTENT_TYPE)
                            param.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, CONTENT_ID)
                            param.putString(AppEventsConstants.EVENT_PARAM_CONTENT, CONTENT)

                            if (keys.contains("CURRENCY")) {
                                var CURRENCY = value.getString("CURRENCY")
                                param.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, CURRENCY)
                            }

                            if (keys.contains("valueToSum")) {
                                var valueToSum = value.getString("valueToSum").toDouble()
                                UL.d("[WebBridge] bridgeTracking valueToSum : $valueToSum")
                                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, valueToSum, param)
                            } else {
                                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, param)
                            }
                        }
                        "EVENT_NAME_ADDED_TO_WISHLIST" -> {
                            // Has the same required and optional fields as the cart event, logged
                            // under the wishlist name.
                            var CONTENT_TYPE = value.getString("CONTENT_TYPE")
                            var CONTENT_ID = value.getString("CONTENT_ID")
                            var CONTENT = value.getString("CONTENT")

                            param.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, CONTENT_TYPE)
                            param.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, CONTENT_ID)
                            param.putString(AppEventsConstants.EVENT_PARAM_CONTENT, CONTENT)

                            if (keys.contains("CURRENCY")) {
                                var CURRENCY = value.getString("CURRENCY")
                                param.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, CURRENCY)
                            }

                            if (keys.contains("valueToSum")) {
                                var valueToSum = value.getString("valueToSum").toDouble()
                                UL.d("[WebBridge] bridgeTracking valueToSum : $valueToSum")
                                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, valueToSum, param)
                            } else {
                                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, param)
                            }
                        }
                        "EVENT_NAME_PURCHASED" -> {
                            var CONTENT_TYPE = value.getString("CONTENT_TYPE")
                            var CONTENT_ID = value.getString("CONTENT_ID")
                            var CONTENT = value.getString("CONTENT")

                            param.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, CONTENT_TYPE)
                            param.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, CONTENT_ID)
                            param.putString(AppEventsConstants.EVENT_PARAM_CONTENT, CONTENT)

                            // NUM_ITEMS is optional for purchases and read with getInt, which
                            // accepts "3" as well as 3.
                            if (keys.contains("NUM_ITEMS")) {
                                var NUM_ITEMS = value.getInt("NUM_ITEMS")
                                param.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, NUM_ITEMS)
                            }

                            if (keys.contains("CURRENCY")) {
                                var CURRENCY = value.getString("CURRENCY")
                                param.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, CURRENCY)
                            }

                            if (keys.contains("valueToSum")) {
                                var valueToSum = value.getString("valueToSum").toDouble()
                                UL.d("[WebBridge] bridgeTracking valueToSum : $valueToSum")
                                logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, valueToSum, param)
                            } else {
                                logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, param)
                            }
                        }
                        "EVENT_NAME_SEARCHED" -> {
                            var CONTENT_TYPE = value.getString("CONTENT_TYPE")
                            var SEARCH_STRING = value.getString("SEARCH_STRING")
                            // SUCCESS is compared to YES without regard to case: yes or Yes gives
                            // "1", and any other text or a missing field gives "0".
                            var SUCCESS = if (keys.contains("SUCCESS")) {
                                if (value.getString("SUCCESS").uppercase() == "YES") "1" else "0"
                            } else {
                                "0"
                            }

                            param.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, CONTENT_TYPE)
                            param.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, SEARCH_STRING)
                            param.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, SUCCESS)

                            UL.d("[WebBridge] bridgeTracking EVENT_NAME_SEARCHED : ${value.getString("CONTENT_TYPE")} , ${value.getString("SEARCH_STRING")} , ${SUCCESS}")
                            // Search events are always logged without a value to sum.
                            logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, param)
                        }
                        "EVENT_NAME_INITIATED_CHECKOUT" -> {
                            var CONTENT_TYPE = value.getString("CONTENT_TYPE")
                            var CONTENT_ID = value.getString("CONTENT_ID")
                            var CONTENT = value.getString("CONTENT")
                            // Unlike the other events, checkout requires NUM_ITEMS and CURRENCY;
                            // only PAYMENT_INFO_AVAILABLE and valueToSum may be omitted.
                            var NUM_ITEMS = value.getInt("NUM_ITEMS")
                            // Mapped like SUCCESS above: YES in any case gives "1", anything else
                            // gives "0".
                            var PAYMENT_INFO_AVAILABLE = if (keys.contains("PAYMENT_INFO_AVAILABLE")) {
                                if (value.getString("PAYMENT_INFO_AVAILABLE").uppercase() == "YES") "1" else "0"
                            }else {
                                "0"
                            }
                            var CURRENCY = value.getString("CURRENCY")

                            param.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, CONTENT_TYPE)
                            param.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, CONTENT_ID)
                            param.putString(AppEventsConstants.EVENT_PARAM_CONTENT, CONTENT)
                            param.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, NUM_ITEMS)
                            param.putString(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, PAYMENT_INFO_AVAILABLE)
                            param.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, CURRENCY)

                            if (keys.contains("valueToSum")) {
                                var valueToSum = value.getString("valueToSum").toDouble()
                                UL.d("[WebBridge] bridgeTracking valueToSum : $valueToSum")
                                logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, valueToSum, param)
                            } else {
                                logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, param)
                            }
                        }

                    }
                }
            })
            // An exception inside the thread would end the app: it is logged like one thrown here.
            thread.setUncaughtExceptionHandler { _, e -> UL.e("[WebBridge] bridgeTracking Exception : ${e.message}") }

            // The outer catch covers only creating and starting the thread; errors inside the
            // Runnable go to the handler set above.
            thread.start()



        } catch (e: Exception) {
            UL.e("[WebBridge] bridgeTracking Exception : ${e.message}")
        }
    }

    //Zalvitra
    @JavascriptInterface
    fun toDoZalvitra(json: String) {
        UL.d("[WebBridge] toDoZalvitra json : $json")
        try {
            // Parsing and the Zalvitra calls run on a new thread per call. Any exception, such as
            // a missing key or a bad number, ends only that thread, and its handler logs it.
            var thread = Thread(Runnable {
                var jsonOpj = JSONObject(json)
                // type and value are required, because getString and getJSONObject throw rather
                // than return null when either is missing.
                var type = jsonOpj.getString("type")
                var value = jsonOpj.getJSONObject("value")
                UL.d("[WebBridge] toDoZalvitra value : $value")

                if (type != null) {
                    UL.d("[WebBridge] toDoZalvitra type : $type")
                    // type chooses which Zalvitra call is made; an unknown type does nothing.
                    when(type) {
                        "PUSH" -> {
                            //푸시 동의 여부 처리
                            var pushYn = value?.getString("pushYn")
                            pushYn?.apply {
                                // Y in any case means consent, and any other text withdraws it.
                                Zalvitra.getInstance().setAgreedPush(this.uppercase() == "Y")
                            }
                        }
                        "AD_PUSH" -> {
                            var pushYn = value?.getString("pushYn")
                            UL.d("AD_PUSH pushYn : $pushYn")
                            pushYn?.apply {
                                // AD_PUSH sets general and advertising consent together from the
                                // single pushYn flag.
                                Zalvitra.getInstance().setAgreedPush(this.uppercase() == "Y")
                                Zalvitra.getInstance().setAgreedPushAdvertising(this.uppercase() == "Y")
                            }
                        }
                        "WC" -> {
                            value?.apply {
                                var user = this.getJSONObject("user")
                                // Requires value.user.userJoinId and value.screenId.
                                Zalvitra.getInstance().setMemberJoin(pAct, user.getString("userJoinId"), this.getString("screenId"))
                            }
                        }
                        "VG" -> {
                            var goods = value?.getJSONArray("goods")
                            goods?.apply {
                                // Only the first goods entry is reported; an empty array throws
                                // from getJSONObject(0).
                                var goodsItem = this.getJSONObject(0)
                                goodsItem?.apply {
                                    // Prices arrive as text and are parsed to Long, so "15000"
                                    // becomes 15000, while a decimal such as "15000.5" throws
                                    // NumberFormatException. The viewed item always gets count 1.
                                    var goods = Goods.builder()
                                        .goodsNm(this.getString("name") ?: "")
                                        .goodsCd(this.getString("code") ?: "")
                                        .goodsCate(this.getString("cat") ?: "")
                                        .goodsCateNm(this.getString("cateNm") ?: "")
                                        .goodsPrc((this.getString("prc") ?: "0").toLong())
                                        .goodsSalePrc((this.getString("salePrc")  ?: "0").toLong())
                                        .goodsAmt((this.getString("amt") ?: "0").toLong())
                                        .goodsCnt(1)
                                        .goodsImg(this.getString("img") ?: "")
                                        .build()
                                    Zalvitra.getInstance().setViewGoods(pAct, goods, value?.getString("screenId") ?: "")

                                }
                            }
                        }
                        "VC" -> {
                            var goods = value?.getJSONArray("goods")

                            // Every entry is converted in array order and needs an integer cnt;
                            // the whole list is then sent in one call.
                            var goodsList: MutableList<Goods?> = mutableListOf()
                            goods?.apply {
                                var length = this.length()
                                for (index in 0 until length) {
                                    var item = this.getJSONObject(index)
                                    item?.apply {
                                        var goods = Goods.builder()
                                            .goodsNm(this.getString("name") ?: "")
                                            .goodsCd(this.getString("code") ?: "")
                                            .goodsCate(this.getString("cat") ?: "")
                                            .goodsCateNm(this.getString("cateNm") ?: "")
                                            .goodsPrc((this.getString("prc") ?: "0").toLong())
                                            .goodsSalePrc((this.getString("salePrc")  ?: "0").toLong())
                                            .goodsAmt((this.getString("amt") ?: "0").toLong())
                                            .goodsCnt(this.getInt("cnt"))
                                            .build()
                                        goodsList.add(goods)
                                    }
                                }

                                // One call carries the whole cart together with value.screenId.
                                Zalvitra.getInstance().setShoppingCart(pAct, goodsList, value?.getString("screenId") ?: "")
                            }
                        }
                        "CA" -> {
                            var category = value?.getJSONObject("category")
                            category?.apply {
                                UL.d("[WebBridge] toDoZalvitra CA : ${this.getString("cateCd")} , ${this.getString("cateNm")}")
                                // Requires category.cateCd, category.cateNm and value.screenId.
                                Zalvitra.getInstance().setCategory(pAct, this.getString("cateCd") ?: "", this.getString("cateNm") ?: "", value?.getString("screenId") ?: "" )
                            }
                        }
                        "PU" -> {
                            var goods = value?.getJSONArray("goods")
                            // orderNo must be present, and it is sent with the purchased goods.
                            var orderNo = value?.getString("orderNo")
                            var goodsList: MutableList<Goods?> = mutableListOf()
                            goods?.apply {
                                var length = this.length()
                                for (index in 0 until length) {
                                    var item = this.getJSONObject(index)
                                    item?.apply {
                                        var goods = Goods.builder()
                                            .goodsNm(this.getString("name") ?: "")
                                            .goodsCd(this.getString("code") ?: "")
                                            .goodsCate(this.getString("cat") ?: "")
                                            .goodsCateNm(this.getString("cateNm") ?: "")
                                            .goodsPrc((this.getString("prc") ?: "0").toLong())
                                            .goodsSalePrc((this.getString("salePrc")  ?: "0").toLong())
                                            .goodsAmt((this.getString("amt") ?: "0").toLong())
                                            .goodsCnt(this.getInt("cnt"))
                                            .build()
                                        goodsList.add(goods)
                                    }
                                }

                                // Reports the order with every item built above, in array order.
                                Zalvitra.getInstance().setGoodsOrderComplete(pAct, orderNo, goodsList, value?.getString("screenId") ?: "")
                            }

                        }
                        "OR" -> {
                            var goods = value?.getJSONArray("goods")
                            var goodsList: MutableList<Goods?> = mutableListOf()
                            goods?.apply {
                                var length = this.length()
                                for (index in 0 until length) {
                                    var item = this.getJSONObject(index)
                                    item?.apply {
                                        var goods = Goods.builder()
                                            .goodsNm(this.getString("name") ?: "")
                                            .goodsCd(this.getString("code") ?: "")
                                            .goodsCate(this.getString("cat") ?: "")
                                            .goodsCateNm(this.getString("cateNm") ?: "")
                                            .goodsPrc((this.getString("prc") ?: "0").toLong())
                                            .goodsSalePrc((this.getString("salePrc")  ?: "0").toLong())
                                            .goodsAmt((this.getString("amt") ?: "0").toLong())
                                            .goodsCnt(this.getInt("cnt"))
                                            .build()
                                        goodsList.add(goods)
                                    }
                                }

                                // OR uses the same per-item conversion as PU but sends no order
                                // number.
                                Zalvitra.getInstance().setGoodsOrder(pAct, goodsList, value?.getString("screenId") ?: "")
                            }
                        }
                        "SE" -> {
                            // SE needs keyword and screenId in value.
                            Zalvitra.getInstance().setSearchKeyword(pAct, value?.getString("keyword") ?: "", value?.getString("screenId") ?: "")
                        }
                        "ETC" -> {
                            value?.apply {
                                // ETC records only the screen id.
                                Zalvitra.getInstance().setScreenData(pAct, this.getString("screenId"))
                            }
                        }

                    }
                }
            })
            // Failures inside the thread are logged at debug level, unlike the error-level log in
            // bridgeTracking.
            thread.setUncaughtExceptionHandler { _, e -> UL.d("[WebBridge] toDoZalvitra Exception : $e") }

            thread.start()

        } catch (e: Exception) {
            UL.d("[WebBridge] toDoZalvitra Exception : $e")
        }
    }

    @JavascriptInterface
    fun toDoZalvitraUser(json: String) {
        UL.d("[WebBridge] toDoZalvitraUser json : $json")

        // Runs on the calling bridge thread with no try block, so invalid JSON or a missing value
        // object throws out of this call.
        var jsonOpj = JSONObject(json)
        var value = jsonOpj.getJSONObject("value")

        value?.apply {
            // member_id is registered as the logged-in user before the push token and the member
            // profile are set; all five member fields are required strings.
            Zalvitra.getInstance().setServiceLogin(this.getString("member_id") ?: "N")
            // The push token comes from stored preferences, not from the page.
            Zalvitra.getInstance().setPushToken(App.pref.pushToken)
            Zalvitra.getInstance().setMember(
                this.getString("member_id") ?: "N",
                this.getString("member_grade") ?: "N",
                this.getString("member_gender") ?: "N",
                this.getString("member_age") ?: "N",
                this.getString("member_type") ?: "N"
            )
        }
    }

    @JavascriptInterface
    fun toDoGetDevicePushInfo() {
        UL.d("[WebBridge] toDoGetDevicePushInfo >> ")
        // Only MainActivity can report push permission; on any other host the call does nothing.
        if (pAct is MainActivity) {
            pAct.getDevicePushPermission()
        }
    }

    @JavascriptInterface
    fun toDoSetDevicePushInfo() {
        try {
            UL.d("[WebBridge] toDoSetDevicePushInfo >> ")
            var intent = Intent().apply {
                // Opens the system settings page for this app's own package, which the package:
                // URI identifies.
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                addCategory(Intent.CATEGORY_DEFAULT)
                data = Uri.parse("package:${pAct.packageName}")
            }
            // The result returns to the host Activity's onActivityResult under SETTING_PERMISSION.
            pAct.startActivityForResult(intent, SETTING_PERMISSION)

        } catch (e: Exception) {
            UL.e("[WebBridge] toDoSetDevicePushInfo >> ${e.message}")
        }
    }

    //라운지 앱 열기 (미설치 시 마켓)
    @JavascriptInterface
    fun toDoLoungeLogin() {
        UL.d("[WebBridge] toDoLoungeLogin >> ")
        // Both lounge calls share openAppOrMarket and differ only in the type query value of the
        // deep link.
        openAppOrMarket("loungebooks://login?type=returnBooks", "com.syvorio.bookclublounge")
    }

    @JavascriptInterface
    fun toDoLoungeGo() {
        UL.d("[WebBridge] toDoLoungeGo >> ")
        openAppOrMarket("loungebooks://login?type=loadBooksPage", "com.syvorio.bookclublounge")
    }

    //이미지 선택 시 멀티 선택 여부
    @JavascriptInterface
    fun toDoSetGallery(isMulti: String?) {
        UL.d("[WebBridge] toDoSetGallery >> ${isMulti}")
        isMulti?.apply {
            // Y in any case turns multi-select on and other text turns it off; a null argument
            // leaves the setting unchanged.
            U.setMultiImageSelect(this.uppercase() == "Y")
        }
    }


    //이미지 zoom 처리
    @JavascriptInterface
    fun toDoZoomImageView(url: String) {
        UL.d("[WebBridge] toDoZoomImageView >> ${url}")

        try {
            // The image address is passed as-is in the imageUrl extra; a failure to start the
            // screen is only logged.
            Intent(pAct, ImageZoomActivity::class.java).apply {
                putExtra("imageUrl", url)
                pAct.startActivity(this)
            }
        }catch (e: Exception) {
            UL.d("[WebBridge] toDoZoomImageView >> ${e.message}")
        }
    }
    //외부 앱 열기
    private fun openAppOrMarket(strUri: String, strPackage: String) {
        try {
            var intent = Intent(Intent.ACTION_VIEW, Uri.parse(strUri))
            // resolveActivity returns null when no installed app handles the deep link, and then
            // the store page for strPackage opens instead.
            if (intent.resolveActivity(pAct.packageManager) != null) {
                pAct.startActivity(intent)
            }else {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$strPackage")).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // If no app handles the market URI either, startActivity throws and the catch only
                // logs it.
                pAct.startActivity(intent)
            }
        } catch (e: java.lang.Exception) {
            UL.d("[WebBridge] openAppOrMarket >> ${e.message}")
        }
    }

    //sub web view open
    @JavascriptInterface
    fun toDoLoadSubView(url: String, title: String = "", showCloseButton: Boolean = true) {
        UL.d("[WebBridge] toDoLoadSubView : $url / $title / $showCloseButton ")

        try {
            // Sub-views open only from MainActivity, and their result comes back under
            // ACT_SUB_CLOSE_WEB.
            if (pAct is MainActivity) {
                var intent = Intent(pAct, ActSubCloseWebView::class.java)
                intent.putExtra("extra_return_url", url)
                intent.putExtra("extra_return_title", title)
                intent.putExtra("extra_return_show_close_btn", showCloseButton)
                pAct.startActivityForResult(intent, ACT_SUB_CLOSE_WEB)
            }
        } catch (e: Exception) {
            UL.e("[WebBridge] toDoLoadSubView : ${e.message}")
        }
    }

    //sub web view receive CallBackFunction
    @JavascriptInterface
    fun toDoGetSubViewCallBack(function: String, argument: String) {
        UL.d("[WebBridge] toDoGetSubViewCallBack : $function / $argument ")

        try {
            if (pAct is ActSubCloseWebView) {
                // Only a page inside ActSubCloseWebView can hand a function name and argument to
                // its host; elsewhere the call does nothing.
                pAct.receiveCallBackFunction(function, argument)
            }
        } catch (e: Exception) {
            UL.e("[WebBridge] toDoGetSubViewCallBack : ${e.message}")
        }
    }

    @JavascriptInterface
    fun toDoSetMainTopMargin() {
        // Only logs; no margin is changed.
        UL.d("[WebBridge] toDoSetMainTopMargin")
    }

    @JavascriptInterface
    fun toDoHistoryClear() {
        UL.d("[WebBridge] toDoHistoryClear")
        try {
            // Branch 10007 clears the history only when the host is MainActivity.
            handler.sendEmptyMessageDelayed(10007, 100)
        } catch (e: Exception) {
            UL.e("[WebBridge] toDoHistoryClear error : ${e.message}")
        }
    }

    @JavascriptInterface
    fun toDoDownloadFile(fileUrl: String, fileName: String) {
        UL.d("[WebBridge] toDoDownloadFile url : $fileUrl , fileName : $fileName")
        try {
            // URL and NAME travel to branch 10010 in one map; no check happens here, and the file
            // name is validated in that branch.
            var map = hashMapOf<String, String>(
                "URL" to fileUrl,
                "NAME" to fileName
            )
            val msg = Message()
            msg.what = 10010
            msg.obj = map
            handler.sendMessageDelayed(msg, 100)
        } catch (e: Exception) {

        }
    }

    /**
    핸들러로 처리되어야 하는 각 매서드 처리 로직

     */


    val handler = WeakHandler(Handler.Callback {
        // Each what value posted by a bridge method maps to one branch, and an unlisted value
        // passes through untouched.
        when (it.what) {
            10000 -> {
                //web 으로 전달하는 device 정보
                val tokenPref = App.pref.pushToken
                // Produces four single-quoted JS arguments, such as 'uuid', 'android', '1.0',
                // 'token'.
                val args = String.format(
                    "'%s', 'android', '%s', '%s'",
                    App.getUUID(pAct),
                    AppUtil.getVersion(pAct),
                    tokenPref
                )
                sendJS("app_func_set_device_token", args)
            }
            10001 -> {
                //UUID값 web으로 전달
                val args = String.format("'%s'", App.getUUID(pAct))
                sendJS("app_func_set_UUID", args)
            }
            10002 -> {
                sendJS("callbackSetVersion", "\"${AppUtil.getVersion(pAct)}\"")
            }
            10003 -> {
                sendJS("callbackSetBadge", "false")
            }
            10004 -> {
                var status = "false"
                // The stored badge count decides the answer: 3 gives true, while 0 or lower gives
                // false.
                if ("badge".prefInt() > 0) {
                    UL.d(" \"badge\".prefInt() > 0 ")
                    status = "true"
                } else {
                    UL.d(" \"badge\".prefInt() false")
                }
                sendJS("callbackSetBadge", status)
            }
            10005 -> {
                val params: HashMap<String, Any> = it.obj as HashMap<String, Any>
                this.loadUrl(params)
            }
            10006 -> {
                sendJS("callbackSetPushLayer", "")
            }
            10007 -> {
                //history 초기화
                if (pAct is MainActivity) {
                    UL.d("[WebBridge] toDoHistoryClear >> clear action")
                    pAct.setWebHistoryClear()
                }
            }
            SAVE_SECURE_KEY -> {
                //회원가입 시 등록된 seqkey와 UUID 값을 web으로 전달
                val sn = App.pref.seqToken
                // Sends the stored key and the UUID as two quoted arguments; a null key is sent as
                // an empty string.
                sendJS("saveSecureKey", "'${sn ?: ""}' , '${App.getUUID(pAct)}'")
            }
            10010 -> {
                try {
                    var map = it.obj as HashMap<String, String>
                    var url = map["URL"] ?: ""
                    var name = map["NAME"] ?: ""
                    // require throws when the name would land outside Downloads, so nothing is
                    // enqueued and the catch below swallows the failure silently.
                    require(isInDownloadsDir(name))

                    // DownloadManager performs the transfer in the background and shows a
                    // notification while it runs and after it completes.
                    var req = DownloadManager.Request(Uri.parse(url))
                    req.apply {
                        setDescription("Download file...")
                        setTitle(name)
                        allowScanningByMediaScanner()
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        // The file is saved in the public Downloads folder under exactly the name
                        // the page gave.
                        setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
                    }
                    val manager = U.appCon.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    manager.enqueue(req)
                } catch (e : Exception) {
                    
                }
            }
        }
        // Returning false lets Handler fall back to its own handleMessage after this callback.
        false
    })

    private fun isInDownloadsDir(name: String): Boolean {
        // Canonical paths resolve .. segments and links, so "a.pdf" stays inside and passes, while
        // "../a.pdf" resolves outside and fails.
        val base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).canonicalFile
        val target = File(base, name).canonicalFile
        // The trailing separator rejects a sibling folder whose name merely starts with the same
        // text. It also rejects an empty name, which resolves to the base folder itself.
        return target.path.startsWith(base.path + File.separator)
    }

    companion object {
        /**
         * Request codes for startActivityForResult, which the host Activity matches when results
         * return.
         */
        const val SETTING_PERMISSION = 10007
        const val ACT_SUB_CLOSE_WEB = 10008
        /**
         * Handler message code for echoing the secure key and UUID to the page.
         */
        const val SAVE_SECURE_KEY = 10009
    }
}
