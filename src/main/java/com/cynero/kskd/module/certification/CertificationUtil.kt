/*
 * Sends the user to the next certification screen through ARouter, based on a provider string and
 * a step type, and compresses ID card images. switchControl is the public entry point and only
 * forwards its arguments to choose. For the ID card step, choose opens either the liveness face
 * screen or an ID card capture screen. For the face step, it opens a result screen chosen by
 * provider. Each destination gets its inputs as string extras.
 */
package com.cynero.kskd.module.certification

import cn.jalrimex.comm.util.ImageUtil
import com.alibaba.android.arouter.launcher.ARouter
import java.io.File

object CertificationUtil {
    /**
     * These are the only two type values choose acts on.
     */
    const val TYPE_IDCARD = "idCard"
    const val TYPE_FACE = "face"

    fun switchControl(
        organizationChoice: String,
        type: String,
        isOcr: Boolean = false,
        isFromUserDetail: Boolean = false
    ) {
        choose(organizationChoice, type, isOcr, isFromUserDetail)
    }

    private fun choose(
        organizationChoice: String,
        type: String,
        isOcr: Boolean = false,
        isFromUserDetail: Boolean = false
    ) {
        // A type matching neither constant leaves the call with no navigation.
        when (type) {
            TYPE_IDCARD -> {
                // With isOcr set, every provider goes to the same face screen, with livenessReset
                // "0" and an empty ali_rpToken.
                if (isOcr) {
                    ARouter.getInstance().build("/certification/face_plus/face")
                        .withString("realNameSource", organizationChoice)
                        .withString("livenessReset", "0")
                        .withString("ali_rpToken", "").navigation()
                } else {
                    // Only "face++" gets the scan screen; "ali" and any unknown provider both fall
                    // back to the album screen.
                    val path = when (organizationChoice) {
                        "face++" -> "/certification/face_plus/idcard_scan"
                        "ali" -> "/certification/face_plus/idcard_from_album"
                        else -> "/certification/face_plus/idcard_from_album"
                    }
                    // ocrSource tells the target screen whether the flow started from user detail
                    // ("ocrUserDetail") or elsewhere ("ocrNormal").
                    ARouter.getInstance().build(path)
                        .withString("realNameSource", organizationChoice)
                        .withString("ocrSource", if (!isFromUserDetail) "ocrNormal" else "ocrUserDetail")
                        .navigation()
                }
            }
            TYPE_FACE -> {
                // A provider other than "ali" or "face++" opens nothing for the face step.
                when (organizationChoice) {
                    "ali" -> {
                        ARouter.getInstance().build("/certification/rp_auth_result").navigation()
                    }
                    "face++" -> {
                        // The face++ result screen gets fixed extras here: livenessReset "2",
                        // livenessStatus "1000", and an empty request id and confidence.
                        ARouter.getInstance().build("/certification/face_plus/face_result")
                            .withString("livenessReset", "2")
                            .withString("livenessStatus", "1000").withString("livenessRequestId", "")
                            .withString("livenessConfidence", "").navigation()
                    }
                }
            }
        }
    }

    /**
     * Passes 856 and 540 and 1024 * 1024 = 1,048,576 to ImageUtil.compressImage, then wraps the
     * path it returns in a File without checking that the file exists.
     */
    fun getCompressIdCardImagePath(path: String): File {
        val compressedImagePath =
            ImageUtil.compressImage(path, 856, 540, 1024 * 1024)

        return File(compressedImagePath)
    }
}
