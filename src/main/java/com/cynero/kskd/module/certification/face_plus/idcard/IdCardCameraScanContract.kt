/*
 * View and presenter pair for reading one side of an ID card from an image file: the view gets
 * back a filled IdCardBean, a failure message, or a Throwable.
 */
package com.cynero.kskd.module.certification.face_plus.idcard

import com.megvii.idcardquality.bean.IDCardAttr
import com.cynero.kskd.base.BaseContract

import java.io.File

interface IdCardCameraScanContract {
    interface View : BaseContract.IView {
        /**
         * face++身份证识别接口调用成功
         */
        fun doOcrFacePlusPlusSuccess(idCardBean: IdCardBean)

        /**
         * face++身份证识别接口调用失败
         */
        fun doOcrFacePlusPlusFail(msg: String?)

        /**
         * face++身份证识别接口调用异常
         */
        fun doOcrFacePlusPlusError(e: Throwable)
    }

    interface Presenter : BaseContract.IPresenter<View> {
        /**
         * 身份证识别
         */
        fun doOcrFacePlusPlus(file: File, type: IDCardAttr.IDCardSide)
    }
}
