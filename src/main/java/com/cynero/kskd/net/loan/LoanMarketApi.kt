/*
 * Builds and caches one Retrofit client for the loan-market host and rebuilds it when
 * EnvUtil.isChangeLoanEnv is set. Callers get LoanMarketService through the companion's service
 * property or getService(), which create the proxy from the cached client. Replies are parsed by
 * Gson into RxJava2 Observables.
 */
package com.cynero.kskd.net.loan

import android.annotation.SuppressLint

import cn.jalrimex.comm.log.LogInterceptor

import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation
import com.cynero.kskd.config.ServerUrl
import com.cynero.kskd.util.EnvUtil

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@NBSInstrumented
class LoanMarketApi private constructor() {

    private var retrofit: Retrofit

    init {
        val builder = OkHttpClient.Builder()
                .addInterceptor(LogInterceptor.init())
                .retryOnConnectionFailure(true)
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
        val okClient = NBSOkHttp3Instrumentation.builderInit(builder)
        retrofit = Retrofit.Builder()
                .baseUrl(ServerUrl.HOST_LOAN_CURRENT)//域名
                .addConverterFactory(GsonConverterFactory.create()) //设置数据解析器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okClient)
                .build()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var sApi: LoanMarketApi? = null
        @Synchronized
        private fun getApi(): LoanMarketApi {
            // A set flag forces a new instance, so the constructor reads
            // ServerUrl.HOST_LOAN_CURRENT again; after an environment switch, the next call gets
            // the new host.
            if (sApi == null || EnvUtil.isChangeLoanEnv) {
                val api = LoanMarketApi()
                sApi = api
                // Clearing the flag under the same lock makes later calls reuse this instance
                // rather than rebuild it each time.
                EnvUtil.isChangeLoanEnv = false
                return api
            } else {
                return sApi!!
            }
        }

        private fun <T> getService(service: Class<T>): T {
            return getApi().retrofit.create(service)
        }

        fun getService(): LoanMarketService {
            return getService(LoanMarketService::class.java)
        }

        /**
         * JvmName gives Java callers service(), because the default getter name getService() would
         * clash with the companion's getService() method.
         */
        @get:JvmName("service")
        val service: LoanMarketService
            get() = getService()
    }
}
