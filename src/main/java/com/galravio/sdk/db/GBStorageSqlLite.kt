/*
 * Persists events and processed hashes in one SQLite database through SQLiteOpenHelper, which
 * creates both tables on first open. Events are queued with add and read in ascending id batches
 * by fetchEvents. They are then pruned by deleteSentEvents, so passing the largest fetched id
 * removes that batch and every older row. Each public method is synchronized on this instance.
 * Insert failures in add and addHash are logged and swallowed rather than thrown.
 */
package com.galravio.sdk.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galravio.sdk.Logger
import java.util.Date

internal class GBStorageSqlLite(context: Context) :
        SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION),
        GBStorage {

    private val log = Logger("GBStorageSqlLite")

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(DBEvent.CREATE_TABLE)
        db?.execSQL(DBProcessedHash.CREATE_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Version 1 databases already have the events table but lack the hash table, so only the
        // hash table is created here.
        if (oldVersion < DB_VERSION_25_09_21) {
            db?.execSQL(DBProcessedHash.CREATE_TABLE)
        }
    }

    @Synchronized
    override fun add(event: DBEvent) {

        val writableDB = writableDatabase

        val values = ContentValues()
        values.put(DBEvent.FLD_UUID, event.uuid)
        values.put(DBEvent.FLD_EVENT_NAME, event.eventName)
        values.put(DBEvent.FLD_SESSION_ID, event.sessionID)
        values.put(DBEvent.FLD_TIMESTAMP, event.timestamp.time)
        // Null fields are left out of the values, so their nullable columns store NULL.
        if (event.userID != null) values.put(DBEvent.FLD_USER_ID, event.userID)
        if (event.params != null) values.put(DBEvent.FLD_PARAMS, event.params)

        // A failed insert is only logged, so the event is dropped without the caller being told.
        try {
            writableDB.insertOrThrow(DBEvent.TABLE_NAME, null, values)
        } catch (ex: Exception) {
            log.msg("add(event:) = failed", ex)
        }
    }

    @Synchronized
    override fun deleteSentEvents(lastSentEventID: Int) {
        val writableDB = writableDatabase
        // Deletes every row with an id at or below the given one. For example, 42 removes all
        // stored ids from 1 to 42, whichever fetch returned them.
        writableDB.delete(DBEvent.TABLE_NAME, "${DBEvent.FLD_ID} <= $lastSentEventID", null)
    }

    @Synchronized
    override fun fetchEvents(batchSize: Int, aboveID: Int, defaultUserID: String): List<DBEvent> {

        // Selects ids above aboveID in ascending order, at most batchSize rows. For example, with
        // aboveID 10, batchSize 3 and ids 11, 12 and 15 present, it returns those three.
        val q =
                """SELECT * FROM ${DBEvent.TABLE_NAME} WHERE ${DBEvent.FLD_ID} > $aboveID ORDER BY ${DBEvent.FLD_ID} ASC LIMIT $batchSize;"""

        val items = selectEvents(q)

        // Events saved without a user get defaultUserID in the returned objects only, and their
        // stored rows keep NULL.
        items.map {
            if (it.userID == null) {
                it.userID = defaultUserID
            }
        }

        return items
    }

    @Synchronized
    override fun addHash(hash: DBProcessedHash) {

        val writableDB = writableDatabase

        val values = ContentValues()
        values.put(DBProcessedHash.FLD_HASH_VALUE, hash.hashValue)

        try {
            // The hash value is the primary key, so inserting a duplicate throws, and that failure
            // is only logged.
            writableDB.insertOrThrow(DBProcessedHash.TABLE_NAME, null, values)
        } catch (ex: Exception) {
            log.msg("add(event:) = failed", ex)
        }
    }

    @Synchronized
    override fun isHashExist(hash: DBProcessedHash): Boolean {
        val writableDB = writableDatabase

        var found = false

        var cursor: Cursor? = null

        try {
            cursor = writableDB
                    .rawQuery(
                        """SELECT * FROM ${DBProcessedHash.TABLE_NAME} WHERE ${DBProcessedHash.FLD_HASH_VALUE} = ?""",
                        arrayOf(hash.hashValue))
            // Any matching row means the hash was found, and a query error reports it as not
            // found.
            if (cursor == null || cursor.count == 0) found = false else found = true

        } catch (ex: Exception) {
            log.msg("isHashExist = failed", ex)
            return false
        }

        // The cursor is closed after the result is decided, so a close failure still returns the
        // found value.
        try {
            cursor!!.close()
        } catch (ex: Exception) {
            log.msg("isHashExist = failed", ex)
            return found
        }

        return found
    }

    companion object {
        /*

        History of DB_VERSION changes:

        1 - initial
        2 - added gb_processed_hash table.

         */

        private const val DB_VERSION_initial = 1
        /**
         * Databases older than this version receive the hash table in onUpgrade.
         */
        private const val DB_VERSION_25_09_21 = 2

        private const val DB_VERSION = DB_VERSION_25_09_21
        private const val DB_NAME = "ditb_storage.db"
    }

    /* region private */

    private fun selectEvents(query: String): MutableList<DBEvent> {
        // Rows that fail to convert are skipped, so the list may hold fewer items than the query
        // matched.
        val items = mutableListOf<DBEvent>()
        val db = writableDatabase
        val cursor = db.rawQuery(query, null)

        if (cursor != null && cursor.moveToFirst()) {
            do {
                val item = eventFrom(cursor)
                if (item != null) items.add(item)
            } while (cursor.moveToNext())
        }

        cursor.close()

        return items
    }

    /**
     * Any exception while reading the row is logged and yields null, so selectEvents skips that
     * row.
     */
    private fun eventFrom(cursor: Cursor): DBEvent? {

        try {
            val ID = cursor.getInt(cursor.getColumnIndex(DBEvent.FLD_ID))

            val uuid = cursor.getString(cursor.getColumnIndex(DBEvent.FLD_UUID))
            val eventName = cursor.getString(cursor.getColumnIndex(DBEvent.FLD_EVENT_NAME))
            val sessionID = cursor.getString(cursor.getColumnIndex(DBEvent.FLD_SESSION_ID))
            val timestamp = cursor.getLong(cursor.getColumnIndex(DBEvent.FLD_TIMESTAMP))

            val userIDIndex = cursor.getColumnIndex(DBEvent.FLD_USER_ID)
            val userID = if (cursor.isNull(userIDIndex)) null else cursor.getString(userIDIndex)

            val paramsIndex = cursor.getColumnIndex(DBEvent.FLD_PARAMS)
            val params = if (cursor.isNull(paramsIndex)) null else cursor.getString(paramsIndex)

            return DBEvent(
                    ID,
                    uuid,
                    eventName,
                    sessionID,
                    userID,
                    Date(timestamp),
                    params)

        } catch (ex: Exception) {
            log.msg("eventFrom(cursor: ..)", ex)
            return null
        }
    }

    /* endregion */
}
