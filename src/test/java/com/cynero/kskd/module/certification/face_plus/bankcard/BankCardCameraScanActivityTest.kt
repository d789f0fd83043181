package com.cynero.kskd.module.certification.face_plus.bankcard

import android.graphics.SurfaceTexture
import android.hardware.Camera
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.certification.step.card.BankCardScanInfo
import com.google.gson.Gson
import com.megvii.bankcard.BankCardRecognition
import kotlinx.android.synthetic.main.activity_bankcard_camera_scan.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

class BankCardCameraScanActivityTest : AppTestBase() {

    @After
    fun noCard() {
        BankCardRecognition.seenCardNumber = null
    }

    @Test
    fun theCardBeforeTheCameraIsReadAndHandedBack() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        BankCardRecognition.seenCardNumber = "6214 8300 0000 0001"
        login()
        val scan = Robolectric.buildActivity(BankCardCameraScanActivity::class.java).setup().get()
        val preview = scan.bankcardscan_layout_surface
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), preview.width, preview.height)
        val camera = BankCardCameraScanActivity::class.java.getDeclaredField("mCamera").apply { isAccessible = true }.get(scan) as Camera
        val frame = ByteArray(640 * 480 * 3 / 2)
        waitUntil { shadowOf(camera).invokePreviewCallback(frame); scan.isFinishing }
        val info = Gson().fromJson(shadowOf(scan).resultIntent.getStringExtra("bankCardInfo"), BankCardScanInfo::class.java)
        assertEquals("6214 8300 0000 0001", info.num)
        assertEquals("招商银行", info.name)
    }
}
