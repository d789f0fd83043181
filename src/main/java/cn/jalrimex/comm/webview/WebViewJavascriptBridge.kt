/*
 * Routes messages between page JavaScript and registered native handlers over a custom URL scheme.
 * The client installed by the constructor intercepts the scheme and passes each message to
 * dispatch, which parses it and picks a handler. The handler's answer goes back to the page
 * through send. The handler map and the two optional callbacks are the shared state. A message
 * whose name is not in the map when it arrives is treated as unknown, however late the handler is
 * registered.
 */
package cn.jalrimex.comm.webview

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.jalrimex.comm.util.LUtil

import org.json.JSONException
import org.json.JSONObject

/**
 * JS与原生的桥
 *
 * The page sets the bridge up the usual way (an iframe to wvjbscheme://__BRIDGE_LOADED__), which
 * makes this class inject BRIDGE_JS. The page then calls
 * WebViewJavascriptBridge.callHandler(name, data, callback); each call arrives here as
 * wvjbscheme://__WVJB_QUEUE_MESSAGE__/<url-encoded JSON {handlerName, data, callbackId}> and goes
 * to the handler registered under that name (to the constructor's handler when it has no name).
 * A handler's answer goes back to the page's callback through evaluateJavascript. A name with no
 * handler is logged and, when the page waits for an answer, answered with {"error": ...}.
 *
 * The bridge installs its own WebViewClient on the view; other URLs go to the
 * ShouldOverrideUrlLoadingCallBack, and finished loads to the LoadFinishedCallback.
 */
