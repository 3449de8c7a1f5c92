/*
 * Builds the app's alert dialogs and a startup status check. popNormal, popNetError and
 * popServiceError show non-cancelable DefaultDialogs whose handlers dismiss the dialog first and
 * then report to the caller's lambda. The two update prompts hand their work to NewDefaultDialog.
 * callPmCheck fetches a PMInfo through Retrofit and, when isPMS() holds, shows its title, message
 * and time through popNormal, so its callback result depends on both the network outcome and the
 * user closing that dialog.
 */
package com.syvorio.woongjinbooks.module

import android.app.Activity
import android.content.Context
import com.syvorio.woongjinbooks.R
import com.syvorio.woongjinbooks.data.PMInfo
import com.syvorio.woongjinbooks.utils.my.UL
import com.syvorio.woongjinbooks.utils.my.string
import com.syvorio.woongjinbooks.utils.ui.DefaultDialog
import com.syvorio.woongjinbooks.view.dialog.NewDefaultDialog
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.http.GET

object CallbackM {

    /**
     * Cancelable is off, so the callback runs only after the single button fires onPositive; the
     * dialog is dismissed before the callback runs.
     */
    fun popNormal(pCon: Context, title:String, msg:String, callback:(() -> Unit)) {
        DefaultDialog.Builder(pCon)
            .setTitle(title)
            .setMessage(msg)
            .setCancelable(false)
            .setRightButton(string(R.string.title_btn_close))
            .callback(object : DefaultDialog.ButtonCallback() {
                override fun onPositive(dialog: DefaultDialog) {
                    dialog.dismiss()
                    callback()
                }
            }).show()
    }

    /**
     * Passes null where popUpdate passes its second button label, and a no-op where it passes
     * onNegativeClick, plus a trailing true flag; only onPositiveClick reaches the caller.
     */
    fun popForceupdate(pCon : Context, title:String, msg:String, onPositiveClick:() -> Unit) = NewDefaultDialog(pCon).setDialogUi(title, msg,null, "업데이트", {}, onPositiveClick, true )

    fun popUpdate(pCon : Context, title:String, msg:String, onPositiveClick:() -> Unit, onNegativeClick:() -> Unit) = NewDefaultDialog(pCon).setDialogUi(title, msg,"다음에", "업데이트", onNegativeClick, onPositiveClick )

    /**
     * The callback receives true from onNegative and false from onPositive; popServiceError uses
     * the same mapping with the server error message.
     */
    fun popNetError(pCon: Context, callback:((Boolean) -> Unit)) {
        DefaultDialog.Builder(pCon)
            .setTitle(string(R.string.msg_title_alert))
            .setMessage(string(R.string.msg_error_network))
            .setLeftButton(string(R.string.title_btn_retry))
            .setRightButton(string(R.string.title_btn_close))
            .setCancelable(false)
            .callback(object : DefaultDialog.ButtonCallback() {
                override fun onNegative(dialog: DefaultDialog) {
                    dialog.dismiss()
                    callback(true)
                }

                override fun onPositive(dialog: DefaultDialog) {
                    dialog.dismiss()
                    callback(false)
                }
            }).show()
    }

    fun popServiceError(pCon: Context, callback:((Boolean) -> Unit)) {
        DefaultDialog.Builder(pCon)
            .setTitle(string(R.string.msg_title_alert))
            .setMessage(string(R.string.msg_error_server))
            .setLeftButton(string(R.string.title_btn_retry))
            .setRightButton(string(R.string.title_btn_close))
            .setCancelable(false)
            .callback(object : DefaultDialog.ButtonCallback() {
                override fun onNegative(dialog: DefaultDialog) {
                    dialog.dismiss()
                    callback(true)
                }

                override fun onPositive(dialog: DefaultDialog) {
                    dialog.dismiss()
                    callback(false)
                }
            }).show()
    }

    /**
     * Retrofit resolves this absolute path against the base URL set in callPmCheck, and Jackson
     * converts the JSON body to PMInfo.
     */
    interface PMChecker {
        @GET("/BOOKCLUB/PM/PM_BOOKSTORE_REAL.JSON")
        fun checkPM() : Call<PMInfo>
    }

    fun callPmCheck(pAct: Activity, callback:((Boolean) -> Unit)) {
        val retrofit = Retrofit.Builder()
            .baseUrl("https://download.example")
            .addConverterFactory(JacksonConverterFactory.create())
            .client(OkHttpClient())
            .build()
        // enqueue runs the request asynchronously; on Android, Retrofit delivers onResponse and
        // onFailure on the main thread, which lets them show a dialog.
        retrofit.create(PMChecker::class.java).checkPM().enqueue(object : Callback<PMInfo> {
            override fun onResponse(call: Call<PMInfo>, response: Response<PMInfo>) {
                UL.d("PMChecker - onResponse", response.isSuccessful)
                val pmi = response.body()
                // A non-2xx response or an empty body leaves pmi null and reports false, as does
                // isPMS() returning false; true is reported only after the user closes the dialog.
                if (pmi != null && pmi.isPMS()) {
                    val body = "${pmi.message}\n\n${pmi.getPmTime()}"
                    // If the activity is finishing, no dialog is shown and the callback is never
                    // invoked.
                    if (pAct.isFinishing) return
                    popNormal(pAct, pmi.title ?: "", body, callback = {
                        callback(true)
                    })
                } else {
                    callback(false)
                }
            }

            // A transport failure reports true, the same value as a shown notice.
            override fun onFailure(call: Call<PMInfo>, t: Throwable) {
                UL.e("PMChecker - onFailure", t.message)
                callback(true)
            }
        })
    }
}
