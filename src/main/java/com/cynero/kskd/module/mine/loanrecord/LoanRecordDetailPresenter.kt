/*
 * Fetches one loan record's detail through the API service and passes the outcome to the view: the
 * data when the payload is ok, its message when it is not, and the throwable on a request error.
 */
package com.cynero.kskd.module.mine.loanrecord

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi

class LoanRecordDetailPresenter(activity: RxAppCompatActivity, view: LoanRecordDetailContract.View) : BasePresenter<LoanRecordDetailContract.View>(activity, view), LoanRecordDetailContract.Presenter {

    override fun getLoanRecordDetail(summary_id: Int) {
        execute(KskdApi.getService(mActivity!!)
                .getLoanRecordDetail(summary_id)) {

            onNext { payload ->
                if (payload.isOk) {
                    // An ok payload whose data is null reaches no view callback at all.
                    payload.data?.let {
                        mView?.getLoanRecordDetailSuccessful(it)
                    }
                } else {
                    mView?.getLoanRecordDetailFail(payload.msg)
                }
            }

            onError {
                it.printStackTrace()
                mView?.getLoanRecordDetailError(it)
            }
        }
    }
}
