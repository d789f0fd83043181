/*
 * Builds an OkHttp interceptor that adds fixed headers and a bearer token from the stored user to
 * each request, then checks the JSON reply's code. Reading the body consumes it, so the response
 * is rebuilt from the saved string before it is returned. The public init supplies a listener
 * that, for code "401", clears the stored user and opens the login screen; it ignores other codes.
 */
package com.cynero.kskd.net.interceptor

import android.content.Context
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation
import com.cynero.kskd.router.RouterPath
import com.cynero.kskd.util.DeviceUtil
import com.cynero.kskd.util.Store
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * 有的接口需要身份识别
 */
public object KSKDHeaderInterceptor {

    /**
     * 自定义请求头
     */
    public fun init(context: Context): Interceptor {
        return init(context, object : OnHttpErrorListener {
            override fun onError(code: String, errMsg: String) {
                when (code) {
                    "401" -> {//token过期
                        Store.clearUser()
                        RouterPath.toLoginActivity()
                    }
                }
            }
        })
    }

    /**
     * 自定义请求头
     */
    private fun init(context: Context, listener: OnHttpErrorListener): Interceptor {
        return object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val userAgent = DeviceUtil.getUserAgent(context)
                val user = Store.getUser()
                val builder = chain.request().newBuilder()
                builder.addHeader("X-Requested-With", "XMLHttpRequest")
                        .addHeader("Accept", "application/json")
                        .addHeader("User-Agent", userAgent)
                // With no stored user, or a null or empty token, the request goes out without
                // Authorization.
                if (!user?.token.isNullOrEmpty()) {
                    builder.addHeader("Authorization", "Bearer ${user?.token}")
                }
                val response = chain.proceed(builder.build())
                val type = response.body()?.contentType()
                // string() consumes the body, which is why a new body is built from this string
                // below.
                val bodyString = response.body()?.string()
                try {
                    // A body that is not JSON or lacks code or msg throws here and is only logged,
                    // so such responses skip the listener.
                    val code = NBSJSONObjectInstrumentation.init(bodyString).getString("code")
                    val errMsg = NBSJSONObjectInstrumentation.init(bodyString).getString("msg")
                    // Example: "200" or "204" pass silently; "401" or "500" reach the listener.
                    if (!code.startsWith("2")) {
                        listener.onError(code, errMsg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return if (bodyString != null) {
                    response.newBuilder()
                            .body(ResponseBody.create(type, bodyString))
                            .build()
                } else {
                    response.newBuilder().build()
                }
            }

        }
    }

    public interface OnHttpErrorListener {
        fun onError(code: String, errMsg: String)
    }

}
