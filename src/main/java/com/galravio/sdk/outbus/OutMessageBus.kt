/*
 * Declares a sink for messages tagged with a string type.
 */
package com.galravio.sdk.outbus

interface OutMessageBus {
    fun busMessage(type: String, content: String)
}
