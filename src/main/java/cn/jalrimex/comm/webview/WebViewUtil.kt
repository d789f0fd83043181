/*
 * Wraps one lazily created WebView bound to an activity, applies its settings once, and can attach
 * a JavaScript bridge to it. Call init before anything else. registerJsBridge,
 * setShouldOverrideUrlLoading and setJsBridgeLoadFinished do nothing unless init(true) has created
 * the bridge. Messages from the page are parsed as JSON with a "type" string and an optional
 * "data" object, then passed to the caller's handler together with the reply callback. clear tears
 * the view down and resets both fields, so a later init rebuilds them.
 */
package cn.jalrimex.comm.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView

import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation

import org.json.JSONObject

@NBSInstrumented
class WebViewUtil(val activity: Activity) {

    companion object {
        const val loadDelayTime = 200L
    }

    private var wv: WebView? = null

    private var jsBridge: WebViewJavascriptBridge? = null

    /**
     * 初始化wv
     */
    fun init(isOpenJsBridge: Boolean = false) {
        // Repeated init calls reuse the existing view, so its settings are applied only once per
        // view.
        if (wv == null) {
            wv = WebView(activity)
            initWebViewSettings()
        }
        // Every init(true) call creates a new bridge that replaces the field, so handlers
        // registered on the earlier bridge are no longer reachable through this class.
        if (isOpenJsBridge) {
            openJsBridge()
        }
    }

    /**
     * 初始化wv配置
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebViewSettings() {
        wv?.settings?.let {
            it.useWideViewPort = true // 将图片调整到适合webView的大小
            it.setSupportZoom(true) // 支持缩放,默认为true。是下面那个的前提。
            it.builtInZoomControls = true // 设置内置的缩放控件。
            it.displayZoomControls = true // 显示原生的缩放控件
            it.setSupportMultipleWindows(true) // 支持多窗口
            it.loadsImagesAutomatically = true // 支持自动加载图片
            it.blockNetworkImage = false // 允许加载网络图片
            it.loadWithOverviewMode = true // 缩放至屏幕的大小
            it.javaScriptEnabled = true // 支持js
            it.javaScriptCanOpenWindowsAutomatically = true // 支持通过js打开新窗口
            it.domStorageEnabled = true // 设置DOM Storage是否可用
            it.setGeolocationEnabled(true) // 开启地理定位
            it.allowContentAccess = true // 允许内容访问
            it.allowFileAccess = true // 允许文件访问
            it.setAppCacheEnabled(true)// 启用缓存
            it.cacheMode = WebSettings.LOAD_DEFAULT
            if (Build.VERSION.SDK_INT >= 19) {
                it.mediaPlaybackRequiresUserGesture = true
            }
            if (Build.VERSION.SDK_INT >= 21) {
                it.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE // 混合加载
            }
            if (Build.VERSION.SDK_INT >= 23) {
                it.offscreenPreRaster = false
            }
        }
        wv?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)// 禁用硬件加速
    }

    /**
     * 初始化js桥
     */
    private fun openJsBridge() {
        // The fallback handler passed here ignores both its arguments.
        jsBridge = WebViewJavascriptBridge(activity, wv, WebViewJavascriptBridge.WVJBHandler { _, _ ->

        })
    }

    /**
     * 注册js桥调用事件
     */
    fun registerJsBridge(nativeHandler: String = "toAppHandler", handler: (String, JSONObject?, WebViewJavascriptBridge.WVJBResponseCallback) -> Unit) {
        if (jsBridge != null) {
            jsBridge?.registerHandler(nativeHandler) { data, callback ->
                val jsonObject = NBSJSONObjectInstrumentation.init(data)
                val type = jsonObject.getString("type")
                var obj: JSONObject? = null
                if (jsonObject.has("data")) {
                    obj = jsonObject.getJSONObject("data")
                }
                handler(type, obj, callback)
            }
            // The view requests focus only after a handler has been registered on an existing
            // bridge.
            wv?.requestFocusFromTouch()
        }
    }

    /**
     * 路由拦截
     */
    fun setShouldOverrideUrlLoading(callback: WebViewJavascriptBridge.ShouldOverrideUrlLoadingCallBack) {
        if (jsBridge != null) {
            jsBridge?.setShouldOverrideUrlLoading(callback)
        }
    }

    /**
     * js桥加载完毕事件
     */
    fun setJsBridgeLoadFinished(callback: WebViewJavascriptBridge.LoadFinishedCallback) {
        if (jsBridge != null) {
            jsBridge?.setLoadFinishedCallback(callback)
        }
    }

    /**
     * 是否不为null
     */
    fun isJsBridgeOpen(): Boolean {
        return jsBridge != null
    }

    /**
     * 获取WebView
     */
    fun getWebView(): WebView? {
        return wv
    }

    /**
     * The JvmName gives Java callers webView() and avoids a JVM signature clash with the explicit
     * getWebView() function.
     */
    @get:JvmName("webView")
    val webView: WebView?
        get() = wv

    /**
     * 获取WebView条件
     */
    fun getWebViewSetting(): WebSettings? {
        // Returns null before init and after clear.
        return wv?.settings
    }

    /**
     * 清空WebView
     */
    fun clear() {
        if (wv != null) {
            // Clients are detached first, so the teardown steps below no longer call back into
            // them.
            wv?.webViewClient = null
            wv?.webChromeClient = null
            wv?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            wv?.clearHistory()
            wv?.destroy()
            // Nulling the fields lets a later init() build a fresh view, and init(true) a bridge bound to it.
            wv = null
            jsBridge = null
        }
    }
}
