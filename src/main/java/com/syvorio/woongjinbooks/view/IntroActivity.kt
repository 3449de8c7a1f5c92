/*
 * Runs the launch screen. It first records where the app was opened from: push extras, lounge
 * extras, link extras, a URI query parameter or a Firebase dynamic link. It then walks a chain of
 * callbacks, each starting the next step: a connectivity retry popup, the pmCheck gate, fetching
 * and showing an intro image, a server version check with update popups, a one-time permission
 * explanation, the notification permission request, and finally goMain. The link fields are shared
 * state read only in goMain, so whatever they hold when that last step runs decides which extras
 * MainActivity receives.
 */
package com.syvorio.woongjinbooks.view

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.normal.TedPermission
import com.syvorio.woongjinbooks.App
import com.syvorio.woongjinbooks.R
import com.syvorio.woongjinbooks.data.AppIntro
import com.syvorio.woongjinbooks.data.AppVersion
import com.syvorio.woongjinbooks.databinding.ActivityIntroBinding
import com.syvorio.woongjinbooks.module.CallbackM
import com.syvorio.woongjinbooks.utils.my.FACEBOOK_URL_STR
import com.syvorio.woongjinbooks.utils.my.U
import com.syvorio.woongjinbooks.utils.my.UL
import com.syvorio.woongjinbooks.utils.my.URL_APP_VERSION
import com.syvorio.woongjinbooks.utils.my.URL_INTRO
import com.syvorio.woongjinbooks.utils.my.appVersion
import com.syvorio.woongjinbooks.utils.my.glide
import com.syvorio.woongjinbooks.utils.my.prefBool
import com.syvorio.woongjinbooks.utils.my.string
import com.syvorio.woongjinbooks.utils.my.visible
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class IntroActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other step runs; setIntroImage and permissionPop read it.
     */
    lateinit var binding : ActivityIntroBinding

    private var disposable: Disposable? = null
    /**
     * Set together with url by push extras, a launch URI or a dynamic link; goMain forwards url
     * only when this is true and url is not empty.
     */
    var isPush: Boolean = false
    var url: String? = null

    /**
     * onCreate's else-if chain fills at most one of these groups, and goMain checks them in the
     * same order.
     */
    private var loungeStrData:String? = null
    private var loungeUserSeq: String? = null
    private var loungeContractNum:String? =  null
    private var zalvitraLinkUrl: String? = null
    private var appsFlyerDeepLink: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_intro)

        // The token arrives asynchronously and is stored in preferences whenever it comes; the
        // listener is scoped to this activity.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(this) { instanceIdResult ->
            App.pref.pushToken = instanceIdResult.token
            UL.d("pushToken", App.pref.pushToken)
        }

        // Pads the container by the system bar insets so content does not sit under the status or
        // navigation bar; returning the insets unconsumed lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.clContainer) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Order matters: the push extra wins, then the string data, then the seq and contract
        // number pair (both must be present), then the two link extras, and the intent URI is read
        // only when none of these is present. For example, an intent carrying both
        // EXTRA_KEY_STR_DATA and EXTRA_KEY_ZALVITRA_URL keeps only loungeStrData.
        if (intent != null) {
            UL.d("Intro intent >> " + intent)
            if (intent.getBooleanExtra("isPush", false)) {
                isPush = true
                url = intent.getStringExtra("extra_url")
                UL.d("IntroActivity onCreate url :  " + intent.getStringExtra("extra_url"))
            }else if(intent.getStringExtra("EXTRA_KEY_STR_DATA") != null){
                loungeStrData = intent.getStringExtra("EXTRA_KEY_STR_DATA")
            }else if(intent.getStringExtra("EXTRA_LOUNGE_SEQ") != null && intent.getStringExtra("EXTRA_KEY_LOUNGE_CONTRACT_NUM") != null ) {
                loungeUserSeq = intent.getStringExtra("EXTRA_LOUNGE_SEQ")
                loungeContractNum = intent.getStringExtra("EXTRA_KEY_LOUNGE_CONTRACT_NUM")
            }else if(intent.getStringExtra("EXTRA_KEY_ZALVITRA_URL") != null){
                zalvitraLinkUrl = intent.getStringExtra("EXTRA_KEY_ZALVITRA_URL")
            }
            else if(intent.getStringExtra("EXTRA_KEY_APPSFLYER_DEEP_LINK") != null){
                // The extra is appended to a fixed host prefix, so it is expected to hold a path.
                appsFlyerDeepLink = "https://m.shop.example" + intent.getStringExtra("EXTRA_KEY_APPSFLYER_DEEP_LINK")
            } else {
                val uri = intent.data
                if (uri != null) {
                    UL.d("Intro intent uri >> " + uri)
                    if (!isPush) {
                        isPush = true
                        // The url query parameter may be absent, which leaves url null; goMain
                        // then forwards no push extras because url is empty.
                        url = uri.getQueryParameter("url")
                        UL.d("IntroActivity isPush url : " + url)
                    }
                }
            }
        }
        // The lookup finishes asynchronously. If a link is found, it overwrites url and isPush,
        // but this only takes effect if it lands before goMain reads them.
        handleDynamicLinks()

        // Offline start: retry re-enters the chain at pmCheck without testing the network again
        // here, and declining closes the activity.
        if (!U.isNetOk()) {
            U.toast(R.string.msg_error_server)
            CallbackM.popNetError(this@IntroActivity) { isRetry ->
                if (isRetry) {
                    pmCheck()
                } else {
                    U.toast(R.string.msg_error_server)
                    finish()
                }
            }
        } else {
            pmCheck()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null) disposable!!.dispose()
    }
    /*
    * 인트로 이미지 조회
    * */
    private fun startIntro() {
        UL.d("startIntro ")
        U.httpCall(URL_INTRO) { result ->
            UL.d("startIntro result : " + result)
            // An empty response is treated as a server failure, and the launch stops.
            if (result.length == 0) {
                U.toast(R.string.msg_error_server)
                finish()
                return@httpCall
            }
            setIntroImage(Gson().fromJson(result, AppIntro::class.java))
        }
    }
