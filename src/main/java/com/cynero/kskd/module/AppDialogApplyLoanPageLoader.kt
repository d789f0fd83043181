/*
 * Loads the given URL into the helper's web view, then registers AppDialogApplyLoanJsHandler so
 * the page's bridge calls get answers.
 */
package com.cynero.kskd.module

import cn.jalrimex.comm.webview.WebViewUtil

internal class AppDialogApplyLoanPageLoader(
    private val webViewUtil: WebViewUtil,
    private val webUrl: String
) : Runnable {
    override fun run() {
        // With no web view the load is skipped, but the bridge is still registered.
        webViewUtil.webView?.loadUrl(webUrl)
        webViewUtil.registerJsBridge(handler = AppDialogApplyLoanJsHandler)
    }
}
