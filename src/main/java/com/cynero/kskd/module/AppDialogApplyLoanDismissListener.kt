/*
 * Runs when the dialog is dismissed and calls clear on the WebViewUtil it was given, so the web
 * helper's cleanup follows dismissal.
 */
package com.cynero.kskd.module

import android.content.DialogInterface

import cn.jalrimex.comm.webview.WebViewUtil

internal class AppDialogApplyLoanDismissListener(private val webViewUtil: WebViewUtil) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
        webViewUtil.clear()
    }
}
