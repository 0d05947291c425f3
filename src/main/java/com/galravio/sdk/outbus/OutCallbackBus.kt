/*
 * Binds one callback ID to a native callback and delivers each content value by posting it to the
 * given Handler. Because of this, callback returns before delivery, and exceptions thrown by the
 * native side are only logged.
 */
package com.galravio.sdk.outbus

import android.os.Handler
import com.galravio.sdk.Logger

class OutCallbackBus(private val bus: OutNativeCallback, private val callbackID: String, private val handler: Handler): OutCallback {

    private val log = Logger("UnityOutBus")

    override fun callback(content: String?) {
        postOnUIThread(content)
    }

    private fun postOnUIThread(content: String?, delay: Long? = null) {
        val runnable = Runnable {
            try {
                log.msg("postOnUIThread(content($callbackID, $content)")
                // Null content is sent as an empty string, since nativeCallback takes a non-null
                // String.
                bus.nativeCallback(callbackID, content ?: "")
            } catch (e: java.lang.Exception) {
                log.msg("UnityInputBus.send.app.run($callbackID, $content)", e)
            }
        }
        when {
            delay != null -> handler.postDelayed(
                runnable,
                delay
            )
            else -> handler.post(runnable)
        }
    }
}
