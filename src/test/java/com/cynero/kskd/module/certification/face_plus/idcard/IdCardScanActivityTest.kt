package com.cynero.kskd.module.certification.face_plus.idcard

import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.certification.PHONE
import com.cynero.kskd.module.certification.face_plus.liveness.LivenessActivity
import com.cynero.kskd.module.certification.idCardDone
import com.cynero.kskd.module.certification.open
import com.cynero.kskd.module.certification.reach
import com.cynero.kskd.module.certification.scanIdCard
import com.cynero.kskd.module.certification.submitScannedCard
import com.cynero.kskd.module.certification.startedNames
import com.cynero.kskd.module.certification.toasts
import kotlinx.android.synthetic.main.activity_idcard_scan.*
import kotlinx.android.synthetic.main.layout_idcard_back.view.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class IdCardScanActivityTest : AppTestBase() {

    @Test
    fun scannedSidesAreSavedThenLivenessOpens() {
        login()
        val hub = open<IdCardScanActivity>("ocrSource" to "ocrNormal")
        // The licence authorisation fails on start in this setup. The scans below must still work
        // after that toast.
        waitUntil { "授权失败！请检查网络或找服务商" in toasts() }
        scanIdCard(hub)
        assertEquals("北京市公安局", hub.fl_emblem.tv_authority.text.toString())
        // Marking long-term validity stores "长期" as valid_date_end.
        hub.fl_emblem.iv_valid.performClick() // long-term validity
        submitScannedCard(hub)
        reach<LivenessActivity>()
        val card = Db.byPhone(PHONE)!!.idCard!!
        assertEquals("110101199001011234", card.get("num").asString)
        assertEquals("长期", card.get("valid_date_end").asString)
        assertTrue(hub.isFinishing)
    }

    @Test
    fun rescanFromUserDetailOnlyUpdatesTheCard() {
        login()
        idCardDone()
        val hub = open<IdCardScanActivity>("ocrSource" to "ocrUserDetail")
        scanIdCard(hub, "110101199001019999")
        // A different number is refused with a mismatch toast and the hub stays open. The trailing
        // lambda is the condition that submitScannedCard waits on.
        submitScannedCard(hub) { "身份证号码与已认证信息不一致" in toasts() }
        assertTrue(!hub.isFinishing)
        val again = open<IdCardScanActivity>("ocrSource" to "ocrUserDetail")
        scanIdCard(again)
        submitScannedCard(again)
        // For ocrUserDetail, a card that matches is saved without starting liveness.
        assertTrue(LivenessActivity::class.java.name !in startedNames())
    }
}
