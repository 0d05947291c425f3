/*
 * Declares a native receiver that takes a callback ID and non-null content.
 */
package com.galravio.sdk.outbus

interface OutNativeCallback {
    fun nativeCallback(callbackID: String, content: String)
}
