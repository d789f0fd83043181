/*
 * Checks whether the system download provider package is disabled and, if so, sends the user to
 * its settings page so downloads can work again. checkDownloadState combines the two steps: it
 * calls canDownloadState and, on false, calls showDownloadSetting.
 */
package com.cynero.kskd.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

/**
 * 系统下载管理器是否可用，不可用时打开它的设置页
 */
object DownloadStateManager {

    private const val DOWNLOAD_MANAGER_PACKAGE = "com.android.providers.downloads"

    /**
     * False only when the download manager app is disabled; a system without it is not blocked.
     */
    fun canDownloadState(context: Context): Boolean {
        return try {
            // Any state other than the three disabled ones, including the default and enabled
            // states, counts as usable.
            when (context.packageManager.getApplicationEnabledSetting(DOWNLOAD_MANAGER_PACKAGE)) {
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED -> false
                else -> true
            }
        } catch (e: IllegalArgumentException) {
            // getApplicationEnabledSetting throws IllegalArgumentException when the package does
            // not exist, and that case is treated as usable.
            true
        }
    }

    /**
     * Opens the download manager's app details, where the user can enable it.
     */
    fun showDownloadSetting(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$DOWNLOAD_MANAGER_PACKAGE"))
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When no activity handles the details page, the general application list opens
            // instead. If that is missing too, the exception reaches the caller.
            context.startActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * Whether downloads can start; when they cannot, the settings page is opened as well.
     */
    fun checkDownloadState(activity: Activity): Boolean {
        if (canDownloadState(activity)) {
            return true
        }
        showDownloadSetting(activity)
        return false
    }
}
