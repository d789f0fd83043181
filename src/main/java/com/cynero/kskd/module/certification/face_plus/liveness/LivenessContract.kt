/*
 * Ties the liveness screen to its presenter. LivenessActivity calls getFaceIdentifyCache on
 * resume, getFaceLimit or skipFaceIdentify on a tap, getBizToken after permissions and faceVerify
 * after detection. It reacts to the View callbacks by toggling skip mode, requesting permissions,
 * starting capture or opening the result screen.
 */
package com.cynero.kskd.module.certification.face_plus.liveness

import com.cynero.kskd.base.BaseContract

interface LivenessContract {
    interface View : BaseContract.IView {
        /**
         * 获取bizToken成功
         */
        fun getBizTokenSuccess(bizToken: String)

        /**
         * 人脸验证成功
         */
        fun faceVerifySuccess(requestId: String, confidence: String)

        /**
         * 人脸验证失败
         */
        fun faceVerifyFail(status: String, msg: String)

        /**
         * 获取缓存成功,允许略过face识别
         * */
        fun getFaceIdentifyCacheSuccess()

        /**
         * LivenessActivity handles this by turning skip mode off.
         */
        fun getFaceIdentifyCacheFail()

        /**
         * 不限流,可执行人脸识别操作
         * */
        fun faceNoLimit()
    }

    interface Presenter : BaseContract.IPresenter<View> {
        /**
         * 人脸接口获取bizToken
         */
        fun getBizToken(idCardName: String, idCardNo: String, sign: String)

        /**
         * 人脸接口验证认证结果
         */
        fun faceVerify(data: ByteArray, bizToken: String, sign: String)

        /**
         * 获取缓存
         * */
        fun getFaceIdentifyCache()

        /**
         * The view calls this instead of getFaceLimit while in skip mode.
         */
        fun skipFaceIdentify()

        /**
         * 获取免识别次数
         * */
        fun getFaceLimit()
    }
}
