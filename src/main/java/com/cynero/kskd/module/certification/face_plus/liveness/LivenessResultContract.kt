/*
 * Pairs the liveness-result screen with its presenter. The activity treats uploadFileSuccess as
 * the cue to call userFaceSave with the returned URL. It hides its loading overlay on
 * uploadFileFail, userFaceSaveSuccess or userFaceSaveFail.
 */
package com.cynero.kskd.module.certification.face_plus.liveness

import com.cynero.kskd.base.BaseContract

import java.io.File

interface LivenessResultContract {

    interface View : BaseContract.IView{

        /**
         * 人脸识别失败原因
         */
        fun faceIdentifyFailSuccess(content: String)

        /**
         * 识别成功上传图片成功
         */
        fun uploadFileSuccess(urlPath:String)

        /**
         * 识别成功上传图片失败
         */
        fun uploadFileFail()

        /**
         * 人脸识别数据保存成功
         */
        fun userFaceSaveSuccess()

        /**
         * The activity only hides its loading overlay here.
         */
        fun userFaceSaveFail()
    }

    interface Presenter : BaseContract.IPresenter<View>{

        /**
         * 上报人脸识别失败，type 为失败类型
         */
        fun faceIdentifyFail(type:Int)

        /**
         * The activity passes only a file for which isFile is true.
         */
        fun uploadFile(file:File)

        /**
         * 远程保存人脸识别信息
         */
        fun userFaceSave(reset:Int,requestId:String,confidence:String,fileUrl:String)
    }
}
