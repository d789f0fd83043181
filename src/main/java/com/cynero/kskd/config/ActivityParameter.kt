package com.cynero.kskd.config

/**
 * 页面参数值
 */
object ActivityParameter {

    /** "/webview/normal"的type：content是链接地址 */
    const val VALUE_WEBVIEW_TYPE_URL = "url"

    /** "/webview/normal"的type：content是富文本 */
    const val VALUE_WEBVIEW_TYPE_HTML = "html"
}
