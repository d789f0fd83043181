/*
 * Declares the bank-card scan contract: the presenter takes an image file and reports the
 * recognized card back to the view through getBankCardInfoSuccess.
 */
package com.cynero.kskd.module.certification.face_plus.bankcard

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.module.certification.step.card.BankCardScanInfo
import java.io.File

interface BankCardCameraScanContract {
    interface View : BaseContract.IView {
        fun getBankCardInfoSuccess(bankCardScanInfo: BankCardScanInfo)
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun getBankCardInfo(file: File)
    }
}
