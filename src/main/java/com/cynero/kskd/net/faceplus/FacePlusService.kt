/*
 * Declares four POST endpoints on the face host set in FacePlusApi; each takes a caller-built
 * RequestBody and emits the raw JSON reply as a JsonObject through RxJava2.
 */
package com.cynero.kskd.net.faceplus

import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface FacePlusService {

    @POST("/faceid/v3/sdk/get_biz_token")
    fun getBizToken(@Body body: RequestBody): Observable<JsonObject>

    @POST("/faceid/v3/sdk/verify")
    fun faceVerify(@Body body: RequestBody): Observable<JsonObject>

    @POST("/faceid/v3/ocrbankcard")
    fun getBankCardInfo(@Body body: RequestBody): Observable<JsonObject>

    @POST("/faceid/v3/ocridcard")
    fun getIdCardInfo(@Body body: RequestBody): Observable<JsonObject>

}
