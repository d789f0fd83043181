/*
 * Presenter for a review-failed loan screen that fetches loan info and sends a reset request,
 * passing the results to the view. Both calls build the service from the fragment's activity and
 * run through the base class's execute, and each view update is skipped while mView is null.
 */
package com.cynero.kskd.module.home.loan.status.presenter

import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusReviewFailContract
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.net.request.JsonRequestBody

/**
 * @Title 审核失败
 */
class LoanStatusReviewFailPresenter(
    fragment: RxFragment,
    view: LoanStatusReviewFailContract.View
) :
    BasePresenter<LoanStatusReviewFailContract.View>(fragment, view),
    LoanStatusReviewFailContract.Presenter {

    override fun loanInfo(status: Int) {
        // The !! throws if the fragment has no activity at call time.
        execute(KskdApi.getService(mFragment?.activity!!).loanInfo(status)) {
            onNext {
                // Data is shown only when hasData; otherwise the server message is toasted.
                if (it.hasData) {
                    mView?.showLoanInfo(it.data!!)
                } else {
                    mView?.toastFail(it.msg + "")
                }
            }
            onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }

    override fun reset() {
        mView?.showLoading("")
        val map = HashMap<String, Any>()
        // The reset body is the JSON object with global_status set to 2.
        map["global_status"] = 2
        execute(KskdApi.getService(mFragment?.activity!!).reset(JsonRequestBody.create(map))) {
            // The next step follows whether or not the reset succeeded
            onNext {
                // Loading is hidden on both paths so the indicator never outlives the request.
                mView?.hideLoading()
                if (!it.isOk()) {
                    mView?.toastFail(it.msg + "")
                }
                mView?.nextStep()
            }
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.toastError(it)
                mView?.nextStep()
            }
        }
    }
}
