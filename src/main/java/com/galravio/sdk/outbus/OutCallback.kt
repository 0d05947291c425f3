/*
 * Declares a single-method receiver for optional string content.
 */
package com.galravio.sdk.outbus

interface OutCallback {
    fun callback(content: String?)
}
