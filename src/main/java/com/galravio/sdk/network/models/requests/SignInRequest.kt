/*
 * Gson sign-in request body sending the user id, device info and a sandbox status.
 */
package com.galravio.sdk.network.models.requests

import com.google.gson.annotations.SerializedName

/**
 * The sandbox status falls back to DIBSandboxStatus.Unknown when the caller omits it.
 */
internal data class SignInRequest(
    @SerializedName("userId")
    val userId: String,

    @SerializedName("sandboxStatus")
    val sandboxStatus: DIBSandboxStatus = DIBSandboxStatus.Unknown,

    @SerializedName("deviceInfo")
    val deviceInfo: DeviceInfoData
) {
}
