package com.cynero.kskd.module.certification

import android.widget.TextView
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.module.certification.ali.RPAuthResultActivity
import com.cynero.kskd.module.certification.face_plus.idcard.IdCardFromAlbumActivity
import com.cynero.kskd.module.certification.face_plus.idcard.IdCardScanActivity
import com.cynero.kskd.module.certification.face_plus.liveness.LivenessActivity
import com.cynero.kskd.module.certification.face_plus.liveness.LivenessResultActivity
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CertificationUtilTest : AppTestBase() {

    @Test
    fun applyButtonOpensTheIdCardStepAndLeavingAsksFirst() {
        login()
        val hub = applyFromHome<IdCardScanActivity>()
        // Opening from home must tag the scanner with ocrNormal, not ocrUserDetail, and the user's
        // step must be 1.
        assertEquals("ocrNormal", hub.ocrSource)
        assertEquals(1, Db.byPhone(PHONE)!!.step)
        assertTrue(ProjectGlobal.certifyWarningDialogIsShow) // the backend's switch 3 is on
        // With the warning switch on, back does not finish the screen. It shows the leave dialog
        // instead: tv_right keeps the screen open, and only tv_left finishes it.
        hub.onBackPressed()
        assertEquals("认证即将完成，确定要离开吗？", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text)
        tapDialog(R.id.tv_right) // 继续认证
        assertFalse(hub.isFinishing)
        hub.onBackPressed()
        tapDialog(R.id.tv_left) // 确认离开
        assertTrue(hub.isFinishing)
    }

    /** Which screen each provider and step opens, with what it is told. */
    @Test
    fun routesByFaceSourceStepAndOcr() {
        // switchControl starts an activity rather than returning one, so route calls it and then
        // takes the application's next started intent. Each call consumes one intent, so every
        // route must be read before the next one is made.
        fun route(source: String, type: String, isOcr: Boolean = false, detail: Boolean = false) =
            CertificationUtil.switchControl(source, type, isOcr, detail).let { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        route("ali", CertificationUtil.TYPE_IDCARD).let {
            assertEquals(IdCardFromAlbumActivity::class.java.name, it.component?.className)
            assertEquals("ali", it.getStringExtra("realNameSource"))
        }
        // For face++ at the ID-card step the flags decide the target. With detail the scanner
        // opens tagged ocrUserDetail. With isOcr=true it skips straight to LivenessActivity and
        // passes the source along.
        route("face++", CertificationUtil.TYPE_IDCARD, detail = true).let {
            assertEquals(IdCardScanActivity::class.java.name, it.component?.className)
            assertEquals("ocrUserDetail", it.getStringExtra("ocrSource"))
        }
        route("face++", CertificationUtil.TYPE_IDCARD, isOcr = true).let {
            assertEquals(LivenessActivity::class.java.name, it.component?.className)
            assertEquals("face++", it.getStringExtra("realNameSource"))
        }
        // At the face step the source alone decides: ali opens RPAuthResultActivity, while face++
        // opens LivenessResultActivity with livenessReset "2".
        assertEquals(RPAuthResultActivity::class.java.name, route("ali", CertificationUtil.TYPE_FACE).component?.className)
        route("face++", CertificationUtil.TYPE_FACE).let {
            assertEquals(LivenessResultActivity::class.java.name, it.component?.className)
            assertEquals("2", it.getStringExtra("livenessReset"))
        }
    }
}
