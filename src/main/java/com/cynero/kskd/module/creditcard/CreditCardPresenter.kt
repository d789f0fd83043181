/*
 * Fetches the home credit-card data and passes it to the view. Any response that is not ok, and
 * any request error, sends null to showCreditCardData, so the view handles both data and the empty
 * state through one method.
 */
package com.cynero.kskd.module.creditcard

import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi

class CreditCardPresenter(fragment: RxFragment, view: CreditCardContract.View) :
    BasePresenter<CreditCardContract.View>(fragment, view), CreditCardContract.Presenter {

    override fun getHomeCreditCardData() {
        // The fragment must be attached to an activity, or the !! throws before any request is
        // made.
        execute(KskdApi.getService(mFragment?.activity!!).getHomeCreditCardData("1")) {
            onNext {
                if (it.isOk()) {
                    mView?.showCreditCardData(it.data)
                } else {
                    mView?.showCreditCardData(null)
                }
            }
            // The error toast is shown first, then the view is told there is no data.
            onError {
                it.printStackTrace()
                mView?.toastError(it)
                mView?.showCreditCardData(null)
            }
        }
    }

}
