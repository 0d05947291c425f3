/*
 * Declares a readable and writable sandbox status setting.
 */
package com.galravio.sdk.services

import com.galravio.sdk.network.models.requests.DIBSandboxStatus
import com.google.gson.annotations.SerializedName

interface SandboxSettings {

    /**
     * The getter carries a Gson field name for serialization.
     */
    @get:SerializedName("sandboxStatus")
    var sandboxStatus: DIBSandboxStatus
}
