package com.galravio.sdk.services

import com.galravio.sdk.DIBSdkParams
import com.galravio.sdk.Logger
import com.galravio.sdk.network.DIBApiPath
import com.galravio.sdk.network.DIBNetwork
import com.galravio.sdk.network.DIBNetworkMethod
import com.galravio.sdk.network.models.EmptyBody
import com.galravio.sdk.network.models.requests.AbilitiesRequest
import com.galravio.sdk.network.models.requests.LevelRequest
import com.galravio.sdk.network.models.requests.PostEventRequest
import com.galravio.sdk.network.models.requests.SandboxRequest
import com.galravio.sdk.network.models.requests.SignInRequest
import com.galravio.sdk.network.models.requests.UploadKeyRequest
import com.galravio.sdk.network.models.responses.AuthorizationResponce
import com.galravio.sdk.network.models.responses.LoginResponce
import com.galravio.sdk.network.models.responses.ShouldUploadKeyResponce
import com.google.gson.Gson

internal class CommunicationService(val sdkParams: DIBSdkParams)
{
    private val log = Logger("CommunicationService")

    private val network = DIBNetwork(sdkParams)

    /**
     * Returns the new userID, or null if the request threw or came back without a body.
     */
    suspend fun signUp(): String? {
        return try {
            val responce = network.requestAsync(
                DIBApiPath.signUp,
                Gson().toJson(EmptyBody()),
                AuthorizationResponce::class
            ).await()
            responce?.userID
        } catch (e: Exception) {
            log.msg("signUp", e)
            null
        }
    }

    /**
     * Returns the server's boostEnabled flag. Null means the call failed, which is distinct from
     * false. The banner is logged only after await returns without throwing.
     */
    suspend fun signIn(request: SignInRequest): Boolean? {
        return try {
            val responce =  network.requestAsync(
                DIBApiPath.signIn,
                Gson().toJson(request),
                LoginResponce::class
            ).await()

            log.msg("***************************************")
            log.msg("   signIn with userId = ${request.userId}")
            log.msg("***************************************")

            responce?.boostEnabled
        } catch (e: Exception) {
            log.msg("signIn", e)
            null
        }
    }

    /**
     * False means no response or an exception. The event types are logged only after a non-null
     * response.
     */
    suspend fun postEvents(request: PostEventRequest): Boolean {
        try {
            val responce =  network.requestAsync(
                DIBApiPath.sendEvents,
                Gson().toJson(request),
                EmptyBody::class
            ).await()

            if (responce == null) {
                return false
            }

            log.msg("postEvents sent ${request.eventList.size} events: ${request.eventList.map { it.type }}")

            return true
        } catch (e: Exception) {
            log.msg("postEvents", e)
            return false
        }
    }

    /**
     * True only for a non-null response. Exceptions are logged and reported as false.
     */
    suspend fun sendSandbox(request: SandboxRequest): Boolean {
        return try {
            val responce =  network.requestAsync(
                DIBApiPath.sandbox,
                Gson().toJson(request),
                EmptyBody::class
            ).await()

            if (responce != null) {
                log.msg("sendSandbox: ${request.sandboxStatus}")
            }

            responce != null
        } catch (e: Exception) {
            log.msg("sendSandbox", e)
            false
        }
    }

    /**
     * Gives up after 5000 ms and returns the raw response string. Null covers a timeout, an error
     * and a missing response alike.
     */
    suspend fun level(request: LevelRequest): String? {
        return try {
            val responce =  network.requestAsync(
                DIBApiPath.level,
                Gson().toJson(request),
                String::class,
                timeout = 5000
            ).await()

            if (responce != null) {
                log.msg("level not empty")
            }

            responce
        } catch (e: Exception) {
            log.msg("level", e)
            null
        }
    }

    /**
     * Same 5000 ms limit and raw-string result as level.
     */
    suspend fun ability(request: AbilitiesRequest): String? {
        return try {
            val responce =  network.requestAsync(
                DIBApiPath.abilities,
                Gson().toJson(request),
                String::class,
                timeout = 5000
            ).await()

            if (responce != null) {
                log.msg("ability not empty")
            }

            responce
        } catch (e: Exception) {
            log.msg("ability", e)
            null
        }
    }

    /**
     * Three outcomes: null when the server's answer on whether to upload could not be obtained,
     * true when no upload is needed or the upload went through, and false when the upload failed
     * or threw.
     */
    suspend fun upload(hashValue: String, keyValue: String): Boolean? {
        return try {
            val shouldUploadKey = shouldUploadKey(hashValue)

            if (shouldUploadKey == null) {
                null
            } else if (!shouldUploadKey) {
                true
            } else {
                uploadKey(hashValue, keyValue)
            }
        } catch (e: Exception) {
            log.msg("uploadKey exception", e)
            false
        }
    }

    /**
     * Returns null both when the request throws and when no response arrives, so upload passes on
     * "unknown" rather than reporting a failed upload.
     */
    private suspend fun shouldUploadKey(hashValue: String): Boolean? {
        try {
            val responce = network.requestAsync(
                DIBApiPath.shouldUploadKey(sdkParams.projectID, hashValue),
                null,
                ShouldUploadKeyResponce::class,
                httpMethod = DIBNetworkMethod.Get
            ).await()

            if (responce != null) {
                log.msg("shouldUploadKey == $responce for hasValue == $hashValue")
            }
            return responce?.shouldUpload
        } catch (e: Exception) {
            log.msg("shouldUploadKey", e)
            return null
        }
    }

    /**
     * Posts the key, wrapped in UploadKeyRequest, to the project and hash path. Success is judged
     * only by a non-null response.
     */
    private suspend fun uploadKey(hashValue: String, keyValue: String): Boolean {
        return try {
            val responce = network.requestAsync(
                DIBApiPath.uploadKey(sdkParams.projectID, hashValue),
                Gson().toJson(
                    UploadKeyRequest(
                        source = keyValue
                    )
                ),
                EmptyBody::class,
                httpMethod = DIBNetworkMethod.Post
            ).await()

            if (responce != null) {
                log.msg("uploadKey SUCCESS for hasValue == $hashValue")
            }
            responce != null
        } catch (e: Exception) {
            log.msg("uploadKey", e)
            false
        }
    }


}
