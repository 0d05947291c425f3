/*
 * Checks CycleBuffer as a bounded FIFO of key and hash pairs. pop gives the oldest pair, or null
 * when empty, and pushing into a full buffer evicts and returns the oldest.
 */
package com.galravio.sdk.services.keys_uploader

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CycleBufferTest {
    @Test
    fun popIsFirstInFirstOut() {
        val buffer = CycleBuffer(3)
        buffer.push("k1" to "h1")
        buffer.push("k2" to "h2")

        assertEquals("k1" to "h1", buffer.pop())
        assertEquals("k2" to "h2", buffer.pop())
        assertNull(buffer.pop())
    }

    @Test
    fun pushIntoFullBufferReturnsOldest() {
        val buffer = CycleBuffer(2)
        assertNull(buffer.push("k1" to "h1"))
        assertNull(buffer.push("k2" to "h2"))

        // With capacity 2, pushing k3 returns k1 and leaves k2 then k3.
        assertEquals("k1" to "h1", buffer.push("k3" to "h3"))
        assertEquals("k2" to "h2", buffer.pop())
        assertEquals("k3" to "h3", buffer.pop())
    }
}
