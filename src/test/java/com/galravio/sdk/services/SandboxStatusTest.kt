/*
 * Covers both sources of a sandbox status. DefaultSandboxSettings keeps a status as its short code
 * in a string setting and falls back to its default when the string is missing or unrecognised.
 * DIBSandboxStatus.status derives the status from the app's installer package.
 */
package com.galravio.sdk.services

import org.robolectric.RuntimeEnvironment
import com.galravio.sdk.network.models.requests.DIBSandboxStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SandboxStatusTest {
    /**
     * The raw string sits in a plain field, so the test can read what was stored and plant a bad
     * value.
     */
    private class Stored(override var sandboxStatusString: String?) : SandboxStringSettings

    @Test
    fun storedCodeIsReadBackMissingOrUnknownGivesDefault() {
        val stored = Stored(null)
        val settings = DefaultSandboxSettings(DIBSandboxStatus.Production, stored)
        assertEquals(DIBSandboxStatus.Production, settings.sandboxStatus)

        settings.sandboxStatus = DIBSandboxStatus.Sandbox
        assertEquals("sdbx", stored.sandboxStatusString)
        assertEquals(DIBSandboxStatus.Sandbox, settings.sandboxStatus)

        stored.sandboxStatusString = "other"
        // An unrecognised code reads back as the default, Production here, not as Unknown.
        assertEquals(DIBSandboxStatus.Production, settings.sandboxStatus)
    }

    @Test
    fun statusFollowsTheInstaller() {
        val application = RuntimeEnvironment.getApplication()
        val packageManager = application.packageManager

        // Without a recorded installer the status is Sandbox; an installer other than the one
        // checked next gives Unknown.
        assertEquals(DIBSandboxStatus.Sandbox, DIBSandboxStatus.status(application))
        packageManager.setInstallerPackageName(application.packageName, "com.android.vending")
        assertEquals(DIBSandboxStatus.Production, DIBSandboxStatus.status(application))
        packageManager.setInstallerPackageName(application.packageName, "com.example.store")
        assertEquals(DIBSandboxStatus.Unknown, DIBSandboxStatus.status(application))
    }
}
