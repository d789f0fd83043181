/*
 * Loads one page of loan records through KskdApi and hands the outcome to the view, with mode
 * choosing between the refresh and load-more callbacks. Execute registers onNext for server
 * replies and onError for calls that fail, and both branch on mode in the same way.
 */
package com.cynero.kskd.module.mine.loanrecord

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ProjectGlobal.modeLoadMore
import com.cynero.kskd.config.ProjectGlobal.modeRefresh
import com.cynero.kskd.net.kskd.KskdApi

class LoanRecordPresenter(activity: RxAppCompatActivity, view: LoanRecordContract.View) : BasePresenter<LoanRecordContract.View>(activity, view), LoanRecordContract.Presenter {

    override fun getLoanRecord(mode: Int, page: Int) {
        execute(KskdApi.getService(mActivity!!).getNewLoanRecord(page)) {

            onNext { response ->
                if (response.isOk) {
                    // A missing data object, a missing list and an empty list all reach the view
                    // as null, so the view cannot tell them apart.
                    if (response.data == null || response.data?.list == null || response.data?.list!!.isEmpty()) {
                        if (mode == modeRefresh) {
                            mView?.refreshSuccess(null)
                        } else if (mode == modeLoadMore) {
                            mView?.loadMoreSuccess(null)
                        }
                    } else {
                        if (mode == modeRefresh) {
                            mView?.refreshSuccess(response.data?.list)
                        } else if (mode == modeLoadMore) {
                            mView?.loadMoreSuccess(response.data?.list)
                        }
                    }
                } else {
                    // A reply that is not ok shows its message first, then the matching fail
                    // callback runs.
                    mView?.toastFail(response.msg + "")
                    if (mode == modeRefresh) {
                        mView?.refreshFail()
                    } else if (mode == modeLoadMore) {
                        mView?.loadMoreFail()
                    }
                }
            }

            onError { throwable ->
                throwable.printStackTrace()
                mView?.toastError(throwable)
                // A mode equal to neither constant still gets the toast but no refresh or
                // load-more callback.
                if (mode == modeRefresh) {
                    mView?.refreshFail()
                } else if (mode == modeLoadMore) {
                    mView?.loadMoreFail()
                }
            }
        }
    }
}
