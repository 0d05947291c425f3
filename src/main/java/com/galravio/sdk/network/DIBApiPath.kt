/*
 * Builds request paths, each starting with the "/1.0" version prefix. The companion holds fixed
 * paths for user, game-data and event calls, plus factories for per-project hash-key paths.
 */
package com.galravio.sdk.network

class DIBApiPath {
    val value: String

    constructor(
        path: String
    ) {
        // For example, "/users/login" becomes "/1.0/users/login".
        value = DIBApiPath.apiVersion + path
    }

    constructor(
        projectID: String,
        hashValue: String
    ) {
        // The same version prefix goes first, then the project and the hash.
        value = "$apiVersion/hash-key/$projectID/$hashValue"
    }

    companion object {
        private val apiVersion: String = "/1.0"

        val signIn: DIBApiPath = DIBApiPath("/users/login")
        val signUp: DIBApiPath = DIBApiPath("/users/new")
        val sandbox: DIBApiPath = DIBApiPath("/users/sandbox")
        val level: DIBApiPath = DIBApiPath("/game-data/level")
        val abilities: DIBApiPath = DIBApiPath("/game-data/ability")
        val sendEvents: DIBApiPath = DIBApiPath("/events")

        /**
         * shouldUploadKey and uploadKey build identical values, such as
         * "/1.0/hash-key/<projectID>/<hashValue>".
         */
        fun shouldUploadKey(projectID: String, hashValue: String): DIBApiPath
            = DIBApiPath(projectID, hashValue)

        fun uploadKey(projectID: String, hashValue: String): DIBApiPath
            = DIBApiPath(projectID, hashValue)
    }
}
