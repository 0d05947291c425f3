/*
 * HTTP verbs for requests; requestAsync defaults to Post.
 */
package com.galravio.sdk.network

enum class DIBNetworkMethod(val value: String) {
    Post("POST"),
    Get("GET")
}
