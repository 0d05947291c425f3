/*
 * Builds the SDK's app delegate. It reads a default sandbox status from the application and wraps
 * the shared settings service in sandbox settings before constructing the delegate.
 */
package com.galravio.sdk

import android.app.Application

import com.galravio.sdk.network.models.requests.DIBSandboxStatus
import com.galravio.sdk.outbus.GameBoostOutBus
import com.galravio.sdk.services.DefaultSandboxSettings
import com.galravio.sdk.services.SettingsService

object GameBoostAppDelegateFactory {

    internal fun create(
        application: Application,
        sdkKey: String,
        settingsService: SettingsService,
        outBus: GameBoostOutBus
    ):GameBoostAppDelegate {
        // The same SettingsService instance goes both into these sandbox settings and into the
        // delegate, so both read and write one store.
        val settings = DefaultSandboxSettings(
            defaultSandboxStatus = DIBSandboxStatus.status(application),
            sandboxStringSettings = settingsService)
        return GameBoostAppDelegate(
            application = application,
            sdkKey = sdkKey,
            settingsService = settingsService,
            sandboxSettings = settings,
            outBus = outBus)
    }

}
