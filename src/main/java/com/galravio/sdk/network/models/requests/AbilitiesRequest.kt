package com.galravio.sdk.network.models.requests

import com.google.gson.annotations.SerializedName

// --- Get abilities --- //

data class AbilitiesRequest(
	@field:SerializedName("roomNumber") val roomNumber: String,
	@field:SerializedName("userId") val userId: String,
	@field:SerializedName("reason") val reason: String
)
