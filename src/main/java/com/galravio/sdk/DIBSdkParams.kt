/*
 * Holds a base URL, project ID, API key and platform as immutable strings.
 */
package com.galravio.sdk

data class DIBSdkParams(
    val baseURL: String,
    val projectID: String,
    val apiKey: String,
    val platform: String
)
