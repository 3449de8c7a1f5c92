package com.syvorio.woongjinbooks

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.syvorio.woongjinbooks.utils.AppUtil
import com.syvorio.woongjinbooks.utils.Pref
import com.syvorio.woongjinbooks.utils.my.U
import com.syvorio.woongjinbooks.view.MainActivity
import io.zalvitra.message.Zalvitra

/**
 * The program's start: prefs, the app context for U, the list of live activities and the SDK.
 */
class App : Application() {
    private val actList = mutableListOf<Activity>()

    override fun onCreate() {
        super.onCreate()
        app = this
        pref = Pref(this)
        U.appCon = this
        // Created activities stay in the list until destroyed.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { actList.add(activity) }
            override fun onActivityDestroyed(activity: Activity) { actList.remove(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        Zalvitra.getInstance().init(this)
    }

    fun getActList(): List<Activity> = actList

    companion object {
        lateinit var app: App
        lateinit var pref: Pref

        fun isMainActivityRunning() = app.actList.any { it is MainActivity }

        /**
         * The device id made once by AppUtil.makeUUID and kept in prefs.
         */
        fun getUUID(context: Context): String {
            if (pref.uuid.isNullOrEmpty()) {
                pref.uuid = AppUtil.makeUUID(context)
            }
            return pref.uuid ?: ""
        }
    }
}
