/*
 * Answers JavaScript bridge calls from the loan page; only the type "getToken" is handled, and it
 * replies with a JSON string holding the stored user's token.
 */
package com.cynero.kskd.module

import cn.jalrimex.comm.webview.WebViewJavascriptBridge

import com.cynero.kskd.util.Store

import org.json.JSONObject

internal object AppDialogApplyLoanJsHandler :
    (String, JSONObject?, WebViewJavascriptBridge.WVJBResponseCallback) -> Unit {
    override fun invoke(
        type: String,
        data: JSONObject?,
        function: WebViewJavascriptBridge.WVJBResponseCallback
    ) {
        // Any other type falls through without calling the callback, so the page gets no reply for
        // it.
        when (type) {
            "getToken" -> {
                val retJson = JSONObject()
                // With no stored user the token is null, and JSONObject.put with a null value
                // removes the key, so the reply is then an empty object.
                retJson.put("token", Store.getUser()?.token)
                function.callback(retJson.toString())
            }
        }
    }
}
