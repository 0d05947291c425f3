/*
 * Header names attached by DIBNetwork to every request, three of them carrying the project
 * credentials.
 */
package com.galravio.sdk.network

enum class DIBNetworkHeaders(val value: String) {
    CONTENT_TYPE("Content-Type"),
    ACCEPT("Accept"),
    PROJECT_ID("BoostProjectID"),
    API_KEY("BoostAPIKey"),
    PLATFORM("BoostPlatform")
}
