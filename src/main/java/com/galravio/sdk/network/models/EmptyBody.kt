package com.galravio.sdk.network.models

import com.google.gson.annotations.SerializedName

//used as a stub for request, which must contains non-null body
//and used as a stub for response, which is expected to be empty
internal data class EmptyBody(
	@field:SerializedName("emptyContentStub") val emptyContentStub: String? = null
)
