/*
 * Minimal contract for the pending-repayment screen: the presenter's repayInfo request pairs with
 * the view's single showRepayInfo callback.
 */
package com.cynero.kskd.module.home.loan.status.contract

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.bean.RepayBean

/**
 * 待还款
 * Filename:    LoanStatusRepayingContract
 */
interface LoanStatusRepayingContract {

    interface View : BaseContract.IView {
        fun showRepayInfo(repayBean: RepayBean)
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun repayInfo()
    }
}
