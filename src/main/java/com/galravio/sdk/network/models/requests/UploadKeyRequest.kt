/*
 * Gson request body holding a single "source" string, sent under the JSON key "source".
 */
package com.galravio.sdk.network.models.requests

import com.google.gson.annotations.SerializedName

internal data class UploadKeyRequest(
    @SerializedName("source")
    val source: String
)
