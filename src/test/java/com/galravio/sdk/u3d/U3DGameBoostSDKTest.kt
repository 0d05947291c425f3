/*
 * Checks the Unity bridge end to end against the backend. With UnityPlayer.currentActivity set,
 * initialize delivers sandbox status and boost enabled as string pairs on the OutMessageBus. A
 * level answer reaches OutNativeCallback tagged with the caller's id. The finally block resets the
 * static activity, the SDK singleton and the server for the tests that follow.
 */
package com.galravio.sdk.u3d

import android.app.Activity
import com.galravio.sdk.GameBoostSDK
import com.galravio.sdk.outbus.OutMessageBus
import com.galravio.sdk.outbus.OutNativeCallback
import com.galravio.sdk.startBackend
import com.galravio.sdk.waitFor
import com.google.gson.JsonParser
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class U3DGameBoostSDKTest {
    @Test
    fun bridgeDeliversBusMessagesAndCallbacks() {
        val backend = startBackend()
        val messages = CopyOnWriteArrayList<Pair<String, String>>()
        val callbacks = CopyOnWriteArrayList<Pair<String, String>>()
        val bus = object : OutMessageBus {
            override fun busMessage(type: String, content: String) { messages.add(type to content) }
        }
        val nativeCallback = object : OutNativeCallback {
            override fun nativeCallback(callbackID: String, content: String) { callbacks.add(callbackID to content) }
        }
        try {
            UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
            U3DGameBoostSDK.initialize("api-key", bus)
            waitFor { messages.size == 2 }
            // Contents are strings: Sandbox as its code "sdbx", and the boolean as "true".
            assertEquals(listOf("SANDBOX_STATUS" to "sdbx", "BOOST_EBNABLED" to "true"), messages)

            U3DGameBoostSDK.level("3", "callback-1", nativeCallback)
            waitFor { callbacks.isNotEmpty() }
            // The callback id given to level comes back unchanged with the answer.
            assertEquals("callback-1", callbacks.single().first)
            val answer = JsonParser.parseString(callbacks.single().second).asJsonObject
            assertEquals("3", answer.get("roomNumber").asString)
            assertEquals(backend.users.single(), answer.get("userId").asString)
        } finally {
            UnityPlayer.currentActivity = null
            GameBoostSDK.sdkImpl = null
            backend.stop()
        }
    }
}
