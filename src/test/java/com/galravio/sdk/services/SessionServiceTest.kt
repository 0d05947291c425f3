/*
 * Tests when SessionService starts a session: on the first resume, and on a resume after a pause
 * of at least the settings' maxSessionTimeout. Each start is reported to the lambda and its id
 * saved in SettingsService.
 */
package com.galravio.sdk.services

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SessionServiceTest {
    private val settings = SettingsService(
        RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE))
    private val started = mutableListOf<String>()
    private val service = SessionService(settings) { started.add(it) }

    @Test
    fun firstResumeStartsSessionAndHandsItsIdOn() {
        service.resume()

        assertEquals(listOf(service.sessionID), started)
        assertEquals(service.sessionID, settings.sessionID)
    }

    @Test
    fun shortPauseKeepsSessionLongPauseStartsNewOne() {
        service.resume()
        val first = service.sessionID

        // The pause began a minute short of the timeout, so the same session continues.
        settings.sessionPauseTime = Date(Date().time - settings.maxSessionTimeout + 60_000)
        service.resume()
        assertEquals(first, service.sessionID)

        // By the time resume reads it, this pause is at least the full timeout, which is enough to
        // start a second session.
        settings.sessionPauseTime = Date(Date().time - settings.maxSessionTimeout)
        service.resume()
        assertNotEquals(first, service.sessionID)
        assertEquals(2, started.size)
    }
}
