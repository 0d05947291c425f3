/*
 * Declares nullable raw string storage for the sandbox status.
 */
package com.galravio.sdk.services

interface SandboxStringSettings {

    var sandboxStatusString: String?
}
