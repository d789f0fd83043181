/*
 * Drives the user detail screen through its rows, logout, an expired id card and the avatar
 * change. An avatar change can take three paths: the album picker, the camera with a crop, and a
 * file that is not a picture. Each path taps the avatar and picks a choice in the dialog. It then
 * consumes the picker intent the screen started for a result, and hands back a result for that
 * same intent with receiveResult. The camera and crop steps fake what the outside apps would do,
 * through the content resolver and a RoboCursor. Uploads are confirmed on the Db backend.
 */
package com.cynero.kskd.module.mine.detail

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.module.certification.face_plus.idcard.IdCardScanActivity
import com.cynero.kskd.module.mine.certified
import com.cynero.kskd.module.mine.common.CertificationInfoActivity
import com.cynero.kskd.module.mine.common.ChangePasswordActivity
import com.cynero.kskd.module.mine.common.PermissionSettingActivity
import com.cynero.kskd.module.mine.latestToast
import com.cynero.kskd.module.mine.signedIn
import com.cynero.kskd.module.mine.started
import com.cynero.kskd.util.Store
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import kotlinx.android.synthetic.main.activity_user_detail.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import java.io.File

class UserDetailActivityTest : AppTestBase() {

    /**
     * Builds the screen and runs it through create, start and resume, so its views and first calls
     * exist before a test taps anything.
     */
    private fun open() = Robolectric.buildActivity(UserDetailActivity::class.java).setup().get()

    /**
     * Writes a 320x240 ARGB JPEG at quality 90 into the file, creating missing parent directories
     * first, and returns the same file.
     */
    private fun picture(file: File) = file.apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** Taps the avatar and picks [choice] (R.id.tv_camera or R.id.tv_photo); returns the picker the app started. */
    private fun UserDetailActivity.changeAvatar(choice: Int): Intent {
        ll_head.performClick()
        // The choice dialog is the most recent dialog shown, so its row is looked up there and not
        // in the activity.
        ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
        // Taking the intent consumes it from the started queue. The caller keeps it to pair with
        // receiveResult later.
        return shadowOf(this).nextStartedActivityForResult.intent
    }

    @Test
    fun verifiedUserOpensRowsAndLogsOut() {
        certified("13900000031")
        // The token is read before logout, because afterwards it is checked to be gone from the
        // backend's sessions.
        val token = Store.getUser()!!.token
        val detail = open()
        // The certification status is filled in after a call answers, so the rows are tapped only
        // once it reads as certified.
        waitUntil { detail.tv_author_status.text == "已认证" }
        detail.ll_certification.performClick()
        started(CertificationInfoActivity::class.java)
        detail.ll_change_password.performClick()
        started(ChangePasswordActivity::class.java)
        detail.ll_permission.performClick()
        started(PermissionSettingActivity::class.java)

        detail.tv_exit.performClick()
        waitUntil { detail.isFinishing }
        assertFalse(Store.checkLogin())
        // Logout must both clear the local login and end the session on the backend.
        assertFalse(Db.sessions.containsKey(token))
    }

    @Test
    fun expiredIdCardIsScannedAgain() {
        // A validity end of 20000101 lies in the past, so the status becomes expired and the row
        // leads to a new id card scan.
        certified("13900000032", validEnd = "20000101")
        val detail = open()
        waitUntil { detail.tv_author_status.text == "已过期" }
        detail.ll_certification.performClick()
        assertEquals("ocrUserDetail", started(IdCardScanActivity::class.java).getStringExtra("ocrSource"))
    }

    @Test
    fun albumPhotoBecomesTheAvatar() {
        val user = signedIn("13900000033")
        val detail = open()
        pickFromAlbum(detail, detail.changeAvatar(R.id.tv_photo))
        waitUntil { Store.getUser()!!.avatar_url.isNotEmpty() }
        // The avatar URL the app stored must equal the one the backend holds for this user.
        assertEquals(user.avatar, Store.getUser()!!.avatar_url)
        assertEquals("上传成功", latestToast())
    }

    @Test
    fun cameraPhotoIsCroppedThenUploaded() {
        val user = signedIn("13900000034")
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "camera.Shoot" } }
        // Robolectric's package manager resolves nothing for ACTION_IMAGE_CAPTURE unless an
        // activity is registered, so a camera app is added that answers it.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        val detail = open()
        val shoot = detail.changeAvatar(R.id.tv_camera)
        // the camera app saves its photo where the media store row says
        val row = shoot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo file the camera app would produce is written under the cache directory.
        val photo = picture(File(detail.cacheDir, "DCIM/shot.jpg"))
        // A query on the output row returns one DATA column holding the photo's path. This is how
        // the screen can find the file from the URI it gave the camera.
        shadowOf(detail.contentResolver).setCursor(row, RoboCursor().apply {
            setColumnNames(listOf(MediaStore.Images.Media.DATA))
            setResults(arrayOf(arrayOf(photo.path)))
        })
        // The result carries an empty intent, so the photo can only be reached through the row
        // queried above.
        shadowOf(detail).receiveResult(shoot, Activity.RESULT_OK, Intent())

        // A successful shot is followed by a request to crop it, and that request is consumed
        // here.
        val crop = shadowOf(detail).nextStartedActivityForResult.intent
        assertEquals("com.android.camera.action.CROP", crop.action)
        // the crop app writes its output through the uri it was given
        detail.contentResolver.openOutputStream(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!
            .use { Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, Intent())
        // The upload is confirmed once the backend user has an avatar, and the stored file must
        // have content.
        waitUntil { user.avatar.isNotEmpty() }
        assertTrue(Db.file(user.avatar)!!.bytes.isNotEmpty())
    }

    @Test
    fun albumFileThatIsNoPictureIsNotUploaded() {
        val user = signedIn("13900000035")
        val detail = open()
        val album = detail.changeAvatar(R.id.tv_photo)
        // The album picker is built from the very intent the screen sent, so it receives the
        // screen's own extras.
        val screen = Robolectric.buildActivity(EasyPhotosActivity::class.java, album).setup().get()
        ShadowBitmapFactory.setAllowInvalidImageData(false) // the host decodes pictures only, as a device does
        // An image row is inserted and filled with 64 bytes that are not a picture.
        val damaged = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())!!
        app.contentResolver.openOutputStream(damaged)!!.use { it.write(ByteArray(64)) }
        // The picker's own inner pick is answered with that row. Then the picker's result code and
        // intent are relayed back to the detail screen.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(damaged))
        shadowOf(detail).receiveResult(album, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // Nothing reaches the backend, and the detail screen stays open.
        assertTrue(user.avatar.isEmpty())
        assertFalse(detail.isFinishing)
    }
}
