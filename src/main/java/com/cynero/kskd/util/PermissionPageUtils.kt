/*
 * Opens the page where the user can grant this app's permissions. It picks a ROM-specific editor
 * intent when RomUtils reports a matching ROM, and the standard app details page otherwise.
 * Instances hold no state, and newInstance only constructs one.
 */
package com.cynero.kskd.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import cn.jalrimex.comm.util.RomUtils

/**
 * 跳转到系统的应用权限设置页
 */
class PermissionPageUtils {

    companion object {
        fun newInstance() = PermissionPageUtils()
    }

    /**
     * MIUI and Flyme have their own permission editors; elsewhere, or when that page is missing,
     * the app's details page is opened.
     */
    fun jumpPermissionPage(activity: Activity) {
        val intent = when {
            RomUtils.isXiaomi() -> Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", activity.packageName)
            RomUtils.isMeizu() -> Intent("com.meizu.safe.security.SHOW_APPSEC").putExtra("packageName", activity.packageName)
            else -> null
        }
        // A ROM-specific intent that no activity handles throws ActivityNotFoundException. The
        // exception is swallowed so that control reaches the details-page fallback below.
        try {
            if (intent != null) {
                activity.startActivity(intent)
                return
            }
        } catch (e: ActivityNotFoundException) {
        }
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
    }
}
