/*
 * Starts the system camera to take one picture into a uri chosen by the caller, with the outcome
 * delivered to the activity's onActivityResult.
 */
package cn.jalrimex.comm.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

/**
 * 拍照
 */
object PhotoUtils {

    /**
     * Opens the camera; the picture is written to imageUri and the result comes back to the
     * activity under requestCode.
     */
    fun takePicture(activity: Activity, imageUri: Uri?, requestCode: Int) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The grant flags let the camera app write to a uri that this app owns, such as a content
        // uri served by a provider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        activity.startActivityForResult(intent, requestCode)
    }
}
