package com.galravio.sdk.u3d

import android.os.Handler
import com.galravio.sdk.GameBoostSDK
import com.galravio.sdk.outbus.OutBus
import com.galravio.sdk.outbus.OutCallbackBus
import com.galravio.sdk.outbus.OutMessageBus
import com.galravio.sdk.outbus.OutNativeCallback
import com.unity3d.player.UnityPlayer

/**
 * Static entry points for Unity callers; each one forwards to GameBoostSDK.
 */
class U3DGameBoostSDK {
    companion object {
        private lateinit var handler: Handler

        @JvmStatic
        fun initialize(apiKEY: String, outBus:OutMessageBus) {
            val activity = UnityPlayer.currentActivity
            // Without a current Unity activity nothing is initialized and handler stays unset.
            if (activity != null) {
                // Handler() binds to the calling thread's Looper, so results posted through the
                // buses arrive on that thread.
                handler = Handler()
                GameBoostSDK.initialize(activity.application, apiKEY, OutBus(outBus, handler))
            }
        }

        @JvmStatic
        fun sendEvent(eventName: String, jsonString: String?, deduplicateID: String?) {
            GameBoostSDK.sendEvent(eventName, jsonString, deduplicateID)
        }

        @JvmStatic
        fun level(room_number: String, callbackID: String, callback: OutNativeCallback) {
            // handler must be set by initialize first; otherwise the lateinit read throws.
            GameBoostSDK.level(room_number, OutCallbackBus(callback, callbackID, handler))
        }

        @JvmStatic
        fun abilities(room_number: String, reason: String, callbackID: String, callback: OutNativeCallback) {
            GameBoostSDK.abilities(
                room_number,
                reason,
                OutCallbackBus(callback, callbackID, handler),
            )
        }

        @JvmStatic
        fun isNeedToProcess(hashValue: String): Boolean {
            return GameBoostSDK.isNeedToProcess(hashValue)
        }

        @JvmStatic
        fun add(keyValue: String, hashValue: String) {
            GameBoostSDK.add(keyValue, hashValue)
        }

        @JvmStatic
        fun enableLogging(enabled: Boolean) {
            GameBoostSDK.enableLogging(enabled)
        }

        @JvmStatic
        fun version(): String {
            return GameBoostSDK.version()
        }

        @JvmStatic
        fun markAsDevelopment() {
            GameBoostSDK.markAsDevelopment()
        }
    }
}
