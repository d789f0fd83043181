/*
 * Contract for the review-timeout screen: it combines the loanInfo and reset calls of the
 * review-failed contract with the hint message pair of the reviewing contract.
 */
package com.cynero.kskd.module.home.loan.status.contract

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.net.kskd.model.LoanExamineInfoModel

/**
 *
 * Filename:    LoanStatusReviewTimeOutContract
 */
interface LoanStatusReviewTimeOutContract {

    interface View : BaseContract.IView {
        fun showLoanInfo(loanExamineInfoModel: LoanExamineInfoModel)
        fun showHintMessage()
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun loanInfo(status: Int)
        fun reset()
        fun getHintMessage()
    }

}
