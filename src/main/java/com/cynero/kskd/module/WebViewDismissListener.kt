/*
 * Dialog dismiss listener that clears the held WebViewUtil each time the dialog closes, whatever
 * closed it.
 */
package com.cynero.kskd.module

import android.content.DialogInterface

import cn.jalrimex.comm.webview.WebViewUtil

internal class WebViewDismissListener(private val webViewUtil: WebViewUtil) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
        webViewUtil.clear()
    }
}
