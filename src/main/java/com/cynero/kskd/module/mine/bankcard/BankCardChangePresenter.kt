/*
 * Presenter for the bank-card change screen that sends each request through a KskdApi service
 * built from the host activity. The reply is handled inside BasePresenter's execute block. Each
 * onNext handler picks one success test, hasData or isOk(), and on success calls the matching View
 * callback. On failure it shows the server's msg through toastFail, except queryBankCardByNumber,
 * which stays silent. Errors are printed, and every method except the lookup also reports them
 * with toastError. mView is called null-safely, so a detached view simply receives nothing.
 */
package com.cynero.kskd.module.mine.bankcard

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.module.mine.bankcard.BankCardChangeContract.Presenter
import com.cynero.kskd.module.mine.bankcard.BankCardChangeContract.View
import com.cynero.kskd.net.kskd.KskdApi

class BankCardChangePresenter(activity: RxAppCompatActivity, view: View) :
    BasePresenter<View>(activity, view), Presenter {

    override fun queryBankCardByNumber(num: String) {

        // mActivity must be non-null here, because the !! throws NullPointerException before any
        // request is made.
        execute(KskdApi.getService(mActivity!!).queryBankCardByNumber(num)) {

            onNext {
                // A reply without data is dropped, so the view only hears about a lookup that
                // succeeded.
                if (it.hasData) {
                    mView?.getBankCardQueryInfo(it.data!!)
                }

            }

            // Lookup errors are only logged, and unlike the other three methods nothing is shown
            // to the user.
            onError { ex ->
                ex.printStackTrace()
            }

        }

    }

    override fun applyBindCard(
        cardNum: String,
        cardName: String,
        phoneNum: String,
        realName: String,
        isResign: Int
    ) {
        execute(KskdApi.getService(mActivity!!).applyBindCard(cardNum, cardName, phoneNum, realName, isResign)) {
                onNext {
                    if (it.hasData) {
                        val signId = it.data?.signId

                        // A reply that has data but a null or empty signId counts as a failure,
                        // the same as a reply with no data.
                        if (signId.isNullOrEmpty()) {
                            mView?.toastFail("${it.msg}")
                        } else {
                            // isNullOrEmpty lets the compiler smart-cast signId to a non-null
                            // String here.
                            mView?.applyBindCardSuccess(signId)
                        }
                    } else {
                        mView?.toastFail("${it.msg}")
                    }
                }

                onError { ex ->
                    ex.printStackTrace()
                    mView?.toastError(ex)
                }
            }
    }

    override fun bindCardConfirm(
        cardNum: String,
        cardName: String,
        phoneNum: String,
        realName: String,
        smsCode: String,
        signId: String,
        bankNameShow: String,
        isResign: Int
    ) {

        execute(
            KskdApi.getService(mActivity!!).bindCardConfirm(
                cardNum,
                cardName,
                phoneNum,
                realName,
                smsCode,
                signId,
                bankNameShow,
                isResign
            )
        ) {
                onNext {
                    if (it.hasData) {
                        // Only hasData is checked, and card_id is then asserted non-null with !!.
                        mView?.bindCardConfirmSuccess(it.data?.card_id!!)
                    } else {
                        mView?.toastFail("${it.msg}")
                    }
                }

                onError { ex ->
                    ex.printStackTrace()
                    mView?.toastError(ex)
                }
            }
    }

    override fun chooseCard(type: Int, cardId: String) {
        execute(KskdApi.getService(mActivity!!).chooseCard(type, cardId)) {
                onNext {
                    // The success test is isOk() rather than hasData, since chooseCardSuccess
                    // takes no payload from the reply.
                    if (it.isOk()) {
                        mView?.chooseCardSuccess()
                    } else {
                        mView?.toastFail("${it.msg}")
                    }
                }

                onError { ex ->
                    ex.printStackTrace()
                    mView?.toastError(ex)
                }
            }
    }
}
