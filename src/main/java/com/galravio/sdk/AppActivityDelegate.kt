/*
 * Declares the callbacks for the host app going to the background and becoming active again.
 */
package com.galravio.sdk

interface AppActivityDelegate {

    fun appEnterBackground()

    fun appBecomeActive()

}
