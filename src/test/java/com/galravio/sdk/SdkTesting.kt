package com.galravio.sdk

import android.app.Application
import android.os.Looper
import backend.BackendStub
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in, points the SDK at it and gives the app the label a game's manifest would. */
internal fun startBackend(): BackendStub {
    val backend = BackendStub()
    System.setProperty("galravio.baseURL", backend.baseURL)
    application.applicationInfo.nonLocalizedLabel = "Test Game"
    GameBoostSDK.sdkImpl = null
    return backend
}

internal val application: Application get() = RuntimeEnvironment.getApplication()

/** Polls, running the main looper, until condition holds; fails after ten seconds. */
internal fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in time" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
