/*
 * Contract for the review-failed screen: the presenter loads examine info for a status integer and
 * can reset, and the view shows that info or moves on through nextStep.
 */
package com.cynero.kskd.module.home.loan.status.contract

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.net.kskd.model.LoanExamineInfoModel

/**
 * 审核失败
 * Filename:    LoanStatusReviewFailContract
 */
interface LoanStatusReviewFailContract {

    interface View : BaseContract.IView {
        fun showLoanInfo(loanExamineInfoModel: LoanExamineInfoModel)
        fun nextStep()
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun loanInfo(status: Int)
        fun reset()
    }
}
