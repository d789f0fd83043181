/*
 * Requests the loan status and the hint messages from KskdApi and passes the results to the view.
 * Each request runs through BasePresenter's execute with an onNext handler for the KskdResponse
 * and an onError handler. mView is nullable, so view calls are skipped when it is null.
 */
package com.cynero.kskd.module.home.loan.status.presenter

import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.bean.LoanStatusBean
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusLoaningContract
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.net.kskd.KskdResponse
import com.cynero.kskd.net.kskd.model.HintMessageModel
import com.cynero.kskd.util.HintMessageUtil

/**
 * 放款中
 */

class LoanStatusLoaningPresenter(
        fragment: RxFragment,
        view: LoanStatusLoaningContract.View)
    : BasePresenter<LoanStatusLoaningContract.View>(fragment, view), LoanStatusLoaningContract.Presenter {

    override fun loanStatus() {
        // Needs the fragment to be attached: a null fragment or activity makes !! throw before the
        // request is made.
        execute(KskdApi.getService(mFragment?.activity!!).loanStatus()) {
            onNext { response: KskdResponse<LoanStatusBean> ->
                if (response.hasData) {
                    mView?.showLoanStatus(response.data!!)
                } else {
                    mView?.toastFail(response.msg+"")
                }
            }
            onError { e: Throwable ->
                e.printStackTrace()

                mView?.toastError(e)
            }
        }
    }

    override fun getHintMessage() {
        execute(KskdApi.getService(mFragment?.activity!!).getHintMessage()) {
            onNext { response: KskdResponse<List<HintMessageModel>> ->
                if (response.hasData) {
                    val hintMessages = response.data

                    // An empty or null list skips the save, but showHintMessage below still runs.
                    if (hintMessages != null && hintMessages.isNotEmpty()) {
                        HintMessageUtil.save(mFragment?.activity!!, response.data!!)
                    }

                    mView?.showHintMessage()
                }
            }
            onError { e: Throwable ->
                e.printStackTrace()

                // A failed request also calls showHintMessage; only a response without data calls
                // nothing on the view.
                mView?.showHintMessage()
            }
        }
    }
}
