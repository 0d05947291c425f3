/*
 * Collects the app's package, version and label together with device and OS build values into one
 * Gson-serializable record. deviceInfo builds it from an Application by reading its application
 * info and package manager, and any lookup that throws leaves its field null instead of failing
 * the whole call.
 */
package com.galravio.sdk.network.models.requests

import android.app.Application
import android.os.Build

import com.galravio.sdk.Logger
import com.google.gson.annotations.SerializedName

data class DeviceInfoData(
	/** package name */
	@field:SerializedName("bundleID") val bundleID: String?,
	/** "Android" string */
	@field:SerializedName("platform") val platform: String,
	/** versionName */
	@field:SerializedName("appVersion") val appVersion: String?,
	/** versionCode */
	@field:SerializedName("buildVersion") val buildVersion: String?,
	/** application label */
	@field:SerializedName("idForVendor") val vendorID: String?,
	/** Build#VERSION#SDK_INT */
	@field:SerializedName("systemVersion") val systemVersion: String,
	/** Build#MODEL */
	@field:SerializedName("deviceModel") val deviceModel: String,

	//=== Ext fields
	/** Build#BRAND */
	@field:SerializedName("brand") val brand: String,
	/** Build#MANUFACTURER */
	@field:SerializedName("manufacture") val manufacture: String,
	/** Build#VERSION#RELEASE */
	@field:SerializedName("systemName") val systemName: String?,
	) {

	companion object {
		private val log = Logger("DeviceInfoData")

		fun deviceInfo(application: Application): DeviceInfoData {
			var versionName: String? = null
			var versionCode: String? = null
			val stringId = application.applicationInfo?.labelRes
			// A label resource id of 0 means there is no string resource, so the literal
			// nonLocalizedLabel is used instead; the result is sent as vendorID under idForVendor.
			val appName = when {
				stringId == null -> null
				stringId == 0 -> application.applicationInfo.nonLocalizedLabel.toString()
				else -> application.getString(stringId)
			}

			if (null == application.packageManager) {
				// no package manager: version fields stay null
			} else {
				try {
					val pInfo = application.packageManager.getPackageInfo(application.packageName, 0)
					versionName = pInfo.versionName
					// This try is nested so that a failure reading the version code still keeps
					// the versionName already read.
					try {
						// API 28 and later expose the full 64-bit longVersionCode, while older
						// levels only have the int versionCode.
						versionCode = if (Build.VERSION.SDK_INT >= 28) {
							pInfo.longVersionCode.toString()
						} else {
							pInfo.versionCode.toString()
						}
					} catch (e: Exception) {
						log.msg("populateDeviceInfo", e)
					}
				} catch (e: Exception) {
					log.msg("populateDeviceInfo", e)
				}
			}

			// systemVersion holds the API level as a number string such as "33", while systemName
			// holds the release string from Build.VERSION.RELEASE.
			return DeviceInfoData(
				bundleID = application.packageName,
				platform = "Android",
				appVersion = versionName,
				buildVersion = versionCode,
				vendorID = appName,
				systemVersion = Build.VERSION.SDK_INT.toString(),
				deviceModel = Build.MODEL,

				brand = Build.BRAND,
				manufacture = Build.MANUFACTURER,
				systemName = Build.VERSION.RELEASE
			)
		}
	}
}
