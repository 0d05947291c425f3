/*
 * Gson model of a login response carrying a single "boostEnabled" flag.
 */
package com.galravio.sdk.network.models.responses

import com.google.gson.annotations.SerializedName

internal data class LoginResponce(
    @SerializedName("boostEnabled")
    val boostEnabled: Boolean,
)
