package com.cynero.kskd.module.certification.face_plus.liveness

import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.certification.PHONE
import com.cynero.kskd.module.certification.idCardDone
import com.cynero.kskd.module.certification.open
import com.cynero.kskd.module.certification.passLiveness
import com.cynero.kskd.module.certification.saveFace
import com.google.gson.JsonPrimitive
import kotlinx.android.synthetic.main.activity_faceident_result.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LivenessResultActivityTest : AppTestBase() {

    @Test
    fun aPassedCheckSavesTheBestImageThenGoesOn() {
        login()
        idCardDone()
        val result = passLiveness(open<LivenessActivity>("realNameSource" to "face++", "livenessReset" to "0", "ali_rpToken" to ""))
        assertEquals("操作成功", result.tv_status.text)
        val host = saveFace(result)
        val face = Db.byPhone(PHONE)!!.face!!
        assertEquals(result.requestId, face.get("request_id").asString)
        assertTrue(Db.file(face.get("file_url").asString) != null)
        assertEquals("certifyStepBasicInfo", host.certifyStep)
    }

    @Test
    fun aFailedComparisonShowsTheBackendsTipAndGoesBack() {
        Db.cfgSet("faceplus.result_code", JsonPrimitive(2000))
        login()
        idCardDone()
        val result = passLiveness(open<LivenessActivity>("realNameSource" to "face++", "livenessReset" to "0", "ali_rpToken" to ""))
        assertEquals("认证失败", result.tv_status.text)
        // The tip arrives after the screen opens, so the test waits until it equals face_fail_text
        // from Db.cfg.
        waitUntil { result.tv_tips_content.text == Db.cfg.get("face_fail_text").asString }
        assertEquals(1, Db.byPhone(PHONE)!!.faceFails)
        result.tv_next.performClick()
        assertTrue(result.isFinishing)
    }
}
