package com.galravio.sdk.network.models.requests

import com.google.gson.annotations.SerializedName

// --- Get level --- //


data class LevelRequest(
	@field:SerializedName("roomNumber") val roomNumber: String,
	@field:SerializedName("userId") val userId: String
)
