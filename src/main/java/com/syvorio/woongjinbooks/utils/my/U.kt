/*
 * Gathers process-wide helpers in a singleton: toasts, a loading popup, view visibility, badge
 * counts, a connectivity check and a background HTTP GET. Every call that uses appCon needs it
 * assigned first, or the lateinit access throws. The badge functions share one stored count, and
 * httpCall hands its result back on the main thread.
 */
package com.syvorio.woongjinbooks.utils.my

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.syvorio.woongjinbooks.NOTIFICATION_ID
import com.syvorio.woongjinbooks.view.IntroActivity
import com.syvorio.woongjinbooks.view.dialog.LoadingPop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

val URL_INTRO = "https://m.shop.example/app/intro"
val URL_SETTINGNOTICE = "https://m.shop.example".replace("-m.", ".").replace("m.", ".") + "/app/settingNotice"
val URL_APP_VERSION = "https://m.shop.example/app/version?appOs=Android&appVerUpdState=Y"
val FACEBOOK_URL_STR = "utm_source=instagram"

@SuppressLint("StaticFieldLeak")
object U {
    lateinit var appCon: Context
    var loadingPop: LoadingPop? = null
    var isFacebookLink = false

    fun moveStore() {
        // FLAG_ACTIVITY_NEW_TASK is required when appCon is not an Activity; if no app handles the
        // market scheme, startActivity throws ActivityNotFoundException.
        appCon.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appCon.packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun toast(msg: String) {
        UL.d(msg)
        Toast.makeText(appCon, msg, Toast.LENGTH_SHORT).show()
    }

    fun toast(msgRes: Int) {
        Toast.makeText(appCon, msgRes, Toast.LENGTH_SHORT).show()
    }
    fun loadingShow(pCon: Context) {
        try {
            // Dismisses any previous popup first so only one is held; exceptions from creating or
            // showing it are printed and swallowed.
            loadingPop?.dismiss()
            loadingPop = LoadingPop(pCon)
            loadingPop?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadingHide() {
        // The reference is kept after dismiss, so a later loadingShow dismisses it again before
        // replacing it.
        loadingPop?.dismiss()
    }

    fun visible(vararg views: View) {
        views.forEach {
            it.visible()
        }
    }
    fun invisible(vararg views: View) {
        views.forEach {
            it.invisible()
        }
    }
    fun gone(vararg views: View) {
        views.forEach {
            it.gone()
        }
    }

    fun badgeAdd(): Int {
        // Adds one to the stored count, e.g. 3 becomes 4, which badgeUpdate then broadcasts and
        // saves.
        val count = prefInt("badge") + 1
        UL.d("badgeAdd",count)
        badgeUpdate(count)
        return count
    }

    fun badgeUpdate(count: Int) {
        // Broadcasts the count tagged with this package and IntroActivity's class name, then
        // stores it so the next badgeAdd starts from it.
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count_package_name", appCon.packageName)
        intent.putExtra("badge_count_class_name", IntroActivity::class.java.name)
        intent.putExtra("badge_count", count)
        appCon.sendBroadcast(intent)
        prefInt("badge", count)
        UL.d("badgeUpdate", count)
    }

    fun badgeClear() {
        UL.d("badgeClear")
        // Resets the count to 0 before cancelling the notification posted under NOTIFICATION_ID.
        badgeUpdate(0)
        val notificationManager = appCon.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
    }

    fun isNetOk(): Boolean {
        val connectivityManager = appCon.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network info means no default network, reported as offline.
        val activeNetwork = connectivityManager.activeNetworkInfo ?: return false
        return activeNetwork.isConnectedOrConnecting
    }

    fun httpCall(postUrl: String, onPost: (String) -> Unit) {
        // Runs on a new scope tied to no lifecycle, so the request and callback go on even if the
        // caller is gone.
        CoroutineScope(Dispatchers.Default).launch {
            var inputResult = ""
            try {
                val url = URL(postUrl)
                UL.d("connect : $url")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 10000
                conn.readTimeout = 10000
                conn.requestMethod = "GET"

                inputResult = BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use { reader ->
                    reader.readText()
                }

            } catch (e: Exception) {
                // On any failure inputResult stays empty, so onPost gets an empty string and
                // cannot tell an error from an empty body.
                e.printStackTrace()
                UL.e("httpCall error", e.message ?: "")
            }
            UL.d("response", inputResult)
            // onPost always runs on the main thread, so it may touch views.
            CoroutineScope(Dispatchers.Main).launch {
                onPost(inputResult)
            }
        }
    }

    /**
     * Process-wide flag shared by every caller until changed.
     */
    private var isSetMultiImage = false

    fun setMultiImageSelect(isMulti:Boolean){
        isSetMultiImage = isMulti
    }
    fun isMultiImage() = isSetMultiImage
}
