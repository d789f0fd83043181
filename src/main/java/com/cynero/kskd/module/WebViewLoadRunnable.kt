/*
 * Runnable that loads a URL into the WebViewUtil's web view and then registers one JS bridge
 * handler that dispatches on the message type. An agree message runs agreeCallBack, an agreement
 * message runs agreementCallBack, and a cancel message closes the dialog.
 */
package com.cynero.kskd.module

import android.app.Dialog

import cn.jalrimex.comm.webview.WebViewJavascriptBridge
import cn.jalrimex.comm.webview.WebViewUtil

import org.json.JSONObject

internal class WebViewLoadRunnable(
    private val webViewUtil: WebViewUtil,
    private val webUrl: String,
    private val dialog: Dialog,
    private val agreeCallBack: () -> Unit?,
    private val agreementCallBack: () -> Unit?
) : Runnable {

    override fun run() {
        // If webView is null, the load is skipped, but the bridge is still registered.
        webViewUtil.webView?.loadUrl(webUrl)
        // The payload and the response callback are ignored, so no reply is sent back to the page.
        // Any other type does nothing.
        webViewUtil.registerJsBridge { type: String, _: JSONObject?, _: WebViewJavascriptBridge.WVJBResponseCallback ->
            when (type) {
                "agree" -> {
                    agreeCallBack()
                }
                "agreement" -> {
                    agreementCallBack()
                }
                "cancel" -> {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
            }
        }
    }

}
