/*
 * Checks the device vendor from build constants, ignoring case. Meizu also matches any build whose
 * display string mentions Flyme.
 */
package cn.jalrimex.comm.util

import android.os.Build

/**
 * 判断手机厂商系统
 */
object RomUtils {

    fun isXiaomi(): Boolean {
        return Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
    }

    fun isMeizu(): Boolean {
        return Build.MANUFACTURER.equals("Meizu", ignoreCase = true) || Build.DISPLAY.contains("Flyme", ignoreCase = true)
    }
}
