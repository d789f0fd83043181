/*
 * Synchronous HTTP calls from the captcha SDK to its server: init posts the app id and device
 * info, checkVersion fetches version data, and uploadErrorInfo posts an error report. All three go
 * through request, which builds the URL from ServerUrl.HOST_CURRENT, adds the shared sHeader
 * entries and returns the response body as text.
 */
package com.welronia.capatcha.utils

import android.content.Context
import com.cynero.kskd.config.ServerUrl
import com.welronia.capatcha.QPCapatcha
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * 验证码 SDK 对自己服务的请求：初始化、版本检查、错误上报。都在调用方的线程里同步执行，
 * 服务端在 ServerUrl.HOST_CURRENT 下的 captcha/ 路径。
 */
object HttpUtils {

    /**
     * 每个请求都带的头，QPCapatcha.init 第一次调用时填好
     */
    @JvmField
    var sHeader: HashMap<String, String>? = null

    /**
     * code is the server's "code" field, or -1 when init failed; msg carries either the server's
     * message or the exception text.
     */
    class Result(val code: Int, val msg: String)

    /**
     * 没有应答或应答不是 JSON 时 code 为 -1，调用方按失败处理并在下次 init 时重试
     */
    @JvmStatic
    fun init(context: Context): Result {
        return try {
            val body = JSONObject()
                .put("appId", SpUtils.getInstance(context).getString("KEY_STRING_APP_ID", ""))
                .put("deviceInfo", QPUtils.getDeviceInfos(context))
            // When no app id is stored, an empty one is sent. An answer that has no "code" field
            // also yields -1, through optInt's default.
            val json = JSONObject(request("captcha/init", body))
            Result(json.optInt("code", -1), json.optString("msg"))
        } catch (e: Exception) {
            Result(-1, e.toString())
        }
    }

    /**
     * 服务端返回的 h5/js 版本与本地不同时只记日志，本地文件照常使用
     */
    @JvmStatic
    fun checkVersion(context: Context) {
        try {
            // When the "data" field is missing or is not an object, the method returns without
            // logging anything.
            val data = JSONObject(request("captcha/version", null)).optJSONObject("data") ?: return
            val h5 = data.optString("h5")
            val js = data.optString("js")
            if (h5 != QPCapatcha.SDK_H5_VERSION || js != QPCapatcha.SDK_JS_VERSION) {
                LogUtils.writeLogToSD(context, "checkVersion", "server h5=$h5 js=$js")
            }
        } catch (e: Exception) {
            LogUtils.writeLogToSD(context, "checkVersion", e.toString())
        }
    }

    @JvmStatic
    fun uploadErrorInfo(context: Context, name: String, content: String, type: String) {
        try {
            // The response body is ignored; any failure is logged and never thrown to the caller.
            request("captcha/error", JSONObject().put("name", name).put("content", content).put("type", type))
        } catch (e: Exception) {
            LogUtils.writeLogToSD(context, "uploadErrorInfo", e.toString())
        }
    }

    /**
     * body 为 null 时发 GET，否则以 JSON 发 POST；返回应答正文
     */
    private fun request(path: String, body: JSONObject?): String {
        val base = ServerUrl.HOST_CURRENT
        // The base and path are joined with exactly one slash: "base" plus "captcha/init" becomes
        // "base/captcha/init", and "base/" gives the same result.
        val url = if (base.endsWith("/")) base + path else "$base/$path"
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            // Headers are set before the body is written, because HttpURLConnection refuses new
            // request properties once the connection is open.
            sHeader?.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            // For 4xx and 5xx statuses, HttpURLConnection throws here instead of returning a body,
            // so those answers reach the callers' catch blocks.
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // disconnect runs after success and after every failure, once the streams have been
            // closed.
            connection.disconnect()
        }
    }
}
