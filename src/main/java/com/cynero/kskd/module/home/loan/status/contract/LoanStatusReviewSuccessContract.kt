/*
 * Contract for the review-approved screen. It covers loan info, applying for the loan with a
 * chosen card id, trust protocol setup and sign status, and document lists. Unlike the other
 * review contracts, showLoanInfo here accepts a null model.
 */
package com.cynero.kskd.module.home.loan.status.contract

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.module.protocol.DocumentBean
import com.cynero.kskd.net.kskd.model.LoanExamineInfoModel

import java.util.ArrayList

/**
 * 审核成功
 * Filename:    LoanStatusReviewSuccessContract
 */
interface LoanStatusReviewSuccessContract {

    interface View : BaseContract.IView {
        fun showLoanInfo(loanExamineInfoModel: LoanExamineInfoModel?)
        fun showTrustSignStatus(status: Int, fileUrl: String)
        fun showDocument(type: Int, list: ArrayList<DocumentBean>)
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun loanInfo(status: Int)
        fun applyLoan(bankCardId: Int)
        fun initTrustProtocol()
        fun getTrustSignStatus()
        fun document(type: Int)
    }

}
