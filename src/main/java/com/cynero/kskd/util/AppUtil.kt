/*
 * Lists installed apps that show a launcher icon, with package name, label, version name and
 * first-install date. queryAppInfo keeps only installed applications whose package owns at least
 * one launcher activity. getAvailableAppName then reads each one's details from the PackageManager
 * and drops any package whose lookup throws.
 */
package com.cynero.kskd.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import java.text.SimpleDateFormat
import java.util.HashSet

object AppUtil {

    data class AppInfo(
        val pkgName: String? = null,
        val appName: String? = null,
        val appVersion: String? = null,
        val appFirstInstall: String? = null
    )

    @SuppressLint("SimpleDateFormat")
    fun getAvailableAppName(context: Context): List<AppInfo> {
        val list: MutableList<AppInfo> = ArrayList()
        val applicationInfoList = queryAppInfo(context)
        for (applicationInfo in applicationInfoList) {
            // Any exception, for example for a package removed between the two queries, drops just
            // that app while the loop goes on to the next.
            try {
                val pkgName = applicationInfo.packageName
                val appName = applicationInfo.loadLabel(context.packageManager).toString()
                val packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
                val appVersion = packageInfo.versionName
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val date = packageInfo.firstInstallTime
                // firstInstallTime is epoch milliseconds and is formatted in the device's default
                // time zone, so the shown day depends on that zone.
                val appFirstInstall = sdf.format(date)
                list.add(AppInfo(pkgName, appName, appVersion, appFirstInstall))
            } catch (e: Exception) {

            }

        }
        return list
    }

    private fun queryAppInfo(context: Context): List<ApplicationInfo> {
        val mList: MutableList<ApplicationInfo> = ArrayList()
        val pm = context.packageManager
        // 查询所有已经安装的应用程序
        val applicationsList: List<ApplicationInfo> = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)

        val launchIntent = Intent(Intent.ACTION_MAIN, null)
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)

        // 查询所有带启动入口的应用程序
        val availableActivities = pm.queryIntentActivities(launchIntent, 0)
        // The set makes the membership check in the filter loop below a constant-time lookup for
        // each installed application.
        val availablePackages = HashSet<String>()
        for (ai in availableActivities) {
            availablePackages.add(ai.activityInfo.packageName)
        }

        for (info in applicationsList) {
            if (availablePackages.contains(info.packageName)) {
                mList.add(info)
            }
        }
        return mList
    }
}
