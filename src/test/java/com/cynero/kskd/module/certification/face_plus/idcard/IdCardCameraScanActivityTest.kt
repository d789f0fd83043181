package com.cynero.kskd.module.certification.face_plus.idcard

import android.hardware.Camera
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.certification.open
import com.cynero.kskd.module.certification.toasts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

class IdCardCameraScanActivityTest : AppTestBase() {

    @Test
    fun withoutTheQualityLicenceTheScanCloses() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        login()
        val scan = open<IdCardCameraScanActivity>("ocrSource" to "ocrNormal")
        assertTrue("检测器初始化失败" in toasts())
        assertTrue(scan.isFinishing)
        assertEquals(null, shadowOf(scan).resultIntent)
    }
}
