package com.cynero.kskd.module.certification.face_plus.idcard

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.certification.PHONE
import com.cynero.kskd.R
import com.cynero.kskd.module.certification.face_plus.liveness.LivenessActivity
import com.cynero.kskd.module.certification.open
import com.cynero.kskd.module.certification.photo
import com.cynero.kskd.module.certification.reach
import com.cynero.kskd.module.certification.tapDialog
import kotlinx.android.synthetic.main.activity_idcard_from_album.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class IdCardFromAlbumActivityTest : AppTestBase() {

    /** Picks a side's photo from the album (EasyPhotos' screen, which takes it from the host's picker). */
    private fun fromAlbum(screen: IdCardFromAlbumActivity, side: Int) {
        (if (side == 16) screen.fl_front else screen.fl_back).performClick()
        tapDialog(R.id.tv_photo)
        // The intent handed on is the one the screen just started for a result, so the pick
        // answers that exact request.
        pickFromAlbum(screen, shadowOf(screen).nextStartedActivityForResult.intent)
    }

    @Test
    fun facePlusCardFromCameraAndAlbumIsSubmittedWithEdits() {
        login()
        val screen = open<IdCardFromAlbumActivity>("realNameSource" to "face++", "ocrSource" to "ocrNormal")
        // the front from the camera: the host's camera writes the photo where the app asked
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "host.camera"; name = "Camera" } })
        screen.fl_front.performClick()
        tapDialog(R.id.tv_camera)
        val shot = shadowOf(screen).nextStartedActivityForResult
        // The screen asks for the photo at EXTRA_OUTPUT. The test maps that content URI back to a
        // file path through its DATA column and writes a photo there before returning RESULT_OK,
        // as a camera app would.
        val out = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val file = File(app.contentResolver.query(out, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) })
        photo(file.name, file.parentFile!!)
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null)
        // Waits for two things: the front read must fill the name field, and Db.files must hold
        // exactly one entry.
        waitUntil { screen.et_name.text.toString() == "张三" && Db.files.size == 1 }
        fromAlbum(screen, 17)
        waitUntil { screen.tv_submit.isSelected }
        // The start date comes from the back side read. The address edited afterwards is what gets
        // stored as domicile_address, and the screen returns result code 666.
        assertEquals("2015.01.01", screen.et_date_start.text.toString())
        screen.et_address.setText("北京市西城区")
        screen.tv_submit.performClick()
        waitUntil { screen.isFinishing }
        assertEquals("北京市西城区", Db.byPhone(PHONE)!!.idCard!!.get("domicile_address").asString)
        assertEquals(666, shadowOf(screen).resultCode)
    }

    @Test
    fun aliCardIsReadByTheBackendThenLivenessGetsTheRpToken() {
        login()
        val screen = open<IdCardFromAlbumActivity>("realNameSource" to "ali", "ocrSource" to "ocrNormal")
        fromAlbum(screen, 16)
        // The back is picked only after the front's number appears, so the two reads do not
        // overlap.
        waitUntil { screen.et_idcard.text.toString() == "110101199001011234" }
        fromAlbum(screen, 17)
        waitUntil { screen.tv_submit.isSelected }
        screen.tv_submit.performClick()
        val liveness = reach<LivenessActivity>()
        assertEquals("ali", liveness.realNameSource)
        // Liveness must receive the same rp token stored for the user, so the ali check runs with
        // the token produced by this step.
        assertEquals(Db.byPhone(PHONE)!!.rpToken, liveness.rpToken)
    }
}
