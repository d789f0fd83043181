/*
 * Declares the loan-market gateway endpoints as Retrofit POST calls. Each takes a prepared
 * RequestBody and returns an Observable of LoanMarketResponse that wraps a list of
 * LoanMarketModel; instances come from LoanMarketApi.service.
 */
package com.cynero.kskd.net.loan

import com.cynero.kskd.net.loan.model.LoanMarketModel

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface LoanMarketService {

    /**
     * 获取推荐产品列表接口
     */
    @POST("/gateway/loanMarket/v1.0/prodList")
    fun getProdList(@Body body: RequestBody): Observable<LoanMarketResponse<ArrayList<LoanMarketModel>>>

    /**
     * This path is versioned v1.1, unlike the other three.
     */
    @POST("/gateway/loanMarket/v1.1/popup")
    fun getRecommendPopUpWindow(@Body body: RequestBody): Observable<LoanMarketResponse<ArrayList<LoanMarketModel>>>


    @POST("/gateway/loanMarket/v1.0/joinLogin")
    fun getLoanMarketJoinLogin(@Body reqBody: RequestBody): Observable<LoanMarketResponse<ArrayList<LoanMarketModel>>>

    @POST("/gateway/loanMarket/v1.0/homePage")
    fun getLoanMarketHomePage(@Body reqBody: RequestBody): Observable<LoanMarketResponse<ArrayList<LoanMarketModel>>>
}