/*
    * 인트로 이미지 설정
    * @param AppIntro
    * */
    private fun setIntroImage(appIntro: AppIntro?) {
        UL.d("animation - appIntro: " + appIntro)

        // One image is picked at random per launch and its path is saved to App.pref.imgIntro. If
        // the list is null or empty, the default layout is shown and the flow goes straight to the
        // version check.
        if (appIntro != null && !appIntro.appItrList.isNullOrEmpty() ) {
            val imgUrl = appIntro.appItrList?.random()?.cmmFleAttPath
            App.pref.imgIntro = imgUrl
            glide(binding.imgIntro, imgUrl) {
                // The glide callback reports whether the image loaded. On success the image stays
                // up for two seconds before checkVersion; on failure checkVersion runs at once.
                if (it) {
                    binding.imgIntro.post {
                        // The delay runs in GlobalScope, which is not tied to this activity's
                        // lifecycle, so checkVersion still runs even if the activity is destroyed
                        // during the wait.
                        GlobalScope.launch {
                            delay(2000)
                            checkVersion()
                        }
                    }
                } else {
                    checkVersion()
                }
            }
        }else{
            binding.layoutDefault.visible()
            checkVersion()
        }
    }

    /*
    * 버전 제어
    * */
    fun checkVersion() {
        UL.d("checkVersion ")
        U.httpCall(URL_APP_VERSION) {
            UL.d("checkVersion result : " + it)
            if (it.isNotEmpty()) {
                var appVersion = Gson().fromJson(it, AppVersion::class.java)
                UL.d("checkVersion appVersion : "+ appVersion)
                // Only the first list entry is used. An empty list gives null and falls through to
                // permissionPop.
                var versionInfo = appVersion.appVersionList.getOrNull(0)
                UL.d("checkVersion versionInfo : "+ versionInfo)
                if (versionInfo != null) {
                    val version = appVersion(packageName)
                    // This branch is taken only when the server version is strictly higher. "Y"
                    // shows a forced popup whose only action opens the store; any other value lets
                    // the user update or continue to permissionPop.
                    if (compareVersion(version, versionInfo.appVersion)) {
                        if (versionInfo.appVerUpdMethod == "Y") {
                            //강제 업데이트
                            CallbackM.popForceupdate(this@IntroActivity, string(R.string.title_update_forced), string(R.string.title_update_forced_info)) {
                                U.moveStore()
                            }.show()
                        } else {
                            //업데이트
                            CallbackM.popUpdate(this@IntroActivity, string(R.string.title_update), string(R.string.title_update_info), {
                                U.moveStore()
                            },{
                                permissionPop()
                            }).show()
                        }
                        // Stops the fall-through, so permissionPop then runs only from the
                        // optional popup's continue action.
                        return@httpCall
                    }
                }
            }
            permissionPop()
        }
    }

    /*
    * 권한 설명
    * */
    private fun permissionPop(){
        UL.d("##permissionPop ")
        // When the permpop flag is false, the guide layout is shown and its button continues the
        // flow. Nothing in this class writes that flag.
        if(!prefBool("permpop")){
            binding.layoutPermGuide.visible()
            binding.btnPermGuideOk.setOnClickListener {
                checkPermission()
            }
        }else{
            checkPermission()
        }
    }

    /*
    * 권한 체크
    * */
    private fun checkPermission(){
        // Both outcomes end in goMain. A grant also calls App.getUUID and stores pushPermission as
        // true; a denial stores false.
        TedPermission.create()
            .setPermissionListener(object : PermissionListener {
                override fun onPermissionGranted() {
                    App.getUUID(this@IntroActivity)
                    App.pref.pushPermission = true
                    goMain()
                }

                override fun onPermissionDenied(deniedPermissions: List<String>) {
                    UL.d("##checkPermission - try")
                    App.pref.pushPermission = false
                    goMain()
                }
            })
            .apply {
                // POST_NOTIFICATIONS is requested at runtime only from API 33. Below that, goMain
                // runs directly and pushPermission is left unchanged.
                if (Build.VERSION.SDK_INT >= 33) {
                    setPermissions(Manifest.permission.POST_NOTIFICATIONS)
                    check()
                }else{
                    goMain()
                }
            }
    }

    private fun pmCheck() {
        UL.d("pmCheck ")
        CallbackM.callPmCheck(this@IntroActivity) { isPm ->
            UL.d("pmCheck - isPm: " + isPm)
            // A true result closes the app at the launch screen; false continues to the intro
            // image.
            if (isPm) finish() else startIntro()
        }
    }

    /*
    * 메인화면 이동
    * */
    private fun goMain() {
        UL.d("##goMain")
        val intent = Intent(this@IntroActivity, MainActivity::class.java)
        // The same priority as onCreate is used, so at most one group of extras is forwarded.
        if (isPush && !TextUtils.isEmpty(url)) {
            UL.d("##goMain url : "+url)
            intent.putExtra("isPush", isPush)
            intent.putExtra("extra_url", url)
        }else if(!loungeStrData.isNullOrEmpty()) {
            intent.putExtra("EXTRA_KEY_STR_DATA", loungeStrData)
        }else if(!loungeUserSeq.isNullOrEmpty() && !loungeContractNum.isNullOrEmpty()) {
            UL.d("##goMain loungeUserSeq : "+loungeUserSeq +"  loungeContractNum : "+loungeContractNum)
            intent.putExtra("EXTRA_LOUNGE_SEQ", loungeUserSeq)
            intent.putExtra("EXTRA_KEY_LOUNGE_CONTRACT_NUM", loungeContractNum)
        }else if(!zalvitraLinkUrl.isNullOrEmpty()) {
            UL.d("##goMain zalvitraLinkUrl : "+zalvitraLinkUrl)
            intent.putExtra("EXTRA_KEY_ZALVITRA_URL", zalvitraLinkUrl)
        }else if(!appsFlyerDeepLink.isNullOrEmpty()) {
            UL.d("##goMain appsFlyerDeepLink : "+appsFlyerDeepLink)
            intent.putExtra("EXTRA_KEY_APPSFLYER_DEEP_LINK", appsFlyerDeepLink)
        }
        // The activity finishes after starting MainActivity, so Back does not return to the intro.
        // The fade transition is applied after finish to replace the default animation.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
    /*
    * 버전 이상 체크
    * @param appVersion 현재버전,  compareVersion 운영버전
    * @return true : 업데이트 팝업
    * */
    private fun compareVersion(appVersion: String, compareVersion: String): Boolean {
        var result = false
        val arr1 = appVersion.split("[.]".toRegex()).toTypedArray()
        val arr2 = compareVersion.split("[.]".toRegex()).toTypedArray()

        var i = 0
        val max = Math.max(arr1.size, arr2.size)
        for (idx in 0 until max) {
            try {
                i = Integer.parseInt(arr1[idx])
            } catch (e: ArrayIndexOutOfBoundsException) {
                i = 0
            }

            var j = 0
            try {
                j = Integer.parseInt(arr2[idx])
            } catch (e: ArrayIndexOutOfBoundsException) {
                j = 0
            }

            // A higher local segment means the app is newer than the server version, so the loop
            // stops with false.
            if (i > j) {
                break
            } else if (i < j) {
                result = true
                break
            }
        }
        return result
    }
    /*
    * firebase deeplinks 처리
    * */
    private fun handleDynamicLinks() {
        FirebaseDynamicLinks.getInstance() .getDynamicLink(intent) .addOnSuccessListener { dynamicLink ->
            // Get deep link from result (may be null if no link is found)
            if (dynamicLink == null) {
                UL.d( "No have dynamic link" )
                return@addOnSuccessListener
            }
            // A found link replaces any url set in onCreate and marks the launch as a push so
            // goMain forwards it.
            url = dynamicLink.link.toString()
            if(url!!.contains(FACEBOOK_URL_STR)){
                U.isFacebookLink = true // 페이스북에서 들어온 딥링크일 경우 true 로 셋팅
            }
            isPush = true
            UL.d("dynamic link url : " + url)
        }
            .addOnFailureListener { e -> UL.d("dynamic link Fail " + e.toString()) }
    }
}
