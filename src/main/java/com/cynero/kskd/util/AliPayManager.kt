package com.cynero.kskd.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.cynero.kskd.R
import java.net.URLEncoder

object AliPayManager {
    private const val installAppUrl = "https://d.alipay.com"

    const val returnURL = "returnURL=xcyp://orderId/"

    fun openApp(context: Context, openUrl: String, repayId: String, isFinishActivity: Boolean) {
        val intent = Intent()
        if (!isInstallApk(context)) {
            AlertDialog.Builder(context)
                .setMessage(R.string.install_ali_apk_prompt)
                .setPositiveButton(R.string.install_sure) { _, _ ->
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(installAppUrl)
                    context.startActivity(intent)
                }
                .setNegativeButton(R.string.install_cancel, null).show()
        } else {
            intent.action = Intent.ACTION_VIEW
            val list = openUrl.split("url=")
            if (list.size >= 2) {
                var url = list[1] + "&${returnURL}" + repayId
                // Encoding keeps the nested link's ? and & inside the single url value, so they
                // are not read as parameters of the outer link.
                url = URLEncoder.encode(url, "UTF-8")
                intent.data = Uri.parse(list[0] + "url=" + url)
            }
            context.startActivity(intent)

            if (context is Activity) {
                if (isFinishActivity) {
                    context.finish()
                }
            }
        }
    }

    /**
     * 判断是否已安装支付宝
     */
    private fun isInstallApk(context: Context): Boolean {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse("alipays://")
        val packageManager = context.packageManager
        val list = packageManager.queryIntentActivities(
            intent, PackageManager.GET_RESOLVED_FILTER
        )
        return list.size > 0
    }
}
