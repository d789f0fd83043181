/*
 * Pairs a view and a presenter for the loan-in-progress screen: the presenter loads loan status
 * and a hint message, and the view has one display callback for each.
 */
package com.cynero.kskd.module.home.loan.status.contract

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.bean.LoanStatusBean

/**
 * 放款中
 * Filename:    LoanStatusLoaningContract
 */
interface LoanStatusLoaningContract {

    interface View : BaseContract.IView {
        fun showLoanStatus(loanStatusBean: LoanStatusBean)
        fun showHintMessage()
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun loanStatus()
        fun getHintMessage()
    }

}
