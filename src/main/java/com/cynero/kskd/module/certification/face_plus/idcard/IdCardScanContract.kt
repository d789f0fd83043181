/*
 * Declares the view and presenter for a scan flow that uploads card images, submits the recognized
 * fields, saves user ID card info and starts a Face++ liveness authorization. The int type given
 * to uploadFile comes back with the uploaded URL in uploadFileSuccess.
 */
package com.cynero.kskd.module.certification.face_plus.idcard

import com.cynero.kskd.base.BaseContract

import java.io.File

interface IdCardScanContract {
    interface View : BaseContract.IView {
        /**
         * face++上传文件成功
         */
        fun uploadFileSuccess(fileUrl: String, type: Int)

        /**
         * 调用身份证识别接口成功
         */
        fun userIdOcrSuccess()

        /**
         * 调用身份证识别接口失败
         */
        fun userIdOcrFail(msg: String?)

        /**
         * 调用身份证识别接口异常
         */
        fun userIdOcrError(e: Throwable)

        /**
         * 保存用户身份证信息接口调用成功
         */
        fun saveUserOcrSuccess()
    }

    /**
     * userIdCardOcr and its ForDetail variant take identical parameters in the order front path,
     * back path, name, number, address, issuing authority, validity, race.
     */
    interface Presenter : BaseContract.IPresenter<View> {
        /**
         * face++文件上传
         */
        fun uploadFile(file: File, type: Int)

        /**
         * 调用身份证识别接口
         */
        fun userIdCardOcr(
            frontFilePath: String,
            backFilePath: String,
            name: String,
            idCardNo: String,
            address: String,
            issueAuthority: String,
            validDate: String,
            race: String
        )

        /**
         * 调用身份证识别接口
         */
        fun userIdCardOcrForDetail(
            frontFilePath: String,
            backFilePath: String,
            name: String,
            idCardNo: String,
            address: String,
            issueAuthority: String,
            validDate: String,
            race: String
        )

        /**
         * 保存用户身份证信息
         */
        fun saveUserIdCardInfo()

        /**
         * face++活体识别鉴权
         */
        fun authFacePlus()
    }
}
