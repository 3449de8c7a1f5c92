/*
 * Debug logging helper that joins any number of values into one line and writes it to Logcat at
 * error, info or debug level under a tag built from a fixed prefix plus a chunk number. Each
 * public call goes through getString to build the text, then printLog, which does nothing while
 * SHOW is false and otherwise splits long text into 3500-character pieces. log then strips
 * URL-shaped text unless SHOW_URL is true and picks the Log level. The public entry points and
 * printLog are synchronized on this object, which serializes use of the single shared URL matcher.
 */
package com.syvorio.woongjinbooks.utils.my

import android.util.Log
import java.util.regex.Pattern

/**
 * 디버그용 로그
 * <br>로그 정보를 출력한다.
 */
object UL {
    private val TYPE_e = 0
    private val TYPE_i = 1
    private val TYPE_d = 2
    private val mTag = "readerapp-------"

    /**
     * Matches http or https URLs with an optional port, path, query and fragment; log uses it to
     * cut URLs out of messages.
     */
    private val REX_URL = "((https?):\\/\\/([^:\\/\\s]+)(:([^\\/]*))?((\\/[^\\s/\\/]+)*)?\\/([^#\\s\\?]*)(\\?([^#\\s]*))?(#(\\w*))?)"
    /**
     * One Matcher reused for every message through reset; it is only touched from log, which is
     * only called from the synchronized printLog.
     */
    private val urlMatcher =  Pattern.compile(REX_URL).matcher("")

    /**
     * 로그를 출력할지 여부
     */
    val SHOW = false

    /**
     * 로그에 URL을 그대로 출력할지 여부
     */
    val SHOW_URL = false

    /**
     * 에러 로그를 출력한다.
     *
     * @param messageArray 출력할 내용
     */
    @Synchronized
    fun e(vararg messageArray: Any?) {
        printLog(TYPE_e, getString(*messageArray))
    }

    /**
     * 에러 로그를 출력한다.
     *
     * @param messageArray 출력할 내용
     */
    @Synchronized
    fun a(vararg messageArray: Any?) {
        // Same error level as e, with a marker prefix so these lines stand out among other error
        // logs.
        printLog(TYPE_e, "▶ notice ▶  " + getString(*messageArray))
    }

    /**
     * 에러 로그를 출력한다.
     *
     * @param tag 메시지 앞에 붙일 태그
     * @param messageArray 출력할 내용
     */
    @Synchronized
    fun a(tag: String, vararg messageArray: Any?) {
        printLog(TYPE_e, "▶ notice ▶ $tag ▶  " + getString(*messageArray))
    }

    /**
     * INFO 로그를 출력한다.
     *
     * @param messageArray 출력할 내용
     */
    @Synchronized
    fun i(vararg messageArray: Any?) {
        printLog(TYPE_i, getString(*messageArray))
    }

    /**
     * 디버그용 로그를 출력한다.
     *
     * @param messageArray 출력할 내용
     */
    @Synchronized
    fun d(vararg messageArray: Any?) {
        printLog(TYPE_d, getString(*messageArray))
    }

    /**
     * 로그 메시지를 완성한다.
     *
     * @param messageArray 출력할 내용
     * @return 완성된 내용
     */
    @Synchronized
    private fun getString(vararg messageArray: Any?): String {
        // Each value is followed by two spaces and a null prints as "null", so ("a", null, 1)
        // becomes "a  null  1  ".
        var str = ""
        for (obj in messageArray) {
            str += "$obj  "
        }
        return str
    }

    /**
     * 로그를 출력한다.
     *
     * @param type 구분할 타입
     * @param message 출력할 로그가 담긴 문자열
     */
    @Synchronized
    private fun printLog(type: Int, message: String) {
        // With SHOW false, every logging call ends here after its string has already been built.
        if (!SHOW) {
            return
        }
        // Text longer than this is split into pieces, each logged with its own number in the tag.
        // An 8000-character message gives pieces of 3500, 3500 and 1000 characters tagged with 1,
        // 2 and 3.
        val len = 3500
        var playCount = 1
        var msg = message
        while (msg.length > len) {
            val subStr = msg.substring(0, len)
            log(type, playCount++, subStr)
            msg = msg.substring(len)
        }
        log(type, playCount, msg)
    }


    /**
     * 로그를 출력한다.
     *
     * @param type 구분할 타입
     * @param cnt 출력 카운트
     * @param message 출력할 로그
     */
    private fun log(type: Int, cnt: Int, message: String) {
        var message = message
        if (!SHOW_URL) {
            urlMatcher.reset(message)
            // Removes every URL match outright, leaving the surrounding text joined together.
            message = urlMatcher.replaceAll("")
        }
        // A type other than the three constants logs nothing.
        if (type == TYPE_e) {
            Log.e(mTag + cnt, message)
        } else if (type == TYPE_i) {
            Log.i(mTag + cnt, message)
        } else if (type == TYPE_d) {
            Log.d(mTag + cnt, message)
        }
    }

}
