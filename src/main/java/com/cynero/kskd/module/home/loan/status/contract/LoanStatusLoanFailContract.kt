/*
 * Declares the view and presenter pair for the loan-failed screen: the presenter loads loan status
 * and bank cards and confirms the failure, and the view has callbacks for the status and the card.
 */
package com.cynero.kskd.module.home.loan.status.contract

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.bean.LoanStatusBean
import com.cynero.kskd.module.certification.step.card.CardInfo

/**
 * 放款失败
 * Filename:    LoanStatusLoanFailContract
 */

interface LoanStatusLoanFailContract {

    interface View : BaseContract.IView {
        fun showBankCard(card: CardInfo?)
        fun showLoanStatus(loanStatusBean: LoanStatusBean)
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun getUserBankCardList()
        fun loanStatus()
        fun loanFailConfirm()
    }
}
