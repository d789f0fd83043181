package com.cynero.kskd.module.certification.face_plus.liveness

import cn.jalrimex.comm.log.LogRealmManager
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.module.certification.ali.RPAuthResultActivity
import com.cynero.kskd.module.certification.api
import com.cynero.kskd.module.certification.faceDone
import com.cynero.kskd.module.certification.idCardDone
import com.cynero.kskd.module.certification.open
import com.cynero.kskd.module.certification.passLiveness
import com.cynero.kskd.module.certification.reach
import com.cynero.kskd.module.certification.screen
import com.cynero.kskd.module.certification.tap
import com.cynero.kskd.module.certification.text
import com.cynero.kskd.module.certification.step.CertifyPersonalInfoActivity
import com.cynero.kskd.module.certification.toasts
import com.google.gson.JsonPrimitive
import kotlinx.android.synthetic.main.activity_liveness.*
import kskd.stub.Db
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LivenessActivityTest : AppTestBase() {

    /**
     * The token defaults to empty, so ali runs fetch their own token unless the test passes one.
     */
    private fun liveness(source: String = "face++", token: String = "") =
        open<LivenessActivity>("realNameSource" to source, "livenessReset" to "0", "ali_rpToken" to token)

    @Test
    fun facePlusCheckOpensTheResultWithTheVerification() {
        login()
        idCardDone()
        val result = passLiveness(liveness())
        // The result screen holds status and confidence as strings. Db.faceVerifies keeps the
        // numeric result_code under the same request id.
        assertEquals("1000", result.status)
        assertEquals("88.5", result.confidence)
        assertEquals(1000, Db.faceVerifies[result.requestId]!!.get("result_code").asInt)
        // the Face++ cloud is not sent the user's session token
        val faceCalls = LogRealmManager.queryAllByTimeDesc()!!.filter { "/faceid/" in it.requestUrl!! }
        assertTrue(faceCalls.isNotEmpty())
        faceCalls.forEach { assertFalse(JSONObject(it.requestHeader!!).has("authorization")) }
    }

    @Test
    fun aFaceAlreadyVerifiedIsSkipped() {
        login()
        faceDone()
        val screen = liveness()
        waitUntil { screen.tv_face.text == "已识别,下一步" }
        screen.tv_face.performClick()
        assertEquals("certifyStepBasicInfo", reach<CertifyPersonalInfoActivity>().certifyStep)
    }

    @Test
    fun theDailyLimitStopsTheCheck() {
        // face_limit is set to 0 before login so the limit applies from the first tap. An empty
        // bizTokens shows the check was refused before any token was requested.
        Db.cfgSet("face_limit", JsonPrimitive(0))
        login()
        idCardDone()
        val screen = liveness()
        waitUntil { screen.tv_face.text == "我已了解，现在进入人脸识别" }
        screen.tv_face.performClick()
        waitUntil { "今日人脸识别次数已用完，请明日再试" in toasts() }
        assertEquals(0, Db.bizTokens.size)
    }

    @Test
    fun aliRetryWithTheTokenFromTheIdCardStepPassesAfterAFailedAudit() {
        Db.cfgSet("rp_result", JsonPrimitive(1003))
        login()
        idCardDone()
        // The token is fetched from the API beforehand, so this run uses a token handed in by the
        // caller instead of one the screen fetches.
        val screen = liveness("ali", api.getUserFaceToken().blockingFirst().data!!.data!!.token!!)
        waitUntil { screen.tv_face.text == "我已了解，现在进入人脸识别" }
        screen.tv_face.performClick()
        val failed = reach<RPAuthResultActivity>()
        waitUntil { failed.screen.text(R.id.tv_status) == "认证失败！" }
        // tv_next on the failed result closes that screen and leads back to the same liveness
        // screen. That screen must accept a second tap with the same token.
        failed.screen.tap(R.id.tv_next)
        // rp_result changes to 1002 between the two attempts, so only the second check passes.
        Db.cfgSet("rp_result", JsonPrimitive(1002))
        tapAgain(screen.tv_face)
        val passed = reach<RPAuthResultActivity>()
        waitUntil { passed.screen.text(R.id.tv_status) == "认证成功！" }
    }
}
