/*
 * Adapts GameBoostOutBus to the string-based OutMessageBus. Each send turns its argument into a
 * type name and a content string, then posts the delivery onto handler, so busMessage runs on the
 * handler's thread, not the caller's.
 */
package com.galravio.sdk.outbus

import android.os.Handler
import com.galravio.sdk.Logger
import com.galravio.sdk.network.models.requests.DIBSandboxStatus

/**
 * Forwards sandbox status and boost-enabled changes to bus as typed messages, always through handler.
 */
class OutBus(private val bus: OutMessageBus, private val handler: Handler): GameBoostOutBus {

    private val log = Logger("UnityOutBus")

    override fun send(sandboxStatus: DIBSandboxStatus) {
        // The status travels as its serializedName; U3DGameBoostSDKTest sees Sandbox arrive as
        // "sdbx".
        postOnUIThread(OutBusMessageType.SANDBOX_STATUS, sandboxStatus.serializedName)
    }

    override fun send(boostEnabled: Boolean) {
        postOnUIThread(OutBusMessageType.BOOST_EBNABLED, boostEnabled.toString())
    }

    /**
     * Exceptions from the receiver are caught and logged inside the posted runnable, so they don't
     * escape into the handler's looper.
     */
    private fun postOnUIThread(type: OutBusMessageType, content: String) {
        handler.post {
            try {
                log.msg("postOnUIThread(${type.value}, $content)")
                bus.busMessage(type.value, content)
            } catch (e: java.lang.Exception) {
                log.msg("UnityOutBus.send(${type.value}, $content)", e)
            }
        }
    }
}
