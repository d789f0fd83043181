/*
 * Declares the view and presenter for recognizing an ID card from picked images, with two OCR
 * providers, a file upload step, saving of the recognized fields and an update call. An integer
 * side is passed into uploadFile and the OCR calls and comes back in the matching view callbacks,
 * so the view can tell front results from back results. The save methods all take the same eight
 * strings: front and back file paths, name, number, address, issuing authority, validity and race.
 */
package com.cynero.kskd.module.certification.face_plus.idcard

import com.cynero.kskd.base.BaseContract

import java.io.File

/**
 * 身份证识别
 */
interface IdCardFromAlbumContract {
    /**
     * Success callbacks carry the side they answer; the Ali OCR failure callback gets only the
     * side, with no message.
     */
    interface View : BaseContract.IView {
        /**
         * face++身份证识别接口调用成功
         */
        fun doOcrFacePlusPlusSuccess(file: File, side: Int)

        /**
         * 阿里身份证识别接口调用成功
         */
        fun doOcrAliSuccess(side: Int)

        /**
         * 阿里身份证识别接口调用失败
         */
        fun doOcrAliFail(side: Int)

        /**
         * 上传文件成功
         */
        fun uploadFileSuccess(fileUrl: String, side: Int)

        /**
         * 保存身份证信息成功
         */
        fun saveOcrSuccess(token: String?)

        /**
         * 保存身份证信息失败
         */
        fun saveOcrFail(msg: String?)

        /**
         * 保存身份证信息异常
         */
        fun saveOcrError(e: Throwable)

        /**
         * 更新身份证信息接口调用成功
         */
        fun updateIdCardInfoSuccess()
    }

    /**
     * doOcrFaceAli takes a file URL, such as the one delivered by uploadFileSuccess, while
     * doOcrFacePlusPlus takes a local path; both also receive an IdCardBean.
     */
    interface Presenter : BaseContract.IPresenter<View> {
        /**
         * 上传文件
         */
        fun uploadFile(file: File, side: Int)

        /**
         * face++身份证识别
         */
        fun doOcrFacePlusPlus(path: String, side: Int, idCardBean: IdCardBean)

        /**
         * 阿里身份证识别
         */
        fun doOcrFaceAli(fileUrl: String, side: Int, idCardBean: IdCardBean)

        /**
         * 阿里保存身份证信息
         */
        fun aliSaveOcr(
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
         * 阿里保存身份证信息
         */
        fun aliSaveOcrForDetail(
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
         * face++保存身份证信息
         */
        fun facePlusPlusSaveOcr(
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
         * face++保存身份证信息
         */
        fun facePlusPlusSaveOcrForDetail(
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
         * 更新身份证信息
         */
        fun updateIdCardInfo()
    }
}
