/*
 * Defines the contract for the paged loan history list: the presenter loads one page per mode, and
 * the view receives refresh or load-more results or failures.
 */
package com.cynero.kskd.module.mine.loanrecord

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.bean.LoanHisRecordBean

class LoanRecordContract {
    interface View:BaseContract.IView{
        fun refreshSuccess(list: List<LoanHisRecordBean.LoanHisBean>?)
        fun loadMoreSuccess(list: List<LoanHisRecordBean.LoanHisBean>?)
        fun refreshFail()
        fun loadMoreFail()
    }
    interface Presenter:BaseContract.IPresenter<View>{
        fun getLoanRecord(mode:Int ,page:Int)
    }
}
