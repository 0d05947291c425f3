package com.galravio.sdk.db

internal interface HashesStorage {

    fun addHash(hash: DBProcessedHash)

    fun isHashExist(hash: DBProcessedHash): Boolean
}
