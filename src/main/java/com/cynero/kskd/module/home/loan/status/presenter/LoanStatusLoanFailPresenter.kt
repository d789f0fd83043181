/*
 * Drives the loan-failed status screen by firing one request per method through BasePresenter's
 * execute and routing the outcome to the view. Responses carrying data reach a show method; other
 * responses toast their message, and request errors are printed and passed to toastError.
 * Confirming the failure also broadcasts a loan-status refresh, whether the response is fine, not
 * ok, or an error.
 */
package com.cynero.kskd.module.home.loan.status.presenter

import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.bean.LoanStatusBean
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.module.certification.step.card.NewBankCardBean
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusLoanFailContract
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.net.kskd.KskdResponse

/**
 * 描述：
 * 无法到账Presenter类
 */
class LoanStatusLoanFailPresenter(
    fragment: RxFragment,
    view: LoanStatusLoanFailContract.View
) :
    BasePresenter<LoanStatusLoanFailContract.View>(
        fragment, view
    ), LoanStatusLoanFailContract.Presenter {

    override fun loanStatus() {
        // The service needs the fragment's activity, so calling this while the fragment has no
        // activity throws.
        execute<KskdResponse<LoanStatusBean>>(KskdApi.getService(mFragment?.activity!!).loanStatus()) {
            this.onNext {
                if (it.hasData) {
                    mView?.showLoanStatus(it.data!!)
                } else {
                    mView?.toastFail("${it.msg}")
                }
            }
            this.onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }

    override fun getUserBankCardList() {
        execute<KskdResponse<NewBankCardBean>>(KskdApi.getService(mFragment?.activity!!).getUserBankCardList(2, 1)) {
            this.onNext {
                if (it.hasData) {
                    // Only the card field of the returned data reaches the view.
                    mView?.showBankCard(it.data!!.card)
                } else {
                    mView?.toastFail("${it.msg}")
                }
            }
            this.onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }

    override fun loanFailConfirm() {
        execute<KskdResponse<Any?>>(KskdApi.getService(mFragment?.activity!!).loanFailConfirm()) {
            this.onNext {
                if (!it.isOk) {
                    mView?.toastFail("${it.msg}")
                }
                // The refresh is sent even when isOk is false, after the failure toast.
                BroadcastConst.refreshLoanStatus(mFragment?.activity!!)
            }
            this.onError {
                it.printStackTrace()
                mView?.toastError(it)
                // Refreshing on error too means the status screen reloads whatever the request's
                // outcome.
                BroadcastConst.refreshLoanStatus(mFragment?.activity!!)
            }
        }
    }
}
