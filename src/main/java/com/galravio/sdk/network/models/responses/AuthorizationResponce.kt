/*
 * Gson model of an authorization response holding a user ID and a creation date.
 */
package com.galravio.sdk.network.models.responses

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The JSON key is "userID", spelled differently from the "userId" key in the request bodies.
 */
internal data class AuthorizationResponce(
    @SerializedName("userID")
    val userID: String,

    @SerializedName("createDate")
    val createDate: Date
)
