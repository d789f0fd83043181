/*
 * Presenter for a loan-status screen that loads loan info, loads hint messages and resets the loan
 * status. Each request is built from KskdApi with the fragment's activity and run through the base
 * class's execute, whose onNext and onError handlers report back to the view.
 */
package com.cynero.kskd.module.home.loan.status.presenter

import androidx.fragment.app.FragmentActivity
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusReviewTimeOutContract
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.net.request.JsonRequestBody
import com.cynero.kskd.util.HintMessageUtil

class LoanStatusReviewTimeOutPresenter(fragment: RxFragment, view: LoanStatusReviewTimeOutContract.View) :
    BasePresenter<LoanStatusReviewTimeOutContract.View>(fragment, view),
    LoanStatusReviewTimeOutContract.Presenter {

    override fun loanInfo(status: Int) {
        // The non-null assertion throws if the fragment is null or not attached to an activity
        // when the call starts.
        val activity = mFragment?.activity!!
        execute(
            KskdApi.getService(activity)
                .loanInfo(status)
        ) {
            onNext { response ->
                if (response.hasData) {
                    mView?.showLoanInfo(response.data!!)
                } else {
                    // A response without data is shown as a failure toast with the server's
                    // message.
                    mView?.toastFail("${response.msg}")
                }
            }
            onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }


    override fun getHintMessage() {
        val activity: FragmentActivity = mFragment?.activity!!
        execute(
            KskdApi.getService(activity)
                .getHintMessage()
        ) {
            onNext { response ->

                if (response.hasData) {
                    val data = response.data
                    // Hints are saved only when the returned data is non-empty.
                    if (!data.isNullOrEmpty()) {
                        HintMessageUtil.save(mFragment?.activity!!, response.data!!)
                    }
                    // The view is told to show hints on error as well, but not when a response
                    // arrives without data.
                    mView?.showHintMessage()
                }

            }
            onError {
                mView?.showHintMessage()
            }
        }
    }

    override fun reset() {
        // Loading is hidden on both the success and the error path.
        mView?.showLoading("")
        val body = HashMap<String, Any>()
        body["global_status"] = 5
        val activity = mFragment?.activity!!
        execute(
            KskdApi.getService(activity)
                .reset(JsonRequestBody.create(body))
        ) {
            onNext { response ->
                mView?.hideLoading()
                if (!response.isOk()) {
                    mView?.toastFail("${response.msg}")
                }
                // The loan-status refresh broadcast is sent even when the reset failed, on both
                // paths.
                BroadcastConst.refreshLoanStatus(mFragment?.activity!!)
            }
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.toastError(it)
                BroadcastConst.refreshLoanStatus(mFragment?.activity!!)
            }
        }
    }
}
