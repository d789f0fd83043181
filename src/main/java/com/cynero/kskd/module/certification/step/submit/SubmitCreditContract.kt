/*
 * Declares the contract between the loan-submission screen and its presenter. Presenter lists the
 * screen's requests for loan details, bank cards, protocols, trust signing and loan submission,
 * and View lists the callbacks that receive their results. A submission reports through one of
 * three View callbacks: success, a failure with a message, or a thrown error.
 */
package com.cynero.kskd.module.certification.step.submit

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.module.certification.step.card.CardInfo
import com.cynero.kskd.module.protocol.DocumentBean
import com.cynero.kskd.net.kskd.model.SelectItem
import java.util.ArrayList

interface SubmitCreditContract {

    interface View : BaseContract.IView {
        /**
         * The list may be null, so implementations must handle having no default loan uses.
         */
        fun getDefaultLoanUseInfo(defaultUseList: ArrayList<SelectItem>?)
        fun getLoanInfoSuccess(bean: SubmitLoanBean)

        fun hasUserBankCardInfo(cardInfo: CardInfo)

        fun startPolling()

        fun resetPollStatus()

        fun recordTrustSignStatus(status: Int, showPdf: Boolean)




        fun submitLoanSuccess()

        fun submitLoanFail(errMsg: String?)

        fun submitLoanError(t: Throwable)

        fun initTrustProtocolSuccess()
        /*协议列表*/
        fun protocolList(list: ArrayList<DocumentBean>)
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun getTrustSignUrl()

        fun getTrustSignStatus(showPdf: Boolean)

        fun getLoanInfoBefore()

         fun getUserBankCardList(type: Int, loan: Int)

        fun getApplyProtocol()

        fun getSelectConfigInfo()

        fun submitLoan(loanUseId: String,bankCardId: Int)

        fun appList()
        /*启动信审-广告*/
        fun advertiseLoanRequestPush()
        fun initTrustProtocol()
    }
}
