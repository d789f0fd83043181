/*
 * Requests repayment info from KskdApi and either shows it or asks for the loan status to be
 * refreshed. The request runs through BasePresenter's execute, and failures and responses without
 * data become toasts on the view.
 */
package com.cynero.kskd.module.home.loan.status.presenter

import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.bean.RepayBean
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusRepayingContract
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.net.kskd.KskdResponse

/**
 * 还款中
 */

class LoanStatusRepayingPresenter(
        fragment: RxFragment,
        view: LoanStatusRepayingContract.View)
    : BasePresenter<LoanStatusRepayingContract.View>(fragment, view), LoanStatusRepayingContract.Presenter {

    override fun repayInfo() {
        execute(KskdApi.getService(mFragment?.activity!!).repayInfo()) {
            onNext { response: KskdResponse<RepayBean> ->
                if (response.hasData) {
                    val repayInfo = response.data

                    // Only status 65 reaches the view. Any other status, or a null repayInfo
                    // (null?.status is not 65), sends the refresh broadcast on the activity
                    // instead.
                    if (repayInfo?.status == 65) {
                        mView?.showRepayInfo(response.data!!)
                    } else {
                        BroadcastConst.refreshLoanStatus(mFragment?.activity!!)
                    }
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
}
