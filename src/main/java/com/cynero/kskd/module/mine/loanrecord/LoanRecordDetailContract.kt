/*
 * Contract for one loan record's detail: the presenter loads by summary id, and the view receives
 * the bean, a failure message or an exception.
 */
package com.cynero.kskd.module.mine.loanrecord

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.bean.LoanRecordBean

class LoanRecordDetailContract {
    interface View : BaseContract.IView {
        fun getLoanRecordDetailSuccessful(detail: LoanRecordBean)
        fun getLoanRecordDetailFail(msg: String?)
        fun getLoanRecordDetailError(e: Throwable)
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun getLoanRecordDetail(summary_id: Int)
    }
}
