/*
 * Holds one processed hash value and the schema of a table keyed by that value.
 */
package com.galravio.sdk.db

data class DBProcessedHash(val hashValue: String) {

    companion object {

        const val TABLE_NAME = "gb_processed_hash"

        const val FLD_HASH_VALUE = "hash_value"

        internal val CREATE_TABLE = """CREATE TABLE $TABLE_NAME (
             $FLD_HASH_VALUE text primary key 
    )            """
    }
}
