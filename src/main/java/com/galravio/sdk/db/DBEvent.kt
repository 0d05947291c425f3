/*
 * Describes one stored analytics event row and the SQLite table that holds it, with factories for
 * app lifecycle events. Each factory assigns a fresh random UUID and the current time. It leaves
 * ID at -1 until the row is read back from storage, and tags the event with the given session and
 * an optional user.
 */
package com.galravio.sdk.db

import java.util.Date
import java.util.UUID

data class DBEvent(
        var ID: Int = -1,
        var uuid: String,
        var eventName: String,
        var sessionID: String,
        var userID: String? = null,
        var timestamp: Date = Date(),
        var params: String? = null)
{

    companion object {

        const val TABLE_NAME = "gb_custom_event"

        const val FLD_ID = "id"
        const val FLD_UUID = "uuid"
        const val FLD_EVENT_NAME = "event_name"
        const val FLD_SESSION_ID = "session_id"
        const val FLD_USER_ID = "user_id"
        const val FLD_PARAMS = "params"
        const val FLD_TIMESTAMP = "timestamp"

        /**
         * Timestamps are stored as epoch milliseconds, and user_id and params are the only
         * nullable columns. The id column autoincrements, so later inserts get larger ids.
         */
        internal val CREATE_TABLE = """CREATE TABLE $TABLE_NAME (
             $FLD_ID integer primary key autoincrement, 
             $FLD_UUID text NOT NULL, 
             $FLD_EVENT_NAME text NOT NULL, 
             $FLD_SESSION_ID text NOT NULL, 
             $FLD_TIMESTAMP long NOT NULL, 
             $FLD_USER_ID text, 
             $FLD_PARAMS text 
    )            """

        /**
         * This reuses the foreground event name, and only the isLaunch flag in params tells it
         * apart from enterForeground.
         */
        fun sdkLaunched(sessionID: String, userID: String?): DBEvent {
            val uuid = UUID.randomUUID().toString()
            return DBEvent(
                uuid = uuid,
                eventName = "foreground",
                sessionID = sessionID,
                userID = userID,
                params = "{\"isLaunch\": true}"
            )
        }

        fun enterForeground(sessionID: String, userID: String?): DBEvent {
            val uuid = UUID.randomUUID().toString()
            return DBEvent(uuid = uuid, eventName = "foreground", sessionID = sessionID, userID = userID)
        }

        fun enterBackground(sessionID: String, userID: String?): DBEvent {
            val uuid = UUID.randomUUID().toString()
            return DBEvent(uuid = uuid, eventName = "background", sessionID = sessionID, userID = userID)
        }

        fun sessionStarted(sessionID: String, userID: String?): DBEvent {
            val uuid = UUID.randomUUID().toString()
            return DBEvent(uuid = uuid, eventName = "sessionStarted", sessionID = sessionID, userID = userID)
        }
    }
}
