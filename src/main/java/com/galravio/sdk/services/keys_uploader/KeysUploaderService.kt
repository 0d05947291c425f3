package com.galravio.sdk.services.keys_uploader

import com.galravio.sdk.Logger
import com.galravio.sdk.db.DBProcessedHash
import com.galravio.sdk.db.HashesStorage
import com.galravio.sdk.services.CommunicationService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Uploads queued key/hash pairs one at a time.
 */
internal class KeysUploaderService(
    val communicationService: CommunicationService,
    val hashesStorage: HashesStorage
) {
    private val log = Logger("KeysUploaderService")
    private val inMemoryHashes = mutableSetOf<String>()
    private val cache = CycleBuffer(5)
    private val lock = Any()
    private val completableJob = Job()
    private val coroutineScope = CoroutineScope(Dispatchers.IO + completableJob)
    @Volatile
    private var itemInProcess: Pair<String, String>? = null

    fun isNeedToProcess(hashValue: String): Boolean {
        return synchronized(lock) { inMemoryHashes.contains(hashValue) || hashesStorage.isHashExist(DBProcessedHash(hashValue)) }
    }

    fun add(keyValue: String, hashValue: String) {
        synchronized(lock) {
            // A hash already held in memory is not queued again.
            if (inMemoryHashes.contains(hashValue)) return
            inMemoryHashes.add(hashValue)
        }
        
        val removedItem = cache.push(keyValue to hashValue)

        if (removedItem != null) {
            synchronized(lock) {
                // An evicted pair is never sent, so its hash is forgotten and can be added again.
                inMemoryHashes.remove(removedItem.second)
            }
        }
        launchSendIteration()
    }

    private fun launchSendIteration() {
        coroutineScope.launch {
            nextSendIteration()
        }
    }

    private suspend fun nextSendIteration() {
        synchronized(lock) {
            // Only one upload runs at a time; a finished upload relaunches the loop to drain the
            // rest.
            if (itemInProcess != null) return
            itemInProcess = cache.pop() ?: return
        }
        val hashValue = itemInProcess!!.second
        val status = communicationService.upload(
            keyValue = itemInProcess!!.first,
            hashValue = hashValue,
        )

        // A null status leaves the hash in memory, false forgets it so it can be added again, and
        // true stores it.
        if (status != null) {
            if (status) {
                hashesStorage.addHash(DBProcessedHash(hashValue))
            } else {
                synchronized(lock) {
                    inMemoryHashes.remove(hashValue)
                }
            }
        }

        itemInProcess = null
        launchSendIteration()
    }
}
