/*
 * Presenter for the certification debit-card step that runs each bank-card API call and forwards
 * the result to the view. Every method builds its request from the fragment's activity, hands it
 * to execute, and answers the view from the onNext and onError handlers. mFragment and its
 * activity must be non-null when a method is called. Binding takes two calls: applyBindCard
 * returns a signId, which bindCardConfirm then sends with the SMS code.
 */
package com.cynero.kskd.module.certification.step.card.debitcard

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi

class StepDebitCardPresenter(fragment: RxFragment, view: StepDebitCardContract.View) : BasePresenter<StepDebitCardContract.View>(fragment, view), StepDebitCardContract.Presenter {

    override fun getUserBankCardList(type: Int, loan: Int) {
        // An empty result and a failed request both end in noUserBankCardInfo, so the view treats
        // "no card" and "request failed" the same way.
        execute(KskdApi.getService(mFragment!!.activity!!).getUserBankCardList(type, loan)) {
            onNext {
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

    override fun queryBankCardByNumber(num: String) {
        execute(KskdApi.getService(mFragment!!.activity!!).queryBankCardByNumber(num)) {
            onNext {
                // If there is no data, the view gets no callback, and errors are only printed, so
                // the view keeps whatever it showed before.
                if (it.hasData) {
                    mView?.getBankCardQueryInfo(it.data!!)
                }
            }
            onError { it.printStackTrace() }
        }
    }

    override fun applyBindCard(cardNum: String, cardName: String, phoneNum: String, realName: String, isResign: Int) {
        execute(KskdApi.getService(mFragment!!.activity!!).applyBindCard(cardNum, cardName, phoneNum, realName, isResign)) {
            onNext {
                // Success needs a non-empty signId, so a response that has data but a blank signId
                // still goes to toastFail. Appending "" turns a null msg into the text "null".
                if (it.hasData && !it.data?.signId.isNullOrEmpty()) {
                    mView?.applyBindCardSuccess(it.data?.signId!!)
                } else {
                    mView?.toastFail(it.msg + "")
                }
            }
            onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }

    override fun bindCardConfirm(cardNum: String, cardName: String, phoneNum: String, realName: String, smsCode: String, signId: String, bankNameShow: String, isResign: Int) {
        // Both onNext and onError call hideLoading, so the indicator is cleared whatever the
        // outcome.
        mView?.showLoading("处理中")
        execute(KskdApi.getService(mFragment!!.activity!!).bindCardConfirm(cardNum, cardName, phoneNum, realName, smsCode, signId, bankNameShow, isResign)) {
            onNext {
                mView?.hideLoading()
                if (it.hasData) {
                    mView?.bindCardConfirmSuccess(it.data?.card_id!!)
                } else {
                    mView?.toastFail(it.msg + "")
                    // On failure the view gets both a toast and bindCardConfirmFail with the raw,
                    // possibly null, msg.
                    mView?.bindCardConfirmFail(it.msg)
                }
            }
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.toastError(it)
                mView?.bindCardConfirmError(it)
            }
        }
    }

    override fun chooseCard(type: Int, cardId: String) {
        execute(KskdApi.getService(mFragment!!.activity!!).chooseCard(type, cardId)) {
            onNext {
                // This checks isOk rather than hasData, so a success response with no data still
                // counts as chosen.
                if (it.isOk) {
                    mView?.chooseCardSuccess()
                } else {
                    mView?.toastFail(it.msg + "")
                }
            }
            onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }

    override fun isBindNewCard() {
        execute(KskdApi.getService(mFragment!!.activity!!).isBindNewCard()) {
            onNext {
                if (it.hasData) {
                    val data = it.data
                    try {
                        // The data is turned back into text and parsed as JSON. Only
                        // is_bind_new_card equal to 1 gives true. A value such as 0 or 2, a
                        // missing key, or a parse error all give false.
                        val jsonObject = NBSJSONObjectInstrumentation.init(data.toString())
                        val need = jsonObject.getInt("is_bind_new_card")
                        if (1 == need) {
                            mView?.needBindNewCard(true)
                        } else {
                            mView?.needBindNewCard(false)
                        }
                    } catch (e: Exception) {
                        mView?.needBindNewCard(false)
                    }
                } else {
                    mView?.needBindNewCard(false)
                }
            }
            onError {
                it.printStackTrace()
                mView?.needBindNewCard(false)
            }
        }
    }
}
