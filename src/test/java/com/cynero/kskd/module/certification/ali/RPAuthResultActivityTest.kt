package com.cynero.kskd.module.certification.ali

import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.certification.PHONE
import com.cynero.kskd.R
import com.cynero.kskd.module.certification.face_plus.liveness.LivenessActivity
import com.cynero.kskd.module.certification.idCardDone
import com.cynero.kskd.module.certification.open
import com.cynero.kskd.module.certification.reach
import com.cynero.kskd.module.certification.screen
import com.cynero.kskd.module.certification.tap
import com.cynero.kskd.module.certification.text
import com.cynero.kskd.module.certification.step.CertifyPersonalInfoActivity
import com.google.gson.JsonPrimitive
import kotlinx.android.synthetic.main.activity_rp_auth_result.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RPAuthResultActivityTest : AppTestBase() {

    /** The ali liveness screen without a token: RPAuthUtil fetches one, RPSDK checks, the result screen asks the backend. */
    private fun realPersonCheck(): RPAuthResultActivity {
        login()
        idCardDone()
        val liveness = open<LivenessActivity>("realNameSource" to "ali", "livenessReset" to "0", "ali_rpToken" to "")
        // Tapping only starts the check once the button shows the ready prompt, so the test waits
        // for that text first.
        waitUntil { liveness.screen.text(R.id.tv_face) == "我已了解，现在进入人脸识别" }
        liveness.screen.tap(R.id.tv_face)
        return reach()
    }

    @Test
    fun aPassedCheckGoesOnToThePersonalInfo() {
        val result = realPersonCheck()
        waitUntil { result.tv_status.text == "认证成功！" }
        // A pass is stored with source "ali" on the face record. tv_next then opens the personal
        // info host at its basic-info step.
        assertEquals("ali", Db.byPhone(PHONE)!!.face!!.get("source").asString)
        result.tv_next.performClick()
        assertEquals("certifyStepBasicInfo", reach<CertifyPersonalInfoActivity>().certifyStep)
    }

    @Test
    fun aFailedCheckOffersARetry() {
        // rp_result is set to 1003 before login, and the assertions show it makes this check fail.
        // The failed screen's button reads as a retry and only closes the result screen.
        Db.cfgSet("rp_result", JsonPrimitive(1003))
        val result = realPersonCheck()
        waitUntil { result.tv_status.text == "认证失败！" }
        assertEquals("返回重试", result.tv_next.text)
        result.tv_next.performClick()
        assertTrue(result.isFinishing)
    }
}
