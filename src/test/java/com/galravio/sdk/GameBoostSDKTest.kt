/*
 * Tests GameBoostSDK as a whole against BackendStub: initialize, events, activity lifecycle,
 * sandbox marking, level and abilities queries, key uploads and logging. Each test records bus
 * output in RecordingBus and callback answers in RecordingCallback. It then uses waitFor, which
 * runs the main looper, until the backend or the recorder shows the expected effect. The singleton
 * sdkImpl is cleared before and after each test, so every initialize starts from scratch.
 */
package com.galravio.sdk

import android.app.Activity
import android.util.Log
import com.galravio.sdk.db.DBProcessedHash
import com.galravio.sdk.db.GBStorageSqlLite
import com.galravio.sdk.network.models.requests.DIBSandboxStatus
import com.galravio.sdk.outbus.GameBoostOutBus
import com.galravio.sdk.outbus.OutCallback
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class GameBoostSDKTest {
    /**
     * Built per test instance, so each test gets its own server; startBackend also clears sdkImpl
     * so that initialize actually runs.
     */
    private val backend = startBackend()
    private val bus = RecordingBus()

    private class RecordingBus : GameBoostOutBus {
        val messages = CopyOnWriteArrayList<Any>()
        override fun send(sandboxStatus: DIBSandboxStatus) { messages.add(sandboxStatus) }
        override fun send(boostEnabled: Boolean) { messages.add(boostEnabled) }
    }

    private class RecordingCallback : OutCallback {
        @Volatile var content: String? = null
        override fun callback(content: String?) { this.content = content }
    }

    @After
    fun tearDown() {
        backend.stop()
        // Without this reset, the next test's initialize would be ignored and would keep this
        // test's bus and backend address.
        GameBoostSDK.sdkImpl = null
    }

    private fun initialize() {
        GameBoostSDK.initialize(application, "api-key", bus)
        // Waiting for the boost-enabled true means the login round trip has finished before the
        // test continues.
        waitFor { bus.messages.contains(true) }
    }

    private fun eventsOf(type: String) = backend.events.filter { it.get("type").asString == type }

    @Test
    fun initializeSendsLocalStatusThenBoostEnabledAndIgnoresASecondCall() {
        initialize()
        // With no installer set, the local status is Sandbox, as SandboxStatusTest shows. It is
        // sent before the backend's boost answer.
        assertEquals(listOf<Any>(DIBSandboxStatus.Sandbox, true), bus.messages)
        assertEquals(1, backend.users.size)

        val delegate = GameBoostSDK.sdkImpl
        val otherBus = RecordingBus()
        GameBoostSDK.initialize(application, "other-key", otherBus)
        assertSame(delegate, GameBoostSDK.sdkImpl)
        assertTrue(otherBus.messages.isEmpty())
    }

    @Test
    fun sendEventReachesBackendAndDropsEmptyOrEarlyEvents() {
        // Sent before initialize; the last assertion shows this event never reaches the backend.
        GameBoostSDK.sendEvent("early", null, null)
        initialize()
        GameBoostSDK.sendEvent("", null, null)
        GameBoostSDK.sendEvent("level_up", "{\"score\": 5}", "dedup-1")
        waitFor { eventsOf("level_up").isNotEmpty() }

        val event = eventsOf("level_up").single()
        assertEquals("dedup-1", event.get("deduplicateId").asString)
        assertEquals(backend.users.single(), event.get("userId").asString)
        // The event carries the session id of the sessionStarted event sent at initialize.
        assertEquals(eventsOf("sessionStarted").single().get("sessionId"), event.get("sessionId"))
        assertEquals(5, event.getAsJsonObject("params").get("score").asInt)
        assertTrue(eventsOf("early").isEmpty() && eventsOf("").isEmpty())
    }

    @Test
    fun stoppingAndStartingTheActivitySendsBackgroundThenForegroundInOneSession() {
        initialize()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        activity.pause().stop()
        activity.restart()
        waitFor { eventsOf("foreground").size >= 2 }

        val types = backend.events.map { it.get("type").asString }
        // There is only one activity, so stopping it counts as leaving the app, and the restart
        // adds a second foreground to the same session.
        assertEquals(listOf("sessionStarted", "foreground", "background", "foreground"), types)
        assertEquals(1, backend.events.map { it.get("sessionId") }.toSet().size)
    }

    @Test
    fun movingToAnotherActivitySendsNoBackground() {
        initialize()
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        // The second activity starts before the first stops, so a started activity always remains
        // and no background is sent.
        Robolectric.buildActivity(Activity::class.java).setup()
        first.pause().stop()
        // The marker gives the test something to wait for, since the absence of a background event
        // can't be polled.
        GameBoostSDK.sendEvent("marker", null, null)
        waitFor { eventsOf("marker").isNotEmpty() }

        assertTrue(eventsOf("background").isEmpty())
        assertEquals(1, eventsOf("foreground").size)
    }

    @Test
    fun markAsDevelopmentRecordsSandboxThenTellsTheBus() {
        // An installer that SandboxStatusTest maps to Production, so the login records "prod" for
        // this user.
        @Suppress("DEPRECATION")
        application.packageManager.setInstallerPackageName(application.packageName, "com.android.vending")
        initialize()
        val userId = backend.users.single()
        assertEquals("prod", backend.sandboxStatuses[userId])

        GameBoostSDK.markAsDevelopment()
        waitFor { bus.messages.last() == DIBSandboxStatus.Sandbox }
        // By the time Sandbox reaches the bus, the backend already holds "sdbx", so the backend is
        // updated before the bus is told.
        assertEquals("sdbx", backend.sandboxStatuses[userId])
    }

    @Test
    fun levelAndAbilitiesCallbacksGetTheBackendAnswer() {
        initialize()
        val level = RecordingCallback()
        val abilities = RecordingCallback()
        GameBoostSDK.level("7", level)
        GameBoostSDK.abilities("8", "boss", abilities)
        waitFor { level.content != null && abilities.content != null }

        val userId = backend.users.single()
        // The backend echoes the request body, so the answer shows what the SDK sent: room number,
        // user id and, for abilities, the reason.
        val levelAnswer = JsonParser.parseString(level.content).asJsonObject
        assertEquals("7", levelAnswer.get("roomNumber").asString)
        assertEquals(userId, levelAnswer.get("userId").asString)
        val abilitiesAnswer = JsonParser.parseString(abilities.content).asJsonObject
        assertEquals("8", abilitiesAnswer.get("roomNumber").asString)
        assertEquals("boss", abilitiesAnswer.get("reason").asString)
    }

    @Test
    fun addUploadsTheKeyOnceAndStoresTheHash() {
        // The backend files keys under projectId/hash, and here the project id is the package
        // name.
        val keyPath = "${application.packageName}/hash-1"
        // Opened before the SDK starts, so the SDK never creates the same database at the same time.
        val storage = GBStorageSqlLite(application).apply { writableDatabase }
        initialize()
        GameBoostSDK.add("key-1", "hash-1")
        // Already true right after add, before the upload has finished.
        assertTrue(GameBoostSDK.isNeedToProcess("hash-1"))
        waitFor { storage.isHashExist(DBProcessedHash("hash-1")) }
        assertEquals("key-1", backend.keys[keyPath])

        // A new start forgets the hashes held in memory, so the backend is asked again.
        GameBoostSDK.sdkImpl = null
        initialize()
        // After the restart, hash-1 is known only from the database and the backend. It reports
        // the hash as uploaded, so key-2 is never stored, and the final assertion still finds
        // key-1.
        GameBoostSDK.add("key-2", "hash-1")
        GameBoostSDK.add("key-3", "hash-2")
        waitFor { backend.keys.containsKey("${application.packageName}/hash-2") }
        assertEquals("key-1", backend.keys[keyPath])
    }

    @Test
    fun enableLoggingGatesMsgButNotSdkMsgAndVersionIsFixed() {
        val log = Logger("Test")
        // The finally block restores logging for the other tests even if a logger call throws.
        GameBoostSDK.enableLogging(false)
        try {
            log.msg("hidden")
            log.sdkMsg("shown")
        } finally {
            GameBoostSDK.enableLogging(true)
        }
        val logged = ShadowLog.getLogsForTag("galravio[Test]")
        // With logging off, only sdkMsg gets through. It is written at ERROR level under the tag
        // galravio[Test].
        assertEquals(listOf("shown"), logged.map { it.msg })
        assertEquals(Log.ERROR, logged.single().type)
        assertEquals("0.7.19", GameBoostSDK.version())
    }
}
