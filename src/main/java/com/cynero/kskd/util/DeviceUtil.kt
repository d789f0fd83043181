/*
 * Reads identifiers and state of the device and of this app for callers that may pass a null
 * Context, returning empty strings, zero, null or false instead of throwing. The methods are
 * stateless and independent. getResolution builds on the two size getters, and getUserAgent builds
 * on getVersionName. Lookups the system may refuse are wrapped in try blocks, so a missing
 * permission or package falls back to the default value.
 */
package com.cynero.kskd.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

import java.net.NetworkInterface

/**
 * 设备信息：设备号、MAC、渠道、品牌型号、分辨率、版本、IP、网络状态
 *
 * Values the system refuses or does not have come back as "" (or null for the IP address).
 */
@SuppressLint("HardwareIds", "MissingPermission")
@Suppress("DEPRECATION")
object DeviceUtil {

    /**
     * A SecurityException from deviceId, thrown when the phone-state permission is not granted,
     * becomes an empty string, as do a null context and a missing telephony service.
     */
    fun getIMEI(context: Context?): String {
        return try {
            (context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.deviceId ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }

    fun getAndroidId(context: Context?): String {
        val resolver = context?.contentResolver ?: return ""
        return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    fun getMobileMAC(context: Context?): String {
        // The wlan0 interface is tried first, matched without regard to case. Its hardware address
        // bytes are formatted as upper-case hex pairs joined by colons, so the bytes 0x0A and 0xFF
        // give "0A:FF".
        try {
            val wlan = NetworkInterface.getNetworkInterfaces()?.toList()?.firstOrNull { it.name.equals("wlan0", true) }
            val address = wlan?.hardwareAddress
            if (address != null && address.isNotEmpty()) {
                return address.joinToString(":") { String.format("%02X", it) }
            }
        } catch (e: Exception) {
        }
        // An exception from the interface scan, or an absent or empty address, falls through to
        // the WifiManager connection info. A null context or null address there gives an empty
        // string.
        val wifi = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        return wifi?.connectionInfo?.macAddress ?: ""
    }

    /**
     * The channel code from the manifest's meta-data "CHANNEL", "0" when there is none.
     */
    fun getChannel(context: Context?): String {
        return try {
            // A null context makes info null, so the result is "0". Any meta-data value, even a
            // number, is turned into a string with toString().
            val info = context?.packageManager?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info?.metaData?.get("CHANNEL")?.toString() ?: "0"
        } catch (e: PackageManager.NameNotFoundException) {
            "0"
        }
    }

    fun getPhoneBrand(): String = Build.BRAND ?: ""

    fun getPhoneModel(): String = Build.MODEL ?: ""

    fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""

    /**
     * "width*height" in pixels.
     */
    fun getResolution(context: Context?): String {
        // A null context gives "0*0", since both size getters fall back to 0.
        return "${getResolutionWidth(context)}*${getResolutionHeight(context)}"
    }

    fun getResolutionWidth(context: Context?): Int {
        return context?.resources?.displayMetrics?.widthPixels ?: 0
    }

    fun getResolutionHeight(context: Context?): Int {
        return context?.resources?.displayMetrics?.heightPixels ?: 0
    }

    fun getVersionName(context: Context?): String {
        return try {
            // Reads the versionName of this app's own package; a null context or null versionName
            // gives an empty string.
            context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * The first IPv4 address that is not the loopback, or null.
     */
    fun getIPAddress(context: Context?): String? {
        return try {
            // Addresses of all interfaces are flattened in interface order. The 4-byte check keeps
            // IPv4 only, so an IPv6 address is skipped even when it comes first.
            NetworkInterface.getNetworkInterfaces()?.toList()
                ?.flatMap { it.inetAddresses.toList() }
                ?.firstOrNull { !it.isLoopbackAddress && it.address.size == 4 }
                ?.hostAddress
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The system's HTTP agent followed by this app's version, as the User-Agent header.
     */
    fun getUserAgent(context: Context?): String {
        // Without an http.agent system property the prefix is "Android", and without a readable
        // version the string ends in "kskd/".
        return "${System.getProperty("http.agent") ?: "Android"} kskd/${getVersionName(context)}"
    }

    fun isNetConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Comparing with true turns a null manager or no active network into false.
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun isWifiConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = manager?.activeNetworkInfo
        // Only an active network that is connected and of type TYPE_WIFI counts, so mobile data
        // gives false.
        return info?.isConnected == true && info.type == ConnectivityManager.TYPE_WIFI
    }
}
