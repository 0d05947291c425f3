/*
 * Gson request body wrapping event items in a JSON "eventList" array, which is empty unless the
 * caller supplies items.
 */
package com.galravio.sdk.network.models.requests

import com.google.gson.annotations.SerializedName

internal data class PostEventRequest(
    @SerializedName("eventList")
    val eventList: List<PostEventItem> = emptyList()
)
