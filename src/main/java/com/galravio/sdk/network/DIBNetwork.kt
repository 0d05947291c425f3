/*
 * Sends JSON requests over HttpURLConnection on the IO dispatcher and turns replies into typed
 * objects. requestAsync asks connection() for a configured connection, writes the optional body,
 * then reads the reply either as raw text or through Gson. Any exception or non-2xx status yields
 * null rather than an error. Every request runs in one scope owned by completableJob.
 */
package com.galravio.sdk.network

import com.galravio.sdk.DIBSdkParams
import com.galravio.sdk.Logger
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

open class DIBNetwork(val sdkParams: DIBSdkParams) {
    private val log = Logger("DIBNetwork")
    private val completableJob = Job()
    /**
     * Each request is a child of completableJob, so cancelling that job cancels every pending
     * request.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO + completableJob)

    private fun connection(
        apiPath: DIBApiPath,
        method: DIBNetworkMethod,
        sdkParams: DIBSdkParams,
        timeout: Int?
    ) : HttpURLConnection
    {
        // Create URL
        val url = URL(sdkParams.baseURL + apiPath.value)

        // Create connection
        val myConnection = url.openConnection() as HttpURLConnection
        // The timeout is split between the two phases, for example 10000 ms gives 5000 ms to
        // connect and 5000 ms to read. With no timeout, the connection's defaults stay in place.
        timeout?.let {
            val halfTimeout = it/2
            myConnection.connectTimeout = halfTimeout
            myConnection.readTimeout = halfTimeout
        }
        myConnection.requestMethod = method.value
        myConnection.setRequestProperty(DIBNetworkHeaders.CONTENT_TYPE.value, DIBNetworkValue.CONTENT_TYPE.value)
        myConnection.setRequestProperty( DIBNetworkHeaders.ACCEPT.value, DIBNetworkValue.ACCEPT.value)
        // The project ID, API key and platform headers come from the sdkParams argument on every
        // request.
        myConnection.setRequestProperty(DIBNetworkHeaders.PROJECT_ID.value, sdkParams.projectID)
        myConnection.setRequestProperty(DIBNetworkHeaders.API_KEY.value, sdkParams.apiKey)
        myConnection.setRequestProperty(DIBNetworkHeaders.PLATFORM.value, sdkParams.platform)

        return myConnection
    }

    fun <T : Any> requestAsync(
        apiPath: DIBApiPath,
        bodyString: String?,
        responseType: KClass<T>,
        httpMethod: DIBNetworkMethod = DIBNetworkMethod.Post,
        timeout: Int? = null
    ): Deferred<T?>
    {
        // The Deferred completes with null on any failure, so callers cannot tell a network error
        // from a parse error.
        return coroutineScope.async async@{
            val connection = connection(apiPath, httpMethod, sdkParams, timeout)
            // Body
            bodyString?.let {
                try {
                    // doOutput must be set before outputStream is requested, or the body cannot be
                    // written.
                    connection.doOutput = true
                    connection.outputStream.use { os ->
                        val input = it.encodeToByteArray()
                        os.write(input, 0, input.size)
                    }
                    connection.outputStream.flush()
                    connection.outputStream.close()
                } catch (e: Exception) {
                    // Request Failure
                    log.msg("requestAsync", e)
                    // If the body cannot be sent, the response is never read.
                    return@async null
                }
            }

            try {
                val responseObj = try
                {
                    // Types are compared by qualified name. A String request skips Gson and joins
                    // the lines without separators, so "a\nb" becomes "ab".
                    if(responseType.qualifiedName == String::class.qualifiedName)
                    {
                        val reader = BufferedReader(InputStreamReader(connection.inputStream))
                        var response = ""
                        var line: String?
                        do {
                            line = reader.readLine()
                            if(line != null) response += line
                        } while (line != null)
                        reader.close()

                        response as? T
                    }
                    else
                        Gson().fromJson(
                            InputStreamReader(connection.inputStream, Charsets.UTF_8),
                            responseType.java
                        )
                } catch (e: Exception) {
                    // This also catches the IOException that HttpURLConnection raises when reading
                    // the input stream of an error status.
                    log.msg("requestAsync: Gson().fromJson InputStreamReader", e)
                    null
                } finally {
                    connection.inputStream.close()
                }

                // When nothing was decoded, the status and the sent body are logged for diagnosis.
                if (responseObj == null)
                {
                    val responseBuilder =
                        """
                        requestAsync:
                        connection.responseCode = ${connection.responseCode}
                        connection.responseMessage = ${connection.responseMessage}
                         body = $bodyString
                        """.trimIndent()

                    log.msg(responseBuilder)
                }

                // A decoded object is still dropped when the status falls outside 200..299. For
                // example, a 304 reply returns null.
                if (connection.responseCode !in 200..299)
                    null
                else
                    responseObj
            } catch (e: Exception) {
                // This catches failures raised while reading responseCode, such as a lost
                // connection.
                log.msg("requestAsync", e)
                null
            }
        }
    }
}
