/*
 * Builds one cached Retrofit client for the Kskd HTTP service and hands out KskdService proxies
 * from it. getService goes through the synchronized getApi, which creates the instance on first
 * use or whenever EnvUtil.isChangeEnv is set. The constructor adds the header interceptor before
 * the logging one, so logged requests already carry those headers, and it wraps the OkHttp builder
 * with instrumentation.
 */
package com.cynero.kskd.net.kskd

import android.annotation.SuppressLint
import android.content.Context
import cn.jalrimex.comm.log.LogInterceptor
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation
import com.cynero.kskd.config.ServerUrl
import com.cynero.kskd.net.interceptor.KSKDHeaderInterceptor
import com.cynero.kskd.util.EnvUtil
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Kskd API Http服务接口
 */
@NBSInstrumented
class KskdApi private constructor(context: Context) {

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var sApi: KskdApi? = null

        @Synchronized
        private fun getApi(context: Context): KskdApi {
            // The base URL is read only in the constructor, so an environment switch has to
            // rebuild the instance; clearing the flag lets later calls reuse it.
            if (sApi == null || EnvUtil.isChangeEnv) {
                sApi = KskdApi(context)
                EnvUtil.isChangeEnv = false
            }
            return sApi!!
        }

        private fun <T> getService(context: Context, service: Class<T>): T {
            return getApi(context).retrofit.create(service)
        }

        fun getService(context: Context): KskdService {
            return getService(context, KskdService::class.java)
        }
    }

    private var retrofit: Retrofit

    init {
        // 创建自定义Interceptor
        val builder =  OkHttpClient.Builder()
                .addInterceptor(KSKDHeaderInterceptor.init(context))
                .addInterceptor(LogInterceptor.init())
                .retryOnConnectionFailure(true)
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
        // 创建OkHttpClient对象
        val client = NBSOkHttp3Instrumentation.builderInit(builder)

        // Gson parses response bodies, and the RxJava2 adapter lets KskdService methods return Rx
        // types.
        retrofit = Retrofit.Builder()
                .baseUrl(ServerUrl.HOST_CURRENT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
    }
}
