/*
 * Static helpers around the Android platform: a device id formatted as a UUID string, the app
 * version, ActivityManager queries about the current task and process, intent resolution, and
 * AES/CBC encryption to Base64. getTopActivity and getBaseActivity read only the most recent task
 * from the deprecated getRunningTasks, and the public name getters and isTopApplication all go
 * through them. No method keeps state; pid reads the process id on each access.
 */
package com.syvorio.woongjinbooks.utils

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build.VERSION_CODES
import android.os.Process
import android.provider.Settings
import androidx.annotation.RequiresApi
import com.syvorio.woongjinbooks.utils.my.UL
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AppUtil {
    companion object {
        /**
         * %32s left-pads the ANDROID_ID with spaces to 32 characters, the spaces become zeros,
         * longer ids are cut to 32, and the regex inserts dashes in 8-4-4-4-12 groups. Example:
         * abcdef0123456789 becomes 0000000000000000abcdef0123456789 and then
         * 00000000-0000-0000-abcd-ef0123456789. Any exception yields an empty string.
         */
        fun makeUUID(context: Context): String {
            var result: String
            try {
                var uuid =
                    String.format("%32s", Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
                        .replace(' ', '0')
                uuid = uuid.substring(0, 32)
                result = uuid.replace("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})".toRegex(), "$1-$2-$3-$4-$5")
                UL.d("makeUUID : $result")
            } catch (e: Exception) {
                e.printStackTrace()
                result = ""
            }
            return result
        }
        @Throws(PackageManager.NameNotFoundException::class)
        fun getVersion(context: Context): String {
            // A null versionName becomes an empty string; a failed lookup propagates
            // NameNotFoundException to the caller.
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return pInfo.versionName ?: ""
        }

        fun getBaseActivityPackageName(context: Context): String? {
            val baseActivity = getBaseActivity(context)
            return baseActivity?.packageName
        }

        fun getBaseActivityClassName(context: Context): String? {
            val baseActivity = getBaseActivity(context)
            return baseActivity?.className
        }

        fun getTopActivityPackageName(context: Context): String? {
            val topActivity = getTopActivity(context)
            return topActivity?.packageName
        }

        fun getTopActivityClassName(context: Context): String? {
            val topActivity = getTopActivity(context)
            return topActivity?.className
        }

        fun isTopApplication(context: Context): Boolean {
            val topActivity = getTopActivity(context)
            // A null top activity compares unequal, so the result is false when no task info is
            // available.
            return topActivity?.packageName == context.applicationInfo.packageName
        }

        @Suppress("DEPRECATION")
        fun isContextForeground(context: Context): Boolean {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processes = am.runningAppProcesses
            // Finds this process by pid and reports whether it is at IMPORTANCE_FOREGROUND; a
            // process absent from the list gives false.
            for (process in processes) {
                if (process.pid == pid) {
                    return ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == process.importance
                }
            }
            return false
        }

        private val pid: Int
            get() = Process.myPid()

        @Suppress("DEPRECATION")
        private fun getTopActivity(context: Context): ComponentName? {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Only the most recent task is requested. A null or empty list gives null.
            val taskInfo = am.getRunningTasks(1) ?: return null
            return taskInfo.getOrNull(0)?.topActivity
        }

        @Suppress("DEPRECATION")
        private fun getBaseActivity(context: Context): ComponentName? {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Same lookup as getTopActivity, but returns the activity that started the task rather
            // than the one on top.
            val taskInfo = am.getRunningTasks(1) ?: return null
            return taskInfo.getOrNull(0)?.baseActivity
        }

        fun isIntentAvailable(context: Context, intent: Intent): Boolean {
            val packageManager = context.packageManager
            // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, the ones
            // startActivity can launch for an implicit intent.
            val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            return if (list.size > 0) true else false
        }

        @RequiresApi(api = VERSION_CODES.LOLLIPOP)
        fun existsAppTask(context: Context): Boolean {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // appTasks lists this app's own tasks, so the result is true when at least one exists.
            val appList = am.appTasks
            return if (appList.size > 0) true else false
        }

@RequiresApi(api = VERSION_CODES.KITKAT)
fun encrypt(target: ByteArray?, key: ByteArray?, iv: ByteArray?): String? {
    // The key length picks AES-128, 192 or 256, and CBC needs a 16-byte IV; the ciphertext is
    // Base64-encoded into a String. A GeneralSecurityException, such as an invalid key or IV,
    // returns null.
    val KS = SecretKeySpec(key, "AES")
    try {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, KS, IvParameterSpec(iv))
        return String(Base64.getEncoder().encode(cipher.doFinal(target)))
    }catch (e: java.security.GeneralSecurityException ) {
        return null
    }
}

        @RequiresApi(api = VERSION_CODES.KITKAT)
        fun decrypt(target: ByteArray?, key: ByteArray?, iv: ByteArray?): String? {
            // Reverses encrypt: the Base64 bytes are decoded, decrypted with the same key and IV,
            // and turned into a String with the platform default charset. A wrong key usually
            // fails the padding check, which returns null.
            val KS = SecretKeySpec(key, "AES")
            try {
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                cipher.init(Cipher.DECRYPT_MODE, KS, IvParameterSpec(iv))
                return String(cipher.doFinal(Base64.getDecoder().decode(target)))
            }catch (e: java.security.GeneralSecurityException ) {
                return null
            }
        }



    }

}
