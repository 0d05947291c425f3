/*
 * Sets up the SDK core: it builds the network, SQLite storage, key-uploader and session services,
 * follows the app's foreground and background changes through activity callbacks, and records
 * analytics events. Each event is stored first and sent in batches only after sign-in has
 * succeeded. Sign-in retries every five seconds and signs up first when no user ID is saved. One
 * lock guards the login and sending flags, so a second login loop or sending pass cannot start
 * while one is running. start() registers the callbacks and begins login, and level, abilities and
 * sandbox requests need a saved user ID.
 */
package com.galravio.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.galravio.sdk.db.DBEvent
import com.galravio.sdk.db.GBStorage
import com.galravio.sdk.db.GBStorageSqlLite
import com.galravio.sdk.network.DIBEndPoint
import com.galravio.sdk.network.models.requests.AbilitiesRequest
import com.galravio.sdk.network.models.requests.DIBSandboxStatus
import com.galravio.sdk.network.models.requests.DeviceInfoData
import com.galravio.sdk.network.models.requests.LevelRequest
import com.galravio.sdk.network.models.requests.PostEventItem
import com.galravio.sdk.network.models.requests.PostEventRequest
import com.galravio.sdk.network.models.requests.SandboxRequest
import com.galravio.sdk.network.models.requests.SignInRequest
import com.galravio.sdk.outbus.GameBoostOutBus
import com.galravio.sdk.outbus.OutCallback
import com.galravio.sdk.services.CommunicationService
import com.galravio.sdk.services.SandboxSettings
import com.galravio.sdk.services.SessionService
import com.galravio.sdk.services.SettingsService
import com.galravio.sdk.services.keys_uploader.KeysUploaderService
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class GameBoostAppDelegate(
    private val application: Application,
    sdkKey: String,
    private val settingsService: SettingsService,
    private val sandboxSettings: SandboxSettings,
    private val outBus: GameBoostOutBus
): AppActivityDelegate {
    /**
     * Set under the lock before the login loop starts and cleared after it ends, so a repeated
     * start() does not launch a second loop.
     */
    @Volatile
    private var isLoginInProcess = false

    /**
     * Becomes true when sign-in returns a result and is never reset here; until then
     * sendNextEventsBatch returns without sending anything.
     */
    @Volatile
    private var isLoginSDKComplete = false

    /**
     * Set under the lock and cleared in sendNextEventsBatch's finally block, so only one batch is
     * posted at a time.
     */
    @Volatile
    private var isSendingEventsInProcess = false

    // Coroutine context properties
    private val completableJob: CompletableJob = Job()
    /**
     * All background work here runs on the IO dispatcher under one shared parent job.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO + completableJob)

    private val log = Logger("GameBoostAppDelegate")

    // Lock Object
    private val lock = Any()

    /**
     * compareAndSet lets only the first markAsDevelopment call start sending the sandbox status.
     */
    private val markedAsDevelopment = AtomicBoolean()

    //Services
    private val communicationService: CommunicationService
    private val keysUploaderService: KeysUploaderService
    private val sessionService: SessionService
    private val storageService: GBStorage
    private val lifecycleListener: Application.ActivityLifecycleCallbacks
    /**
     * Collected once at construction and attached to every sign-in request.
     */
    private val deviceInfoData = DeviceInfoData.deviceInfo(application)

    init {
        // The system property "galravio.baseURL" overrides the base URL, and the Production
        // endpoint is used when it is unset.
        val params = DIBSdkParams(System.getProperty("galravio.baseURL") ?: DIBEndPoint.Production.value, application.packageName, sdkKey, "Android")
        communicationService = CommunicationService(params)
        storageService = GBStorageSqlLite(application)
        keysUploaderService = KeysUploaderService(communicationService, storageService)
        // Each new session is recorded as a sessionStarted event carrying its ID.
        sessionService = SessionService(settingsService) { sessionID ->
            processEvent(DBEvent.sessionStarted(sessionID, settingsService.userID))
        }

        // Built here but registered only in start(), so no foreground or background events arrive
        // before then.
        lifecycleListener = ActivityLifecycleListener(this)
    }

    /**
     * Started and stopped fire for each activity, so the started ones are kept: the app becomes
     * active when the first one starts and enters background when none is left, so moving from
     * one activity to another does not enter background.
     */
    private class ActivityLifecycleListener(
        val delegate: AppActivityDelegate?
    ): Application.ActivityLifecycleCallbacks {
        /**
         * Example: A starts (becomes active), B starts, A stops leaving {B}, so no background
         * event fires; because this is a set, a repeated start of the same activity is counted
         * once.
         */
        private val startedActivities = HashSet<Activity>()

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {
            if (startedActivities.isEmpty()) delegate?.appBecomeActive()
            startedActivities.add(activity)
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {
            startedActivities.remove(activity)
            if (startedActivities.isEmpty()) delegate?.appEnterBackground()
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * The event is saved before any send is attempted, so it stays queued if login is unfinished,
     * another pass is running, or the post fails. A later pass picks it up.
     */
    fun processEvent(dbEvent: DBEvent) {
        coroutineScope.launch {
            storageService.add(dbEvent)
            sendNextEventsBatch()
        }
    }

    // AppActivityDelegate Interface implementation
    override fun appBecomeActive() {
        sessionService.resume()
        // No foreground event is recorded when there is no current session ID.
        sessionService.sessionID?.let {
            processEvent(DBEvent.enterForeground(it, settingsService.userID))
        }
    }

    override fun appEnterBackground() {
        sessionService.pause()
        sessionService.sessionID?.let {
            processEvent(DBEvent.enterBackground(it, settingsService.userID))
        }
    }

    fun start() {
        // The launch event uses the session ID stored in settingsService, not the one in
        // sessionService.
        settingsService.sessionID?.let {
            processEvent(DBEvent.sdkLaunched(it, settingsService.userID))
        }
        sessionService.resume()
        application.registerActivityLifecycleCallbacks(lifecycleListener)
        // Publishes the current sandbox status before login so listeners know it right away.
        outBus.send(sandboxSettings.sandboxStatus)
        loginSDK()
    }

    fun markAsDevelopment() {
        if(!markedAsDevelopment.compareAndSet(false, true)) {
            return
        }

        coroutineScope.launch {
            sendSandboxStatus()
        }
    }

    fun level(room_number: String, callback: OutCallback) {
        // Without a saved user ID, the callback receives null at once on the caller's thread and
        // no request is made.
        val userId = settingsService.userID ?: run {
            callback.callback(null)
            return
        }

        coroutineScope.launch {
            var result: String? = null
            try {
                val request = LevelRequest(room_number, userId)
                result = communicationService.level(request)
            } catch (exception: Exception) {
                log.msg("level request error:", exception)
            } finally {
                // The callback is always invoked exactly once and gets null if the request threw
                // an exception.
                callback.callback(result)
            }
        }
    }

    fun abilities(room_number: String, reason: String, callback: OutCallback) {
        val userId = settingsService.userID ?: run {
            callback.callback(null)
            return
        }

        coroutineScope.launch {
            var result: String? = null
            try {
                val request = AbilitiesRequest(room_number, userId, reason)
                result = communicationService.ability(request)
            } catch (exception: Exception) {
                log.msg("ability request error:", exception)
            } finally {
                callback.callback(result)
            }
        }
    }

    fun isNeedToProcess(hashValue: String): Boolean {
        return keysUploaderService.isNeedToProcess(hashValue)
    }

    fun add(keyValue: String, hashValue: String) {
        keysUploaderService.add(keyValue, hashValue)
    }

    private fun loginSDK() {
        synchronized (lock) {
            // Returns early if login has already finished or a loop is running; the flag is set
            // inside the lock so two callers cannot both pass.
            if (isLoginSDKComplete || isLoginInProcess) return
            isLoginInProcess = true
        }

        coroutineScope.launch {
            var gbResult: Boolean? = null

            // Repeats until sign-in returns a non-null result; a null result or an exception leads
            // to a five-second wait and another try.
            while (!isLoginSDKComplete) {
                try {
                    var userID = settingsService.userID

                    if (userID == null) {
                        // The sign-up result is saved at once, so later attempts reuse it instead
                        // of signing up again.
                        userID = communicationService.signUp()
                        settingsService.userID = userID
                    }

                    userID?.let {
                        val request = SignInRequest(it, sandboxSettings.sandboxStatus, deviceInfoData)
                        // Any non-null result, true or false, ends the loop and is later sent to
                        // outBus.
                        communicationService.signIn(request)?.let { result ->
                            isLoginSDKComplete = true
                            gbResult = result
                        }
                    }
                } catch (exc: Exception) {
                    log.msg("loginSDK", exc)
                }


                if (!isLoginSDKComplete) {
                    delay(5000)
                    log.msg("loginSDK: next attempt to login")
                }
            }

            isLoginInProcess = false
            gbResult?.let {
                outBus.send(it)
            }
            // Sends events that were queued while login was still running.
            sendNextEventsBatch()
        }
    }

    private suspend fun sendNextEventsBatch() {
        synchronized (lock) {
            // Nothing is sent before login completes or while another pass holds the flag.
            if (!isLoginSDKComplete || isSendingEventsInProcess) return
            isSendingEventsInProcess = true
        }

        var needToSendMore = false
        try {
            // A new formatter is made for each pass because SimpleDateFormat is not thread-safe;
            // timestamps are written in UTC with a literal Z.
            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            df.timeZone = TimeZone.getTimeZone("UTC")

            settingsService.userID?.let { userID ->
                val events = storageService.fetchEvents(settingsService.maxBatchSize, settingsService.lastSentEventId, userID)

                if (events.isNotEmpty()) {
                    val postEvents = events.map {
                        // An event saved without a user ID is sent with the current one.
                        PostEventItem(it.eventName, it.uuid, df.format(it.timestamp), it.userID ?: userID, it.sessionID,
                            it.params?.let { params ->
                                try {
                                    // Invalid params JSON is logged and sent as null rather than
                                    // dropping the event.
                                    Gson().fromJson(params, JsonObject::class.java)
                                } catch (exception: Exception) {
                                    log.msg("Gson().fromJson failed", exception)
                                    null
                                }
                            }
                        )
                    }

                    // The position advances and stored events are deleted only after a successful
                    // post. For example, a batch with IDs 11 to 20 sets lastSentEventId to 20. A
                    // failed post leaves the batch to be sent again on a later pass.
                    if (communicationService.postEvents(PostEventRequest(postEvents))) {
                        needToSendMore = true
                        settingsService.lastSentEventId = events.last().ID

                        storageService.deleteSentEvents(settingsService.lastSentEventId)
                    }
                }
            }
        } catch (exc: Exception) {
            log.msg("sendNextEventsBatch", exc)
        } finally {
            // The flag is cleared before the recursive call so that call passes the check; passes
            // repeat until a batch is empty or a post fails.
            isSendingEventsInProcess = false
            if (needToSendMore) {
                sendNextEventsBatch()
            }
        }
    }

    private suspend fun sendSandboxStatus() {
        // Retries every five seconds until a user ID exists and the server confirms; only then is
        // the status switched to Sandbox locally.
        while (!trySendSandboxStatusOnce()) {
            delay(5000)
            log.msg("Next attempt to send sandbox status")
        }
        sandboxSettings.sandboxStatus = DIBSandboxStatus.Sandbox
        outBus.send(sandboxSettings.sandboxStatus)
    }

    private suspend fun trySendSandboxStatusOnce(): Boolean {
        // A missing user ID counts as a failure, so the loop waits until login has saved one.
        val userID = settingsService.userID ?: return false

        val request = SandboxRequest(userID, DIBSandboxStatus.Sandbox)
        // A null server response counts as a failure.
        return communicationService.sendSandbox(request) ?: false
    }
}
