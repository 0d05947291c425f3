/*
 * Header values paired with DIBNetworkHeaders; both declare JSON.
 */
package com.galravio.sdk.network

enum class DIBNetworkValue(val value: String) {
    CONTENT_TYPE("application/json"),
    ACCEPT("application/json")
}
