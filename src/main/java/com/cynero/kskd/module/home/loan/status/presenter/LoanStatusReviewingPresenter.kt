/*
 * Presenter for the loan-under-review screen that asks KskdApi for loan info and hint messages,
 * then passes the results to the view. Each call runs through execute with onNext and onError
 * handlers, and the fragment must be attached to an activity because that activity is
 * force-unwrapped.
 */
package com.cynero.kskd.module.home.loan.status.presenter

import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusReviewingContract
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.HintMessageUtil

/**
 * <p>审核中的presenter
 *
 */

class LoanStatusReviewingPresenter(fragment: RxFragment,
                                   view: LoanStatusReviewingContract.View) : BasePresenter<LoanStatusReviewingContract.View>(fragment, view), LoanStatusReviewingContract.Presenter {

    override fun loanInfo(status: Int) {
        execute(KskdApi.getService(mFragment?.activity!!).loanInfo(status)) {
            onNext {
                // Only a response flagged hasData reaches showLoanInfo; otherwise the response
                // message is shown as a failure toast.
                if (it.hasData) {
                    mView?.showLoanInfo(it.data!!)
                } else {
                    mView?.toastFail(it.msg + "")
                }
            }
            onError {
                mView?.toastError(it)
            }
        }
    }

    override fun getHintMessage() {
        execute(KskdApi.getService(mFragment?.activity!!).getHintMessage()) {
            onNext {
                if (it.hasData) {
                    // Empty data is not saved. showHintMessage still runs for any hasData response
                    // and on error, so the view shows whatever HintMessageUtil holds.
                    if (it.data?.isNotEmpty() == true) {
                        HintMessageUtil.save(mFragment?.activity!!, it.data!!)
                    }
                    mView?.showHintMessage()
                }
            }
            onError {
                mView?.showHintMessage()
            }
        }
    }
}
