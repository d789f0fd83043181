/*
 * Common base for the loan-status fragments; it adds an abstract refresh, so code holding the base
 * type can reload any subclass the same way.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import com.cynero.kskd.base.BaseAppFragment
import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.base.BasePresenter

/**
 *
 * Filename:    LoanStatusBaseFragment
 */
abstract class LoanStatusBaseFragment<P : BasePresenter<T>, T : BaseContract.IView> : BaseAppFragment<P, T>() {

    abstract fun refresh()

}
