/*
 * Keeps a session ID persisted in SettingsService. It replaces the ID with a random UUID, reported
 * to consumer, when none is stored or a pause outlasts maxSessionTimeout.
 */
package com.galravio.sdk.services

import java.util.Date
import java.util.UUID

class SessionService(
        val settingsService: SettingsService,
        val consumer: (sessionID: String) -> Unit) {

    var sessionID: String ?= null
        private set

    init {
        sessionID = settingsService.sessionID
    }

    fun pause() {
        settingsService.sessionPauseTime = Date()
    }

    fun resume() =
            run {
                // A new session also clears the pause time, so the timeout check below then does
                // nothing.
                if (sessionID == null) {
                    startNewSession()
                }

                val pauseTime = settingsService.sessionPauseTime
                if (pauseTime != null) {
                    // Example: resuming 20 minutes after pause gives 1,200,000 ms, which is below
                    // 1,800,000, so the session is kept and the pause time is cleared.
                    val sessionLivePeriod = Date().time - pauseTime.time
                    if (sessionLivePeriod >= settingsService.maxSessionTimeout) {
                        startNewSession()
                    }
                    else {
                        settingsService.sessionPauseTime = null
                    }
                }
            }

    private fun startNewSession() =
            run {
                val sessionID = UUID.randomUUID().toString()
                this.sessionID = sessionID
                settingsService.sessionID = sessionID
                settingsService.sessionPauseTime = null
                consumer(sessionID)
            }
}
