/*
 * Placeholder loan-status screen that acts as its own view, builds a plain BasePresenter and
 * inflates an empty-state layout; it does nothing on init or refresh.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import com.cynero.kskd.R
import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.base.BasePresenter

/**
 *
 * Filename:    LoanStatusEmptyFragment
 */
class LoanStatusEmptyFragment : LoanStatusBaseFragment<BasePresenter<BaseContract.IView>, BaseContract.IView>(), BaseContract.IView {

    override fun initPresenter(): BasePresenter<BaseContract.IView> {
        return BasePresenter(this@LoanStatusEmptyFragment, this@LoanStatusEmptyFragment)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_loan_status_empty
    }

    override fun initView() {

    }

    /**
     * There is no data to reload, so refresh is a no-op.
     */
    override fun refresh() {

    }
}