class WebViewJavascriptBridge(
    private val activity: Activity,
    private val webView: WebView?,
    private val defaultHandler: WVJBHandler
) {

    /**
     * Receives the message data as text and a callback for the answer. The callback may be kept
     * and called later, from any thread.
     */
    fun interface WVJBHandler {
        fun handle(data: String, callback: WVJBResponseCallback)
    }

    /**
     * Each call sends one answer, but the page deletes its callback after the first one, so later
     * answers to the same message are ignored.
     */
    fun interface WVJBResponseCallback {
        fun callback(data: String)
    }

    /**
     * Returning true keeps the WebView from loading the url. This callback is asked only about
     * urls outside the bridge scheme.
     */
    interface ShouldOverrideUrlLoadingCallBack {
        fun shouldOverrideUrl(url: String?): Boolean
    }

    interface LoadFinishedCallback {
        fun onLoadFinished(url: String?)
    }

    /**
     * Keyed by handler name, and registering a name again replaces the earlier handler. An empty
     * name never reaches this map, because it selects defaultHandler.
     */
    private val handlers = HashMap<String, WVJBHandler>()

    private var shouldOverrideUrlLoadingCallBack: ShouldOverrideUrlLoadingCallBack? = null

    private var loadFinishedCallback: LoadFinishedCallback? = null

    init {
        // A WebView has only one client, so setting another WebViewClient later disconnects the
        // bridge. Page-level hooks go through the two callbacks instead.
        webView?.webViewClient = BridgeWebViewClient()
    }

    fun registerHandler(handlerName: String, handler: WVJBHandler) {
        handlers[handlerName] = handler
    }

    fun setShouldOverrideUrlLoading(callback: ShouldOverrideUrlLoadingCallBack) {
        shouldOverrideUrlLoadingCallBack = callback
    }

    fun setLoadFinishedCallback(callback: LoadFinishedCallback) {
        loadFinishedCallback = callback
    }

    private fun dispatch(message: String) {
        try {
            val json = JSONObject(message)
            // A missing or null name becomes "". send() on the page also produces this, because
            // JSON.stringify drops its undefined handlerName, so those messages reach
            // defaultHandler.
            val handlerName = if (json.isNull("handlerName")) "" else json.getString("handlerName")
            // optString gives "" when the page wants no answer, and respond then sends nothing,
            // even for an unknown handler.
            val callbackId = json.optString("callbackId")
            // An object or array arrives as its JSON text, a string as itself and a number as its
            // decimal text. null or a missing key gives "".
            val data = if (json.isNull("data")) "" else json.get("data").toString()
            val respond = WVJBResponseCallback { responseData ->
                if (callbackId.isNotEmpty()) {
                    send(JSONObject().put("responseId", callbackId).put("responseData", responseData))
                }
            }
            val handler = if (handlerName.isEmpty()) defaultHandler else handlers[handlerName]
            if (handler == null) {
                LUtil.e("WebViewJavascriptBridge: no handler for message from JS: $handlerName")
                respond.callback(JSONObject().put("error", "no handler: $handlerName").toString())
                return
            }
            handler.handle(data, respond)
        } catch (e: JSONException) {
            LUtil.e("WebViewJavascriptBridge: bad message from JS: ${e.message}")
        }
    }

    private fun send(message: JSONObject) {
        // quote turns the JSON into a JavaScript string literal, which the page turns back into an
        // object with JSON.parse.
        val script = "WebViewJavascriptBridge._handleMessageFromNative(${JSONObject.quote(message.toString())});"
        // Handlers may answer from any thread; the WebView is used on the UI thread only.
        activity.runOnUiThread { webView?.evaluateJavascript(script, null) }
    }

    private inner class BridgeWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Every url of the bridge scheme is consumed, unknown ones included, so the page never
            // navigates to it.
            if (url != null && url.startsWith(SCHEME)) {
                if (url.startsWith(BRIDGE_LOADED)) {
                    // Injecting again does no harm, because the script returns at once when the
                    // page already has the bridge and keeps its pending callbacks.
                    view?.evaluateJavascript(BRIDGE_JS, null)
                } else if (url.startsWith(QUEUE_MESSAGE)) {
                    // Uri.decode reverses the page's encodeURIComponent and leaves the JSON text.
                    dispatch(Uri.decode(url.substring(QUEUE_MESSAGE.length)))
                }
                return true
            }
            return shouldOverrideUrlLoadingCallBack?.shouldOverrideUrl(url) ?: false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Fires for every finished load, whether or not the page uses the bridge.
            loadFinishedCallback?.onLoadFinished(url)
        }
    }

    companion object {
        private const val SCHEME = "wvjbscheme://"
        private const val BRIDGE_LOADED = "wvjbscheme://__BRIDGE_LOADED__"
        /**
         * The page script builds its iframe urls from this same constant. The trailing slash
         * belongs to the prefix, so the substring in shouldOverrideUrlLoading leaves only the
         * encoded message.
         */
        private const val QUEUE_MESSAGE = "wvjbscheme://__WVJB_QUEUE_MESSAGE__/"

        /**
         * The page side: callHandler/send post a message through a fresh hidden iframe each, so
         * quick calls in a row are not merged; answers come back in _handleMessageFromNative.
         * Native code never calls page handlers, so registerHandler keeps nothing.
         */
        private const val BRIDGE_JS = """(function() {
    if (window.WebViewJavascriptBridge) { return; }
    var callbacks = {};
    var uniqueId = 1;
    function post(message) {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = '$QUEUE_MESSAGE' + encodeURIComponent(JSON.stringify(message));
        document.documentElement.appendChild(frame);
        setTimeout(function() { document.documentElement.removeChild(frame); }, 0);
    }
    window.WebViewJavascriptBridge = {
        callHandler: function(handlerName, data, responseCallback) {
            if (arguments.length == 2 && typeof data == 'function') { responseCallback = data; data = null; }
            var message = { handlerName: handlerName, data: data };
            if (responseCallback) {
                var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
                callbacks[callbackId] = responseCallback;
                message.callbackId = callbackId;
            }
            post(message);
        },
        send: function(data, responseCallback) { this.callHandler(undefined, data, responseCallback); },
        registerHandler: function(handlerName, handler) {},
        _handleMessageFromNative: function(messageJSON) {
            var message = JSON.parse(messageJSON);
            var responseCallback = callbacks[message.responseId];
            if (responseCallback) {
                delete callbacks[message.responseId];
                responseCallback(message.responseData);
            }
        }
    };
    var pending = window.WVJBCallbacks;
    delete window.WVJBCallbacks;
    if (pending) { for (var i = 0; i < pending.length; i++) { pending[i](window.WebViewJavascriptBridge); } }
})();"""
    }
}
