/*
 * Checks that each network call the app makes, whether it succeeds or fails, is stored as a log
 * entry with its URL, method, body, headers and response. Entries are read back newest first
 * through LogRealmManager.
 */
package cn.jalrimex.comm.log

import com.cynero.kskd.AppTestBase
import com.cynero.kskd.net.faceplus.FacePlusApi
import com.cynero.kskd.net.kskd.KskdApi
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException

class LogInterceptorTest : AppTestBase() {

    @Test
    fun recordsEachCallAndAFailedOne() {
        val token = login("13900000075")
        // Cleared after login, so only the two calls below are in the log.
        LogRealmManager.deleteAllData()
        KskdApi.getService(app).document(1).blockingFirst()
        pass(5)
        // The 400 answer makes blockingFirst throw; the cast fails the test if anything other than
        // an HttpException comes out.
        val failed = runCatching { FacePlusApi.getService(app).getBizToken(RequestBody.create(MediaType.parse("application/json"), "{}")).blockingFirst() }
            .exceptionOrNull() as HttpException
        assertEquals(400, failed.code())

        // Newest first, so the failed call, which was made second, comes first.
        val (bad, good) = recorded(2)
        assertEquals("$backend/api/document POST type=1 200", "${good.requestUrl} ${good.requestMethod} ${good.requestBody} ${good.responseCode}")
        // Headers are stored as JSON, mapping each lowercase name to an array of values.
        assertEquals("Bearer $token", JSONObject(good.requestHeader!!).getJSONArray("authorization").getString(0))
        assertTrue(good.responseBody!!.contains("用户注册协议"))
        assertEquals(good.responseBody!!.length.toLong(), good.responseBodySize)
        assertEquals("$backend/faceid/v3/sdk/get_biz_token 400", "${bad.requestUrl} ${bad.responseCode}")
        assertEquals(failed.response()!!.errorBody()!!.string(), bad.responseBody) // the body the failed call got
    }
}

/** The calls the log holds once [count] of them are stored, newest first. */
fun AppTestBase.recorded(count: Int): List<LogEntity> {
    // Entries are written off the test thread, so this polls until at least count of them are
    // stored. The whole list is returned, even when it holds more.
    waitUntil { LogRealmManager.queryAllByTimeDesc()!!.size >= count }
    return LogRealmManager.queryAllByTimeDesc()!!
}
