/*
 * Gson request body pairing a user id with its sandbox status; neither field has a default.
 */
package com.galravio.sdk.network.models.requests

import com.google.gson.annotations.SerializedName

internal data class SandboxRequest(
    @SerializedName("userId")
    val userId: String,

    @SerializedName("sandboxStatus")
    val sandboxStatus: DIBSandboxStatus,
)
