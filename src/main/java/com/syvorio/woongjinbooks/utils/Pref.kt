/*
 * Wraps one private SharedPreferences file in typed properties that read or write their key on
 * every access, with nothing cached in the class. Setters use apply(), which updates the in-memory
 * map at once and writes to disk in the background. uuid and seqToken each span two keys: a plain
 * key read first and an encrypted key filled through AppUtil, so each setter must also blank the
 * plain key for a new value to be seen.
 */
package com.syvorio.woongjinbooks.utils

import android.content.Context
import android.content.SharedPreferences

class Pref(context: Context) {
    val PREFS_FILENAME = "com.syvorio.woongjinbooks.prefs"
    val PUSH_TOKEN = "pushToken"
    val PUSH_PERMISSION = "pushPermission"
    val UUID = "uuid"
    val ENCRYPT_UUID = "encryptUuid"
    val SEQ_TOKEN = "seqToken"
    val ENCRYPT_SEQ_TOKEN = "encryptSeqToken"
    val appRunning = "appRunning"
    val PUSH_CODE = "pushCode"
    val IMG_INTRO = "imgIntro"

    val pref: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    /**
     * Removes every key in the file, including both forms of uuid and seqToken, so those getters
     * then return an empty string.
     */
    fun removeAll() {
        pref.edit().clear().apply()
    }

    var pushToken: String?
        get() = pref.getString(PUSH_TOKEN, "")
        set(value) {
            // A null value is ignored and the stored token is kept; an unset token reads as an
            // empty string.
            value?.let { pref.edit().putString(PUSH_TOKEN, it).apply() }
        }

    // A plain value left by older versions wins; otherwise the encrypted one is decrypted.
    var uuid: String?
        get() {
            var uuId = pref.getString(UUID, "") ?: ""
            if (uuId.isNotEmpty()) {
                return uuId
            }
            val encryptUUID = pref.getString(ENCRYPT_UUID, "") ?: ""
            if (encryptUUID.isNotEmpty()) {
                return AppUtil.decrypt(encryptUUID.toByteArray(), "YOUR_AES_KEY_16B".toByteArray(), "YOUR_AES_KEY_16B".toByteArray())
            }
            return ""
        }
        set(value) {
            // Writes the encrypted value, then blanks the plain key; without that second write an
            // old plain value would keep winning in the getter.
            val encryptUUID = AppUtil.encrypt(value?.toByteArray(), "YOUR_AES_KEY_16B".toByteArray(), "YOUR_AES_KEY_16B".toByteArray())
            pref.edit().putString(ENCRYPT_UUID, encryptUUID).apply()
            pref.edit().putString(UUID, "").apply()
        }

    var seqToken: String?
        get() {
            var seqToken = pref.getString(SEQ_TOKEN, "") ?: ""
            if (seqToken.isNotEmpty()) {
                return seqToken
            }
            val encryptSeqToken = pref.getString(ENCRYPT_SEQ_TOKEN, "") ?: ""
            if (encryptSeqToken.isNotEmpty()) {
                return AppUtil.decrypt(encryptSeqToken.toByteArray(), "YOUR_AES_KEY_16B".toByteArray(), "YOUR_AES_KEY_16B".toByteArray())
            }
            return ""
        }

        set(value) {
            // Same two-step write as uuid, so the getter falls through to decryption.
            val encryptSeqToken = AppUtil.encrypt(value?.toByteArray(), "YOUR_AES_KEY_16B".toByteArray(), "YOUR_AES_KEY_16B".toByteArray())
            pref.edit().putString(ENCRYPT_SEQ_TOKEN, encryptSeqToken).apply()
            pref.edit().putString(SEQ_TOKEN, "").apply()
        }

    var isAppRunning: Boolean
        get() = pref.getBoolean(appRunning, false)
        set(value) {
            pref.edit().putBoolean(appRunning, value).apply()
        }

    /**
     * Unset reads as 0, so the getter never yields null despite the nullable type; a null set is
     * ignored.
     */
    var pushCode: Int?
        get() = pref.getInt(PUSH_CODE, 0)
        set(value) {
            value?.let { pref.edit().putInt(PUSH_CODE, it).apply() }
        }

    var pushPermission: Boolean
        get() = pref.getBoolean(PUSH_PERMISSION, false)
        set(value) {
            pref.edit().putBoolean(PUSH_PERMISSION, value).apply()
        }

    var imgIntro: String?
        get() = pref.getString(IMG_INTRO, "")
        set(value) {
            // Unlike pushToken, a null here goes to putString, which removes the key, so the
            // getter then returns an empty string.
            pref.edit().putString(IMG_INTRO, value).apply()
        }

}
