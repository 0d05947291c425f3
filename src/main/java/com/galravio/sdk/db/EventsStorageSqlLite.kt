/*
 * Stores events in one SQLite table and returns them in batches ordered by ID. add inserts one row
 * per event. fetchEvents reads rows whose IDs are above a given value. deleteSentEvents removes
 * rows up to a given ID, so callers fetch a batch, send it, then delete up to the highest ID sent.
 * The public methods are synchronized, so only one of them runs on this helper at a time.
 */
package com.galravio.sdk.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galravio.sdk.Logger
import java.util.Date

internal class EventsStorageSqlLite(context: Context):
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION),
    EventsStorage {

    override fun onCreate(db: SQLiteDatabase?) {
        // The autoincrement ID orders rows by insertion, which fetch and delete depend on; user_id
        // and params are the only nullable columns.
        db?.execSQL("""
            CREATE TABLE $TABLE_NAME (
                $FLD_ID integer primary key autoincrement, 
                $FLD_UUID text NOT NULL, 
                $FLD_EVENT_NAME text NOT NULL, 
                $FLD_SESSION_ID text NOT NULL, 
                $FLD_TIMESTAMP long NOT NULL, 
                $FLD_USER_ID text, 
                $FLD_PARAMS text 
            )            
        """.trimIndent())
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        log.msg("onUpgrade not implemented!")
    }

    @Synchronized
    override fun add(event: DBEvent) {
        val db = writableDatabase
        val cv = ContentValues().apply {
            put(FLD_UUID, event.uuid)
            put(FLD_EVENT_NAME, event.eventName)
            put(FLD_SESSION_ID, event.sessionID)
            // The timestamp is stored as epoch milliseconds and turned back into a Date in
            // eventFrom.
            put(FLD_TIMESTAMP, event.timestamp.time)
            // A null user ID or params leaves the column unset, so it reads back as SQL NULL.
            event.userID?.let { put(FLD_USER_ID, it) }
            event.params?.let { put(FLD_PARAMS, it) }
        }

        try {
            // insertOrThrow raises on failure; the exception is logged here and not passed on, so
            // the caller never learns the event was not stored.
            db.insertOrThrow(TABLE_NAME, null, cv)
        } catch (e: Exception) {
            log.msg("add(event:) = failed", e)
        }
    }

    @Synchronized
    override fun deleteSentEvents(
        lastSentEventID: Int
    ) {
        // Removes every row with an ID up to and including lastSentEventID; for example, 10
        // removes rows 1 through 10.
        writableDatabase.delete(TABLE_NAME, "$FLD_ID <= $lastSentEventID", null)
    }

    @Synchronized
    override fun fetchEvents(
        batchSize: Int,
        aboveID: Int,
        defaultUserID: String
    ): List<DBEvent> {
        // With aboveID 20 and batchSize 50, this returns rows from 21 upward, at most 50, oldest
        // first. Null user IDs are replaced by defaultUserID only in the returned objects.
        return selectEvents("SELECT * FROM $TABLE_NAME WHERE $FLD_ID > $aboveID ORDER BY $FLD_ID ASC LIMIT $batchSize;")
            .map { it.apply { if (userID == null) userID = defaultUserID } }
    }

    private fun selectEvents(query: String): List<DBEvent> {
        val events = mutableListOf<DBEvent>()
        val cursor = writableDatabase.rawQuery(query, null)
        if (cursor != null && cursor.moveToFirst()) {
            do {
                eventFrom(cursor)?.let { events.add(it) }
            } while (cursor.moveToNext())
        }
        cursor.close()
        return events
    }

    private fun eventFrom(cursor: Cursor): DBEvent? {
        try {
            return DBEvent(
                cursor.getInt(cursor.getColumnIndex(FLD_ID)),
                cursor.getString(cursor.getColumnIndex(FLD_UUID)),
                cursor.getString(cursor.getColumnIndex(FLD_EVENT_NAME)),
                cursor.getString(cursor.getColumnIndex(FLD_SESSION_ID)),
                cursor.getColumnIndex(FLD_USER_ID).let { if (cursor.isNull(it)) null else cursor.getString(it) },
                Date(cursor.getLong(cursor.getColumnIndex(FLD_TIMESTAMP))),
                cursor.getColumnIndex(FLD_PARAMS).let { if (cursor.isNull(it)) null else cursor.getString(it) }
            )
        } catch (e: Exception) {
            // Returning null makes selectEvents skip this row.
            log.msg("eventFrom(cursor: ..)", e)
            return null
        }
    }

    private val log = Logger("EventsStorageSqlLite")

    companion object {
        private const val DB_NAME = "ditb_storage.db"
        private const val DB_VERSION = 1

        private const val TABLE_NAME = "gb_custom_event"
        private const val FLD_ID = "id"
        private const val FLD_UUID = "uuid"
        private const val FLD_EVENT_NAME = "event_name"
        private const val FLD_SESSION_ID = "session_id"
        private const val FLD_TIMESTAMP = "timestamp"
        private const val FLD_USER_ID = "user_id"
        private const val FLD_PARAMS = "params"
    }
}
