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
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

class BankCardCameraScanActivityTest : AppTestBase() {

    @After
    fun noCard() {
        BankCardRecognition.seenCardNumber = null
        BankCardRecognition.seenConfidence = 1f
    }

    /**
     * Reads a private field such as mCamera or mDecoder by reflection, because the tests need the
     * camera and reader thread the screen creates.
     */
    private fun field(scan: BankCardCameraScanActivity, name: String) =
        BankCardCameraScanActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(scan)

    private fun result(scan: BankCardCameraScanActivity) =
        Gson().fromJson(shadowOf(scan).resultIntent.getStringExtra("bankCardInfo"), BankCardScanInfo::class.java)

    @Test
    fun theCardBeforeTheCameraIsReadAndHandedBack() {
        // Registers camera 0 as back-facing with orientation 90, so the screen finds a back camera
        // to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        BankCardRecognition.seenCardNumber = "6214 8300 0000 0001"
        login()
        val scan = Robolectric.buildActivity(BankCardCameraScanActivity::class.java).setup().get()
        val preview = scan.bankcardscan_layout_surface
        // Robolectric never makes the texture available by itself, so the test calls the listener
        // directly. mCamera is read only after this call.
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), preview.width, preview.height)
        val camera = BankCardCameraScanActivity::class.java.getDeclaredField("mCamera").apply { isAccessible = true }.get(scan) as Camera
        // One YUV 4:2:0 preview frame: 640 × 480 × 3 / 2 = 460800 bytes, which is the full-size Y
        // plane plus quarter-size U and V planes.
        val frame = ByteArray(640 * 480 * 3 / 2)
        // Each poll pushes a fresh frame until the screen finishes, so a frame that arrives before
        // the reader is ready does not stall the test.
        waitUntil { shadowOf(camera).invokePreviewCallback(frame); scan.isFinishing }
        val info = Gson().fromJson(shadowOf(scan).resultIntent.getStringExtra("bankCardInfo"), BankCardScanInfo::class.java)
        // The result keeps the number exactly as it was read, spaces included, and also carries a
        // bank name.
        assertEquals("6214 8300 0000 0001", info.num)
        assertEquals("招商银行", info.name)
    }

    @Test
    fun aPausedScanStopsItsReaderAndScansAgainOnResume() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        BankCardRecognition.seenCardNumber = "6214 8300 0000 0001"
        login()
        val controller = Robolectric.buildActivity(BankCardCameraScanActivity::class.java).setup()
        val scan = controller.get()
        val preview = scan.bankcardscan_layout_surface
        // This time the view holds a texture before the callback, so it is still available after
        // resume and no new availability callback arrives. The resume path has to restart scanning
        // without one.
        preview.setSurfaceTexture(SurfaceTexture(false))
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(preview.surfaceTexture!!, preview.width, preview.height)
        val reader = field(scan, "mDecoder") as Thread
        // The test requires the reader thread to have ended by the time pause returns.
        controller.pause()
        assertFalse(reader.isAlive)
        controller.resume() // the surface stays as it was: no new availability callback
        // mCamera is read after resume, so the frames reach whichever camera the screen holds now.
        val camera = field(scan, "mCamera") as Camera
        waitUntil { shadowOf(camera).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2)); scan.isFinishing }
        assertEquals("6214 8300 0000 0001", result(scan).num)
    }

    /** Reads that each differ from the card in one digit, one frame each: the per-digit vote gives the card. */
    @Test
    fun eachFrameIsReadOnceAndTheVotedNumberIsHandedBack() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        // At confidence 0.9, below the 1f that noCard restores, one read does not end the scan.
        // Reads are collected and voted per digit, as the test's comment describes.
        BankCardRecognition.seenConfidence = 0.9f
        login()
        val scan = Robolectric.buildActivity(BankCardCameraScanActivity::class.java).setup().get()
        val preview = scan.bankcardscan_layout_surface
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), preview.width, preview.height)
        val camera = field(scan, "mCamera") as Camera
        val card = "6214830000000001"
        for (i in 0 until 17) {
            // Read i raises digit i % 16 by one, modulo 10. For example, i = 0 turns the leading 6
            // into 7, and i = 16 changes that same digit again. No position is wrong in more than
            // 2 of the 17 reads, so each position's majority is the true digit.
            val read = StringBuilder(card).apply { setCharAt(i % 16, '0' + (card[i % 16] - '0' + 1) % 10) }.toString()
            BankCardRecognition.seenCardNumber = read
            shadowOf(camera).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2))
            // The test waits until each read shows on screen before setting the next one, so every
            // frame is read with its own number. Waiting also stops as soon as the screen
            // finishes.
            waitUntil { scan.bank_id_card_number.text.toString() == read || scan.isFinishing }
        }
        waitUntil { scan.isFinishing }
        assertEquals(card, result(scan).num)
    }
}
