/*
 * Logs each HTTP exchange that passes through an OkHttp interceptor. It captures the request's
 * URL, method, headers and body, times the call, then reads the response's code, headers and body
 * without consuming it. The values go into a LogEntity whose id is made unique by the shared
 * lastId counter. A post to the main thread then stores it through LogRealmManager and prints it
 * through HttpLUtil. isPlaintext decides whether a request body is URL-decoded before it is
 * logged.
 */
package cn.jalrimex.comm.log

import android.os.Handler
import android.os.Looper
import cn.jalrimex.comm.util.HttpLUtil
import cn.jalrimex.comm.util.JsonUtil
import com.google.gson.Gson
import java.io.EOFException
import java.net.URLDecoder
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okio.Buffer

object LogInterceptor {
    /**
     * Last id handed out, read and written only inside synchronized(this), so calls on different
     * threads get strictly increasing ids.
     */
    private var lastId = 0L

    fun init(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            val requestUrl = request.url().toString()
            val requestMethod = request.method()
            val requestHeader = Gson().toJson(request.headers().toMultimap())
            var requestBody: String? = ""
            var requestBodySize: Long = 0
            val body = request.body()
            if (body != null) {
                // For a multipart body only the headers of its first part are logged, as JSON, and
                // the size stays 0.
                if (body is MultipartBody) {
                    requestBody = Gson().toJson(body.part(0).headers()?.toMultimap())
                } else {
                    val requestBuffer = Buffer()
                    body.writeTo(requestBuffer)
                    try {
                        val charset = Charset.forName("UTF-8")
                        // A body whose first characters pass isPlaintext is URL-decoded, so a form
                        // body a%20b is logged as "a b" and its size counts 3 characters, not 5
                        // bytes.
                        if (isPlaintext(requestBuffer)) {
                            requestBody = URLDecoder.decode(
                                requestBuffer.readString(charset),
                                "UTF-8"
                            )
                        } else {
                            requestBody = requestBuffer.readString(charset)
                        }
                        requestBodySize = requestBody.length.toLong()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // When decoding fails, for example on a malformed percent escape, the
                        // exception message is logged in place of the body.
                        requestBody = e.message
                    }
                }
            }

            val startTimestamp = System.currentTimeMillis()
            val response = chain.proceed(request)
            val useTime = System.currentTimeMillis() - startTimestamp

            val responseCode = response.code()
            val responseHeader = Gson().toJson(response.headers().toMultimap())
            var responseBody: String? = ""
            var responseBodySize: Long = 0
            try {
                val source = response.body()?.source()
                // Requesting Long.MAX_VALUE bytes pulls the whole response body into the source's
                // buffer, and reading a clone of that buffer leaves it unread for whoever consumes
                // the returned response.
                source?.request(Long.MAX_VALUE)
                val responseBuffer = source?.buffer()
                val charset = Charset.forName("UTF-8")
                // An unknown length (-1) still counts as a body to read; only a declared length of
                // 0 skips reading.
                if (response.body() == null || response.body()!!.contentLength() != 0L) {
                    responseBody = responseBuffer?.clone()?.readString(charset)
                    responseBodySize = responseBody!!.length.toLong()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                responseBody = e.message
            }

            val logEntity = LogEntity()
            // The id is the start time in milliseconds, or one past the last id given when two calls
            // start in the same millisecond, so that neither replaces the other's stored row.
            logEntity.id = synchronized(this) { maxOf(startTimestamp, lastId + 1).also { lastId = it } }
            logEntity.requestUrl = requestUrl
            logEntity.startTimestamp = startTimestamp
            logEntity.useTime = useTime
            logEntity.requestMethod = requestMethod
            logEntity.requestHeader = requestHeader
            logEntity.responseCode = responseCode
            logEntity.responseHeader = responseHeader
            logEntity.requestBody = requestBody
            logEntity.requestBodySize = requestBodySize
            logEntity.responseBody = responseBody
            logEntity.responseBodySize = responseBodySize

            val runnable = Runnable {
                saveLog(logEntity)
                showLog(logEntity, false)
            }
            // The Realm write and the log print run later on the main thread, so the network
            // thread returns the response without waiting, and every insert reaches
            // LogRealmManager's cached Realm from that one thread.
            Handler(Looper.getMainLooper()).post(runnable)

            response.newBuilder().build()
        }
    }

    internal fun isPlaintext(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            // Only the first 64 bytes, and at most 16 code points from them, are checked; copyTo
            // leaves the original buffer unchanged for the caller.
            val byteCount = if (buffer.size() < 64) buffer.size() else 64
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                // A control character other than whitespace marks the body as binary, while tabs
                // and newlines are allowed.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false
        }

    }

    internal fun saveLog(logEntity: LogEntity) {
        LogRealmManager.insert(logEntity)
    }

    internal fun showLog(logEntity: LogEntity, isShowHeader: Boolean) {
        val logInfo = StringBuffer()
        logInfo.append("\n-----------------------------NetWork-----------------------------")
        logInfo.append("\n-----------------------------Request-----------------------------")
        logInfo.append("\n--> url：" + logEntity.requestMethod + " " + logEntity.requestUrl + " " + logEntity.requestProtocol)
        // Headers are added only when isShowHeader is set, and the interceptor passes false.
        if (isShowHeader) {
            logInfo.append("\n--> header：" + JsonUtil.jsonFormat(logEntity.requestHeader!!))
        }
        if (logEntity.requestBody != null && !logEntity.requestBody!!.isEmpty()) {
            logInfo.append(
                "\n--> body：" + JsonUtil.jsonFormat(logEntity.requestBody!!) + " size：(" + logEntity.requestBodySize + " B)"
            )
        }
        logInfo.append("\n-----------------------------Response-----------------------------")
        logInfo.append("\n<-- code：" + logEntity.responseCode)
        if (isShowHeader) {
            logInfo.append("\n<-- header：" + JsonUtil.jsonFormat(logEntity.responseHeader!!))
        }
        logInfo.append(
            "\n<-- body：" + JsonUtil.jsonFormat(logEntity.responseBody!!) + " size：(" + logEntity.responseBodySize + " B)"
        )
        logInfo.append(
            "\n<-- end use time：" + logEntity.useTime
        )
        HttpLUtil.i(logInfo.toString())
    }
}
