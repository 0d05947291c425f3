/*
 * Gson model of a response carrying a single "shouldUpload" flag.
 */
package com.galravio.sdk.network.models.responses

import com.google.gson.annotations.SerializedName

internal data class ShouldUploadKeyResponce(
    @SerializedName("shouldUpload")
    val shouldUpload: Boolean
)
