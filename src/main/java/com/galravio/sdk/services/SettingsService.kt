/*
 * Persists the user, session, pause time, last sent event ID and sandbox status in
 * SharedPreferences, with one key per FieldNameEnum constant. Nullable numbers are stored with
 * their type's MIN_VALUE standing for absent, and reads map that value back to null.
 */
package com.galravio.sdk.services

import android.content.SharedPreferences
import java.util.Date

class SettingsService(private val sharedPreferences: SharedPreferences): SandboxStringSettings {

    val maxBatchSize = 10
    /**
     * 30 minutes in milliseconds: 1,800,000.
     */
    val maxSessionTimeout = 30 * 60 * 1000

    var userID: String?
        get() = string(FieldNameEnum.UserID)
        set(value) { saveString(FieldNameEnum.UserID, value) }

    var sessionID: String?
        get() = string(FieldNameEnum.SessionID)
        set(value) { saveString(FieldNameEnum.SessionID, value) }

    var sessionPauseTime: Date?
        get() = long_(FieldNameEnum.SessionPauseTime)?.let{ Date(it) }
        set(value) { saveLong(FieldNameEnum.SessionPauseTime, value?.time) }

    /**
     * Reads -1 when nothing is stored.
     */
    var lastSentEventId: Int
        get() { return int_(FieldNameEnum.LastSentEventId) ?: -1 }
        set(value) { saveInt(FieldNameEnum.LastSentEventId, value)}

    override var sandboxStatusString: String?
        get() = string(FieldNameEnum.SandboxStatus)
        set(value) { saveString(FieldNameEnum.SandboxStatus, value) }

    /**
     * A null value removes the key. apply updates the in-memory preferences at once and writes to
     * disk in the background.
     */
    private fun saveString(key: PreferencesKey, value: String?) =
        sharedPreferences.edit().putString(key.key, value).apply()

    private fun string(key: PreferencesKey): String? =
            sharedPreferences.getString(key.key, null)

    /**
     * A null value is written as Int.MIN_VALUE, which int_ reads back as null.
     */
    private fun saveInt(key: PreferencesKey, value: Int?) =
        sharedPreferences.edit().putInt(key.key, value ?: Int.MIN_VALUE).apply()

    private fun int_(key: PreferencesKey): Int? {
        val value = sharedPreferences.getInt(key.key, Int.MIN_VALUE)
        if (value != Int.MIN_VALUE) {
            return value
        }
        else {
            return null
        }
    }

    /**
     * Uses the same sentinel scheme as saveInt. For example, a null pause time is stored as
     * Long.MIN_VALUE, and sessionPauseTime then reads null.
     */
    private fun saveLong(key: PreferencesKey, value: Long?) =
        sharedPreferences.edit().putLong(key.key, value ?: Long.MIN_VALUE).apply()

    private fun long_(key: PreferencesKey): Long? {
        val value = sharedPreferences.getLong(key.key, Long.MIN_VALUE)
        if (value != Long.MIN_VALUE) {
            return value
        }
        else {
            return null
        }
    }

    private interface PreferencesKey {
        val key: String
    }

    private enum class FieldNameEnum: PreferencesKey {
        UserID, SessionID, SessionPauseTime, LastSentEventId, SandboxStatus;

        /**
         * Keys are the constant names, so renaming a constant loses its previously stored value.
         */
        override val key: String = name
    }
}
