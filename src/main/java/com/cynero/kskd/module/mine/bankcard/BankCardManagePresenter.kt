/*
 * Loads the user's bound card through the API and passes the outcome to the view. A response with
 * data shows the card. An empty response or any error shows the add-card prompt, so a failed
 * request looks the same as having no card.
 */
package com.cynero.kskd.module.mine.bankcard

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi

/**
 * @description 我的-银行卡管理页面
 */
class BankCardManagePresenter(activity: RxAppCompatActivity, view: BankCardManageContract.View) : BasePresenter<BankCardManageContract.View>(activity, view), BankCardManageContract.Presenter {
    override fun getUserBankCardList(type: Int, loan: Int) {
        execute(KskdApi.getService(mActivity!!).getUserBankCardList(type, loan)) {
            onNext {
                // hasData is taken to mean data is non-null; the !! throws otherwise.
                if (it.hasData) {
                    mView?.hasUserBankCardInfo(it.data!!)
                } else {
                    mView?.noUserBankCardInfo()
                }
            }
            onError {
                it.printStackTrace()
                mView?.noUserBankCardInfo()
            }
        }
    }
}
