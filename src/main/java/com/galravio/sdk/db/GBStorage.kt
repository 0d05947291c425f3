/*
 * Joins event storage and processed-hash storage into one contract.
 */
package com.galravio.sdk.db

internal interface GBStorage: EventsStorage, HashesStorage
