/*
 * Tags Android log output per component: sdkMsg always logs at error level, and msg logs at
 * warning level only while isLoggingEnabled is set.
 */
package com.galravio.sdk

import android.util.Log

internal class Logger(minorTag: String) {

    companion object {

        const val TAG = "galravio"

        /**
         * This flag is on the companion, so one switch governs every Logger instance.
         */
        var isLoggingEnabled = true
    }

    /**
     * For example, minorTag "GBStorageSqlLite" gives tag "galravio[GBStorageSqlLite]".
     */
    private val tag = "$TAG[$minorTag]"

    fun sdkMsg(msg: String) {

        Log.e(tag, msg)
    }

    fun sdkMsg(msg: String, ex: Exception) {
        Log.e(tag, msg, ex)
    }

    fun msg(msg: String) {

        if (isLoggingEnabled) {
            Log.w(tag, msg)
        }
    }

    fun msg(msg: String, ex: Exception) {

        if (isLoggingEnabled) {
            Log.w(tag, msg, ex)
        }

    }

}
