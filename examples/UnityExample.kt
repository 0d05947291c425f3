/*
 * Runs the Unity-facing calls of U3DGameBoostSDK in Robolectric against a local BackendStub, then
 * prints what the server collected. The SDK answers asynchronously through the main looper, so
 * each batch of calls is followed by idleUntil. idleUntil keeps idling that looper until the
 * shared received counter and the backend's lists reach what the batch should produce. Both
 * anonymous listeners feed the same counter.
 */
package examples

import android.app.Activity
import android.os.Looper
import backend.BackendStub
import com.galravio.sdk.outbus.OutMessageBus
import com.galravio.sdk.outbus.OutNativeCallback
import com.galravio.sdk.u3d.U3DGameBoostSDK
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Plays Unity's part against the backend stand-in: sets UnityPlayer.currentActivity, calls
 * U3DGameBoostSDK as Unity's scripts do, and prints what comes back. It asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class UnityExample {
    /**
     * Shared by the bus and the callback listener and bumped once per delivery, so the waits in
     * run compare it with a running total across both.
     */
    private var received = 0

    private val bus = object : OutMessageBus {
        override fun busMessage(type: String, content: String) {
            received++
            println("busMessage($type, $content)")
        }
    }

    private val callback = object : OutNativeCallback {
        override fun nativeCallback(callbackID: String, content: String) {
            received++
            println("nativeCallback($callbackID, $content)")
        }
    }

    /** Runs the main looper, so that the SDK's handler delivers, until [done] or ten seconds pass. */
    private fun idleUntil(done: () -> Boolean) {
        // When the deadline passes, this returns quietly rather than failing, so the example still
        // prints whatever did arrive.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // The pause lets the SDK's background work post its results before the next idle pass.
            Thread.sleep(20)
        }
    }

    @Test
    fun run() {
        ShadowLog.stream = System.out
        val backend = BackendStub()
        // The property hands the SDK the local server's address, and it is set before initialize
        // runs.
        System.setProperty("galravio.baseURL", backend.baseURL)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.applicationInfo.nonLocalizedLabel = "Example Game"
        // U3DGameBoostSDK takes its activity from this static field, so it must be set before
        // initialize.
        UnityPlayer.currentActivity = activity

        U3DGameBoostSDK.enableLogging(true)
        println("version() = ${U3DGameBoostSDK.version()}")
        U3DGameBoostSDK.initialize("example-api-key", bus)
        // Initialize produces two bus messages, sandbox status and then boost enabled, as
        // U3DGameBoostSDKTest asserts.
        idleUntil { received == 2 }

        U3DGameBoostSDK.sendEvent("level_started", "{\"level\": 1}", null)
        // An empty event name is dropped, as GameBoostSDKTest shows, so this adds nothing to
        // backend.events.
        U3DGameBoostSDK.sendEvent("", null, null)
        U3DGameBoostSDK.level("1", "level-callback", callback)
        U3DGameBoostSDK.abilities("1", "boss", "abilities-callback", callback)
        U3DGameBoostSDK.add("example-key", "example-hash")
        println("isNeedToProcess(example-hash) = ${U3DGameBoostSDK.isNeedToProcess("example-hash")}")
        U3DGameBoostSDK.markAsDevelopment()
        // Five is the two initialize messages, plus the level and abilities callbacks, plus the
        // bus message from markAsDevelopment. Uploaded keys and the level_started event have no
        // listener here, so they are polled on the backend itself.
        idleUntil { received == 5 && backend.keys.isNotEmpty() && backend.events.any { it.get("type").asString == "level_started" } }

        println("backend users: ${backend.users}")
        println("backend sandbox statuses: ${backend.sandboxStatuses}")
        println("backend events:")
        backend.events.forEach { println("  $it") }
        println("backend keys: ${backend.keys}")
        backend.stop()
    }
}
