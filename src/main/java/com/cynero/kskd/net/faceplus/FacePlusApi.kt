/*
 * Creates one lazily built Retrofit client for the face-recognition host and hands out
 * FacePlusService proxies from it. The first getService call constructs FacePlusApi with the
 * caller's context under a class-level lock and keeps it in sApi, so every later call reuses that
 * client. Its OkHttp chain adds the app's headers, then strips Authorization, then logs, with
 * 20-second connect and read timeouts and no automatic retry on connection failure.
 */
package com.cynero.kskd.net.faceplus

import android.annotation.SuppressLint
import android.content.Context
import cn.jalrimex.comm.log.LogInterceptor
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation
import com.cynero.kskd.config.ServerUrl
import com.cynero.kskd.net.interceptor.KSKDHeaderInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@NBSInstrumented
class FacePlusApi private constructor(context: Context) {

    private var retrofit: Retrofit

    init {
        // Interceptors run in the order added, so the removal must stay after
        // KSKDHeaderInterceptor; placed before it, the token header would be added again and sent.
        val okHttpClientBuilder = OkHttpClient.Builder()
                //自定义请求头
                .addInterceptor(KSKDHeaderInterceptor.init(context))
                // The user's bearer token is for the app's own backend only.
                .addInterceptor { it.proceed(it.request().newBuilder().removeHeader("Authorization").build()) }
                .addInterceptor(LogInterceptor.init())
                .retryOnConnectionFailure(false)
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
        retrofit = Retrofit.Builder()
                .baseUrl(ServerUrl.HOST_FACE_PLUS)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(NBSOkHttp3Instrumentation.builderInit(okHttpClientBuilder))
                .build()
    }

    companion object {

        /**
         * Keeps the first context passed in for the life of the process; contexts from later calls
         * are ignored.
         */
        @SuppressLint("StaticFieldLeak")
        private var sApi: FacePlusApi? = null

        /**
         * 辅助方法获取{@link FacePlusApi}实例
         */
        @Synchronized
        private fun getApi(ctx: Context): FacePlusApi {
            if (sApi == null) {
                sApi = FacePlusApi(ctx)
            }
            if (sApi == null) {
                throw NullPointerException()
            }
            return sApi!!
        }

        private fun <T> getService(ctx: Context, service: Class<T>): T {
            return getApi(ctx).retrofit.create(service)
        }

        fun getService(ctx: Context): FacePlusService {
            return getService(ctx, FacePlusService::class.java)
        }

    }

}
