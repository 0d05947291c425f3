/*
 * Tests GBStorageSqlLite on a Robolectric database. Events come back in insertion order above a
 * given id, in batches, with a missing user id replaced by the caller's default. Deleting by an id
 * removes everything up to it, and a hash may be added twice.
 */
package com.galravio.sdk.db

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GBStorageSqlLiteTest {
    private val storage = GBStorageSqlLite(RuntimeEnvironment.getApplication())

    private fun event(name: String, userID: String? = null) =
        DBEvent(uuid = name, eventName = name, sessionID = "s", userID = userID, params = "{}")

    @Test
    fun fetchesAboveIdInOrderUpToBatchSizeWithDefaultUser() {
        listOf(event("a"), event("b", "own"), event("c"), event("d")).forEach { storage.add(it) }

        // An id of -1 reads from the start, and a batch size of 2 cuts the four rows to a and b;
        // only a lacks a user, so it gets "default".
        val first = storage.fetchEvents(2, -1, "default")
        assertEquals(listOf("a", "b"), first.map { it.eventName })
        assertEquals(listOf("default", "own"), first.map { it.userID })

        // Passing the last fetched ID continues after it, the way a sender would page through the
        // queue.
        val rest = storage.fetchEvents(10, first.last().ID, "default")
        assertEquals(listOf("c", "d"), rest.map { it.eventName })
    }

    @Test
    fun deleteSentEventsRemovesUpToAndIncludingTheId() {
        listOf(event("a"), event("b"), event("c")).forEach { storage.add(it) }
        val ids = storage.fetchEvents(10, -1, "u").map { it.ID }

        // ids[1] is b's id, so both a and b go and only c remains.
        storage.deleteSentEvents(ids[1])

        assertEquals(listOf("c"), storage.fetchEvents(10, -1, "u").map { it.eventName })
    }

    @Test
    fun addedHashIsFoundAndAddingTwiceDoesNotThrow() {
        storage.addHash(DBProcessedHash("h1"))
        storage.addHash(DBProcessedHash("h1"))

        assertTrue(storage.isHashExist(DBProcessedHash("h1")))
        assertFalse(storage.isHashExist(DBProcessedHash("h2")))
    }
}
