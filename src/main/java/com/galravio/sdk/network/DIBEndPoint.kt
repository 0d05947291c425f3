/*
 * Base server URLs for requests; Production is the only entry.
 */
package com.galravio.sdk.network

enum class DIBEndPoint(val value: String) {
    Production("https://api.sdk-vendor.example")
}
