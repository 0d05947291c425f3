/*
 * Carries one session event as a flat Gson record, with its timestamp as a preformatted string and
 * its free-form parameters as an optional JSON object.
 */
package com.galravio.sdk.network.models.requests

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class PostEventItem(
	@field:SerializedName("type") val type: String,
	@field:SerializedName("deduplicateId") val deduplicateId: String,
	@field:SerializedName("timestamp") val timestamp: String, //date
	@field:SerializedName("userId") val userId: String,
	@field:SerializedName("sessionId") val sessionId: String,
	@field:SerializedName("params") val params: JsonObject?
)
