/*
 * Contract for storing events, fetching batches after an id, and deleting sent events.
 */
package com.galravio.sdk.db

internal interface EventsStorage {

    fun add(event: DBEvent)

    fun fetchEvents(batchSize: Int, aboveID: Int, defaultUserID: String): List<DBEvent>

    fun deleteSentEvents(lastSentEventID: Int)
}
