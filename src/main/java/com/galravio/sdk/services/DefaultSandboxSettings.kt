/*
 * Adapts string-stored settings to an enum sandbox status with a fixed default.
 */
package com.galravio.sdk.services

import com.galravio.sdk.network.models.requests.DIBSandboxStatus

class DefaultSandboxSettings(val defaultSandboxStatus: DIBSandboxStatus, val sandboxStringSettings: SandboxStringSettings): SandboxSettings {

    /**
     * Unset storage or a null parse result yields defaultSandboxStatus. Writes store
     * serializedName, which later reads feed back into parse.
     */
    override var sandboxStatus: DIBSandboxStatus
        get() = sandboxStringSettings.sandboxStatusString?.let{ DIBSandboxStatus.parse(it) } ?: defaultSandboxStatus
        set(value) { sandboxStringSettings.sandboxStatusString = value.serializedName }
}
