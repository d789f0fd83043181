/*
 * Sends bank-card requests through the KskdApi service, built from the fragment's activity, and
 * passes each outcome back to the view. Each method hands its request to execute with onNext and
 * onError handlers. onNext checks hasData or isOk and calls the matching view method. onError
 * prints the stack trace and, except in queryBankCardByNumber, also notifies the view.
 */
package com.cynero.kskd.module.certification.step.card.creditcard

import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi

class StepCreditCardPresenter(fragment: RxFragment, view: StepCreditCardContract.View)
    : BasePresenter<StepCreditCardContract.View>(fragment, view), StepCreditCardContract.Presenter {
    /**
     * 获取用户银行卡列表
     */
    override fun getUserBankCardList(type: Int, loan: Int) {
        // The loading indicator shown here is hidden on both the success and error paths below.
        mView?.showLoading("")
        execute(KskdApi.getService(mFragment?.activity!!).getUserBankCardList(type, loan)) {
            onNext {
                mView?.hideLoading()
                if (it.hasData) {
                    mView?.hasUserBankCardInfo(it.data!!)
                } else {
                    mView?.noUserBankCardInfo()
                }
            }
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                // A failed request reaches the view the same way as an empty card list.
                mView?.noUserBankCardInfo()
            }
        }
    }

    override fun queryBankCardByNumber(num: String) {
        execute(KskdApi.getService(mFragment?.activity!!).queryBankCardByNumber(num)) {
            onNext {
                // Without data the view gets no callback, and errors below are only logged.
                if (it.hasData) {
                    mView?.getBankCardQueryInfo(it.data!!)
                }
            }
            onError {
                it.printStackTrace()
            }
        }
    }


    override fun creditBankCardVerify(cardNum: String, cardName: String, phoneNum: String, realName: String) {
        execute(KskdApi.getService(mFragment?.activity!!).creditBankCardVerify(cardNum, cardName, phoneNum, realName)) {
            onNext {
                // On success only card_id is passed on; on failure the view gets a toast plus the
                // raw msg.
                if (it.hasData) {
                    mView?.verifyCardConfirmSuccess(it.data?.card_id!!)
                } else {
                    mView?.toastFail(it.msg.toString())
                    mView?.verifyCardConfirmFail(it.msg)
                }
            }
            onError {
                it.printStackTrace()
                mView?.toastError(it)
                mView?.verifyCardConfirmError(it)
            }
        }
    }

    override fun chooseCard(type: Int, cardId: String) {
        execute(KskdApi.getService(mFragment?.activity!!).chooseCard(type, cardId)) {
            onNext {
                // Success is judged by isOk, not hasData, and no response data is read.
                if (it.isOk()) {
                    mView?.chooseCardSuccess()
                } else {
                    mView?.toastFail(it.msg.toString())
                }
            }
            onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }
}
