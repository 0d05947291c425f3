/*
 * Classifies how the app was installed from the installer package the package manager reports: a
 * listed store gives Production, no installer gives Sandbox, and any other installer or a thrown
 * exception gives Unknown. serializedName repeats each Gson annotation string so that parse can
 * map a wire value back to its constant.
 */
package com.galravio.sdk.network.models.requests

import android.app.Application

import com.galravio.sdk.Logger
import com.google.gson.annotations.SerializedName

enum class DIBSandboxStatus(val serializedName: String) {
	@SerializedName("ukwn")
	Unknown("ukwn"),
	@SerializedName("sdbx")
	Sandbox("sdbx"),
	@SerializedName("prod")
	Production("prod"),
	;

	companion object {
		private val log = Logger("DIBSandboxStatus")

		fun status(application: Application): DIBSandboxStatus {
			return try {
				val apps = listOf(
					"com.android.vending",              //Google Play Store
					"com.google.android.feedback",      //Google Play Store
					"com.amazon.venezia",               //Amazon App Store
					"com.huawei.appmarket"              //Huawei App Store
				)
				val installerPackageName = application.packageManager.getInstallerPackageName(
					application.packageName
				)
				if (null != installerPackageName && apps.contains(installerPackageName)) {
					Production
				} else if (null == installerPackageName) {
					Sandbox
				} else {
					Unknown
				}
			} catch (e: Exception) {
				log.msg("detectSandboxStatus", e)
				Unknown
			}
		}

		/**
		 * A string that matches no constant, such as "SDBX" with different case, yields null
		 * rather than Unknown.
		 */
		fun parse(statusString: String): DIBSandboxStatus? {
			for (status in values()) {
				if (status.serializedName == statusString) {
					return status
				}
			}
			return null
		}
	}
}
