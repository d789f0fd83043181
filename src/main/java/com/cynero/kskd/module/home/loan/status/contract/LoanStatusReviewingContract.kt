/*
 * Contract for the in-review screen: the presenter loads examine info for a status integer and
 * fetches a hint, and the view has a display callback for each.
 */
package com.cynero.kskd.module.home.loan.status.contract

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.net.kskd.model.LoanExamineInfoModel

/**
 *
 * Filename:    LoanStatusReviewingContract
 */
interface LoanStatusReviewingContract {

    interface View : BaseContract.IView {
        fun showLoanInfo(loanExamineInfoModel: LoanExamineInfoModel)
        fun showHintMessage()
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun loanInfo(status: Int)
        fun getHintMessage()
    }

}
