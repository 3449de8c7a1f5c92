/*
 * Posts messages on a Handler tied to the main looper and delivers them to callback through a
 * WeakReference. The two send methods forward to that handler and return its Boolean result. A
 * message that arrives after the callback has been collected is dropped, and nothing is reported.
 */
package com.syvorio.woongjinbooks.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * Delivers messages to callback on the main thread. The callback lives as long as this object; queued
 * messages hold it only weakly, so they keep no owner alive.
 */
class WeakHandler(private val callback: Handler.Callback) {
    private val handler = ExecHandler(WeakReference(callback))

    fun sendEmptyMessageDelayed(what: Int, delayMillis: Long) = handler.sendEmptyMessageDelayed(what, delayMillis)

    fun sendMessageDelayed(msg: Message, delayMillis: Long) = handler.sendMessageDelayed(msg, delayMillis)

    /**
     * A nested class, not inner, so it holds no reference to the enclosing WeakHandler; the main
     * looper makes handleMessage run on the UI thread.
     */
    private class ExecHandler(private val callback: WeakReference<Handler.Callback>) : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            callback.get()?.handleMessage(msg)
        }
    }
}
