/*
 * Exposes the SDK's static entry points and routes each call to one GameBoostAppDelegate held in
 * the companion object. initialize must run first. It opens a private SharedPreferences store,
 * wraps it in a SettingsService, builds the delegate through GameBoostAppDelegateFactory and
 * starts it. Every other delegate-backed call checks for that delegate, and logs and returns when
 * it is absent. Each public method wraps a private try* counterpart in a catch of Exception, so
 * failures are logged instead of reaching the host app.
 */
package com.galravio.sdk

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.galravio.sdk.db.DBEvent
import com.galravio.sdk.outbus.GameBoostOutBus
import com.galravio.sdk.outbus.OutCallback
import com.galravio.sdk.services.SettingsService

import java.util.Date
import java.util.UUID

class GameBoostSDK {
    companion object {

        /**
         * Names the SharedPreferences file. Changing it makes the SDK open a different store, so
         * values saved under the old name are no longer read.
         */
        private const val SHARED_PREFERENCES_KEY = "c8ebfbb8-c5c0-42==com.galravio.sdk==6e-b2ca-08951a293ffd"

        private val log = Logger("GameBoosterSDK")

        /**
         * Set once by tryInitialize. A non-null value marks the SDK as initialized and makes later
         * initialize calls return early.
         */
        internal var sdkImpl: GameBoostAppDelegate? = null

        /**
         * Assigned just before sdkImpl in tryInitialize, so whenever sdkImpl is non-null this is
         * too.
         */
        private var settingsService: SettingsService? = null

        // region Public

        fun initialize(application: Application, apiKEY: String, outBus: GameBoostOutBus) {
            // Catching Exception keeps SDK failures from propagating to the caller. Throwables
            // that are Errors rather than Exceptions are not caught.
            try {
                tryInitialize(application, apiKEY, outBus)
            } catch (e: Exception) {
                log.msg("initialize exception:", e)
            }
        }

        fun sendEvent(eventName: String, jsonString: String?, deduplicateID: String?) {
            try {
                trySendEvent(eventName, jsonString, deduplicateID)
            } catch (e: Exception) {
                log.msg("sendEvent exception:", e)
            }
        }

        /**
         * Only flips the global Logger flag, so it works before initialize.
         */
        fun enableLogging(enabled: Boolean) {
            try {
                Logger.isLoggingEnabled = enabled
            } catch (e: Exception) {
                log.msg("enableLogging exception:", e)
            }
        }

        fun markAsDevelopment() {
            try {
                tryMarkAsDevelopment()
            } catch (e: Exception) {
                log.msg("markAsDevelopment exception:", e)
            }
        }

        fun abilities(room_number: String, reason: String, callback: OutCallback) {
            try {
                tryAbilities(room_number, reason, callback)
            } catch (e: Exception) {
                log.msg("sendEvent exception:", e)
            }
        }

        fun level(room_number: String, callback: OutCallback) {
            try {
                tryLevel(room_number, callback)
            } catch (e: Exception) {
                log.msg("sendEvent exception:", e)
            }
        }

        fun isNeedToProcess(hashValue: String): Boolean {
            return try {
                tryIsNeedToProcess(hashValue)
            } catch (e: Exception) {
                log.msg("isNeedToProcess:", e)
                // Any exception gives false, the same answer as an uninitialized SDK.
                false
            }
        }

        fun add(keyValue: String, hashValue: String) {
            try {
                tryAdd(keyValue, hashValue)
            } catch (e: Exception) {
                log.msg("add(keyValue: ...)", e)
            }
        }

        // endregion

        // region Implementation

        private fun tryInitialize(application: Application, apiKEY: String, outBus: GameBoostOutBus) {
            // MODE_PRIVATE keeps the file private to this app.
            val sharedPreferences: SharedPreferences? = application.getSharedPreferences(
                SHARED_PREFERENCES_KEY,
                Context.MODE_PRIVATE
            )
            if (sharedPreferences == null) {
                log.sdkMsg("Something goes wrong: sharedPreferences == null.")
                return
            }
            // Second and later calls are ignored even with a different key or outBus, and the
            // first delegate stays in place.
            if (sdkImpl != null) {
                log.sdkMsg("!!!! Seems GameBoosterSDK.initialize called more than one time. !!!!")
                return
            }
            // settingsService is stored before sdkImpl, so no path sees the delegate without the
            // settings.
            val service = SettingsService(sharedPreferences)
            settingsService = service
            val delegate = GameBoostAppDelegateFactory.create(
                application = application,
                sdkKey = apiKEY,
                settingsService = service,
                outBus = outBus)
            sdkImpl = delegate
            // start runs only after sdkImpl is assigned, so anything reached from start that reads
            // sdkImpl finds it set.
            delegate.start()
        }

        private fun trySendEvent(eventName: String, jsonString: String?, deduplicateID: String?) {
            if (sdkImpl == null) {
                log.sdkMsg("!!!! SDK NOT INITIALIZED WITH API_KEY. Please initialize SDK with your API_KEY before calling GameBoostSDK.sendEvent !!!!")
                return
            }
            // Only a zero-length name is rejected; a name of spaces passes through.
            if (eventName.isEmpty()) {
                log.sdkMsg("eventName.isEmpty()")
                return
            }
            // Cannot be null once sdkImpl passed its check, given the assignment order in
            // tryInitialize.
            val service = settingsService ?: throw UninitializedPropertyAccessException("settingsService")
            val sessionID = service.sessionID
            // With no stored session ID, the event is dropped without a log message.
            if (sessionID != null) {
                val event = DBEvent(
                    uuid = deduplicateID ?: UUID.randomUUID().toString(),
                    eventName = eventName,
                    sessionID = sessionID,
                    userID = service.userID,
                    timestamp = Date(),
                    params = jsonString)
                val delegate = sdkImpl ?: throw UninitializedPropertyAccessException("sdkImpl")
                delegate.processEvent(event)
            }
        }
        private fun tryLevel(room_number: String, callback: OutCallback) {
            if (sdkImpl == null) {
                log.sdkMsg("!!!! SDK NOT INITIALIZED WITH API_KEY. Please initialize SDK with your API_KEY before calling GameBoostSDK.sendEvent !!!!")
                return
            }
            // The null check above makes this throw reachable only if sdkImpl changes between the
            // two reads.
            val delegate = sdkImpl ?: throw UninitializedPropertyAccessException("sdkImpl")
            delegate.level(room_number, callback)
        }
        private fun tryAbilities(room_number: String, reason: String, callback: OutCallback) {
            if (sdkImpl == null) {
                log.sdkMsg("!!!! SDK NOT INITIALIZED WITH API_KEY. Please initialize SDK with your API_KEY before calling GameBoostSDK.sendEvent !!!!")
                return
            }
            val delegate = sdkImpl ?: throw UninitializedPropertyAccessException("sdkImpl")
            delegate.abilities(room_number, reason, callback)
        }
        /**
         * Returns false when uninitialized, so callers treat every hash as not needing processing.
         */
        private fun tryIsNeedToProcess(hashValue: String): Boolean {
            if (sdkImpl == null) {
                log.sdkMsg("!!!! SDK NOT INITIALIZED WITH API_KEY. Please initialize SDK with your API_KEY before calling GameBoostSDK.sendEvent !!!!")
                return false
            }
            val delegate = sdkImpl ?: throw UninitializedPropertyAccessException("sdkImpl")
            return delegate.isNeedToProcess(hashValue)
        }

        private fun tryAdd(keyValue: String, hashValue: String) {
            if (sdkImpl == null) {
                log.sdkMsg("!!!! SDK NOT INITIALIZED WITH API_KEY. Please initialize SDK with your API_KEY before calling GameBoostSDK.sendEvent !!!!")
                return
            }
            val delegate = sdkImpl ?: throw UninitializedPropertyAccessException("sdkImpl")
            delegate.add(keyValue, hashValue)
        }
        /**
         * Calling this before initialize is logged and dropped, so the development mark is not
         * kept for later.
         */
        private fun tryMarkAsDevelopment() {
            if (sdkImpl == null) {
                log.sdkMsg("!!!! SDK NOT INITIALIZED WITH API_KEY. Please initialize SDK with your API_KEY before calling GameBoostSDK.sendEvent !!!!")
                return
            }
            val delegate = sdkImpl ?: throw UninitializedPropertyAccessException("sdkImpl")
            delegate.markAsDevelopment()
        }

        // endregion
        fun version(): String {
            // Hard-coded and available without initialize.
            return "0.7.19"
        }
    }

}
