/*
 * Receives URIs from outside the app, matches them against four scheme/host patterns, and forwards
 * their query values as intent extras before finishing itself. For the three custom schemes,
 * isMainStarted picks the target. A running MainActivity is brought forward with
 * FLAG_ACTIVITY_CLEAR_TOP; otherwise IntroActivity is started. The link-host pattern instead waits
 * for an AppsFlyer deep-link callback and sends a found link to IntroActivity. A URI that matches
 * no pattern just finishes the activity.
 */
package com.syvorio.woongjinbooks.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLinkResult
import com.syvorio.woongjinbooks.App
import com.syvorio.woongjinbooks.utils.my.UL

class SchemeActivity: AppCompatActivity() {

    /**
     * Extra keys put on the intents sent to MainActivity or IntroActivity. The lounge sequence
     * key's value is "EXTRA_LOUNGE_SEQ", not its constant name, so receivers must use the constant
     * rather than a literal.
     */
    companion object {
        const val EXTRA_KEY_STR_DATA = "EXTRA_KEY_STR_DATA"
        const val EXTRA_KEY_ZALVITRA_URL = "EXTRA_KEY_ZALVITRA_URL"
        const val EXTRA_KEY_LOUNGE_SEQ = "EXTRA_LOUNGE_SEQ"
        const val EXTRA_KEY_LOUNGE_CONTRACT_NUM = "EXTRA_KEY_LOUNGE_CONTRACT_NUM"
        const val EXTRA_KEY_APPSFLYER_DEEP_LINK = "EXTRA_KEY_APPSFLYER_DEEP_LINK"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        handleDeepLink()

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Runs only from onCreate, so it reads the URI of the creating intent, and a null URI skips
     * every branch. Conditions are tried top to bottom and the first match wins. String?.equals
     * with ignoreCase false is a case-sensitive compare that gives false for a null scheme or
     * host, so such URIs fall to else.
     */
    private fun handleDeepLink() {
        val data = intent.data
        data?.let { data->
            when{
                data.scheme.equals("bookslounge", false) &&
                        data.host.equals("login", false) &&
                        data.getQueryParameter("userSeq") != null &&
                        data.getQueryParameter("contractNumber") != null -> {
                    val loungeSeq = data.getQueryParameter("userSeq")
                    val loungeContractNum = data.getQueryParameter("contractNumber")

                    if(isMainStarted()) {
                        val intent = Intent(this@SchemeActivity, MainActivity::class.java).apply {
                            putExtra(EXTRA_KEY_LOUNGE_SEQ, loungeSeq)
                            putExtra(EXTRA_KEY_LOUNGE_CONTRACT_NUM, loungeContractNum)
                            // CLEAR_TOP finishes any activities above the existing MainActivity in
                            // its task, so the user returns to it rather than to a new copy
                            // stacked over the old screens.
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@SchemeActivity, IntroActivity::class.java).apply {
                            putExtra(EXTRA_KEY_LOUNGE_SEQ, loungeSeq)
                            putExtra(EXTRA_KEY_LOUNGE_CONTRACT_NUM, loungeContractNum)
                        }
                        startActivity(intent)
                    }

                    // Finishing right after the hand-off keeps this pass-through screen out of the
                    // back stack.
                    finish()
                }
                data.scheme.equals("wjbooksopen", false) &&
                        data.host.equals("action", false) &&
                        data.getQueryParameter("strData") != null -> {
                    // toString() is reached only after the condition proved the parameter
                    // non-null, so it yields the value itself, never the text "null".
                    val strData = data.getQueryParameter("strData").toString()
                    UL.d("Scheme wjbooksopen :: $strData")

                    if(isMainStarted()) {
                        val intent = Intent(this@SchemeActivity, MainActivity::class.java).apply {
                            putExtra(EXTRA_KEY_STR_DATA, strData)
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@SchemeActivity, IntroActivity::class.java).apply {
                            putExtra(EXTRA_KEY_STR_DATA, strData)
                        }
                        startActivity(intent)
                    }
                    finish()
                }
                data.scheme.equals("wjbooksgroobee", false) &&
                        data.host.equals("action",  false) &&
                        data.getQueryParameter("url") != null -> {
                    val zalvitraUrl = data.getQueryParameter("url").toString()

                    if(isMainStarted()) {
                        val intent = Intent(this@SchemeActivity, MainActivity::class.java).apply {
                            putExtra(EXTRA_KEY_ZALVITRA_URL, zalvitraUrl)
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@SchemeActivity, IntroActivity::class.java).apply {
                            putExtra(EXTRA_KEY_ZALVITRA_URL, zalvitraUrl)
                        }
                        startActivity(intent)
                    }

                    finish()
                }
                // Only the host is compared here, under any scheme. The URI's query is not read.
                // The data comes from the AppsFlyer callback, and the activity stays open until
                // that callback runs.
                data.host.equals("woongjinmarket.onelink.me", false) -> {
                    AppsFlyerLib.getInstance().subscribeForDeepLink { deepLinkResult ->
                        val deepLink = when(deepLinkResult.status) {
                            DeepLinkResult.Status.FOUND -> {
                                deepLinkResult.deepLink
                            }

                            // Every status other than FOUND finishes the activity and yields null,
                            // which skips the launch below.
                            DeepLinkResult.Status.NOT_FOUND -> {
                                finish()
                                null
                            }

                            DeepLinkResult.Status.ERROR -> {
                                finish()
                                null
                            }

                            else -> {
                                finish()
                                null
                            }
                        }

                        deepLink?.let {
                            // 여기서는 인트로로 보내고 인트로에서 처리하도록 한다
                            val intent = Intent(this@SchemeActivity, IntroActivity::class.java).apply {
                                // Only deepLinkValue is forwarded; other fields of the resolved
                                // deep link are not passed on.
                                putExtra(EXTRA_KEY_APPSFLYER_DEEP_LINK, deepLink.deepLinkValue)
                            }
                            startActivity(intent)

                            finish()
                        }
                    }

                }
                else -> finish()
            }
        }
    }

    /**
     * Returns true when any entry of App.app.getActList() has a localClassName containing
     * "MainActivity". This is a substring test, so any name containing that text matches, and an
     * empty list gives false.
     */
    private fun isMainStarted(): Boolean {
        App.app.getActList().forEach {
            if(it.localClassName.contains("MainActivity")) {
                return true
            }
        }
        return false
    }
}
