/*
 * Presenter for the loan-review-success screen: each method fires one KskdApi request through
 * BasePresenter's execute and turns the KskdResponse into calls on the contract view. Every
 * request needs the fragment to be attached, because the activity is taken with a non-null
 * assertion and a missing activity throws before any request starts. applyLoan is the only method
 * that chains requests, following a successful apply with a bank card lookup and navigation when
 * the server asks for the card to be re-signed.
 */
package com.cynero.kskd.module.home.loan.status.presenter

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.module.certification.step.card.CardInfo
import com.cynero.kskd.module.certification.step.card.NewBankCardBean
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusReviewSuccessContract
import com.cynero.kskd.module.protocol.DocumentBean
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.net.kskd.KskdResponse
import com.cynero.kskd.net.kskd.model.ApplyLoanModel
import com.cynero.kskd.net.kskd.model.LoanExamineInfoModel
import com.cynero.kskd.net.kskd.model.TrustSignModel
import java.util.ArrayList

class LoanStatusReviewSuccessPresenter constructor(fragment: RxFragment, view: LoanStatusReviewSuccessContract.View) : BasePresenter<LoanStatusReviewSuccessContract.View>(fragment, view), LoanStatusReviewSuccessContract.Presenter {
    override fun loanInfo(status: Int) {
        execute(KskdApi.getService(mFragment?.activity!!).loanInfo(status)
        ) {
            onNext { response: KskdResponse<LoanExamineInfoModel> ->
                if (response.hasData) {
                    // The data is passed on directly, with no check on isOk.
                    mView?.showLoanInfo(response.data!!)
                } else {
                    mView?.toastFail(response.msg + "")
                    // Both failure branches still call showLoanInfo, passing null, so the view is
                    // told about every outcome.
                    mView?.showLoanInfo(null)
                }
            }
            onError { error: Throwable ->
                mView?.toastError(error)
                mView?.showLoanInfo(null)
            }
        }
    }

    override fun document(type: Int) {
        execute(KskdApi.getService(mFragment?.activity!!).document(type)
        ) {
            onNext { response: KskdResponse<ArrayList<DocumentBean>> ->
                if (response.isOk) {
                    if (response.hasData) {
                        // The requested type is handed back with the list so the view can tell
                        // which document set arrived. A response that is OK but has no data shows
                        // nothing and raises no toast.
                        mView?.showDocument(type, response.data!!)
                    }
                } else {
                    mView?.toastFail(response.msg + "")
                }
            }
            onError { error: Throwable ->
                mView?.toastError(error)
            }
        }
    }

    /**
     * The response is read but not used, and errors are ignored, so the view gets no callback from
     * this request.
     */
    override fun initTrustProtocol() {
        execute(KskdApi.getService(mFragment?.activity!!).trustSignRequest(2)
        ) {
            onNext { response: KskdResponse<Any> ->
                response.isOk
            }
            onError { error: Throwable -> }
        }
    }

    override fun getTrustSignStatus() {
        execute(KskdApi.getService(mFragment?.activity!!).trustSignUrl(2, 2)
        ) {
            onNext { response: KskdResponse<TrustSignModel> ->
                if (response.hasData) {
                    val data = response.data
                    // Only statuses 1, 2 and 3 reach the view; any other status is dropped without
                    // a toast.
                    when (data!!.status) {
                        1 ->                             //已经发起过签约
                            mView?.showTrustSignStatus(1, "")
                        2 ->                             //未完成签约 授权
                            mView?.showTrustSignStatus(2, data.file_url!!)
                        3 ->                             //已经签约成功
                            mView?.showTrustSignStatus(3, "")
                    }
                } else {
                    mView?.toastFail(response.msg + "")
                }
            }
            onError { error: Throwable ->
                mView?.toastError(error)
            }
        }
    }

    override fun applyLoan(bankCardId: Int) {
        // The loading indicator is hidden first in both onNext and onError, so it never stays up
        // after the request ends.
        mView?.showLoading("提交中")
        execute(KskdApi.getService(mFragment?.activity!!).applyLoan(bankCardId)
        ) {
            onNext { response: KskdResponse<ApplyLoanModel> ->
                mView?.hideLoading()
                if (response.isOk) {
                    if (response.hasData) {
                        val applyLoanModel = response.data

                        //如果需要重新签约银行卡
                        if (applyLoanModel?.need_resign == "1") {
                            // This is a nested execute on the same presenter, started only after
                            // the apply call has succeeded. No loading indicator is shown while it
                            // runs.
                            execute(KskdApi.getService(mFragment?.activity!!).getUserBankCardList(2, 1)) {
                                onNext { cardResponse: KskdResponse<NewBankCardBean> ->
                                    if (cardResponse.hasData) {
                                        ARouter.getInstance().build("/mine/bankcard/change_bankcard")
                                                .withString("changeBankCard", "bankCardResign")
                                                .withString("bankCardInfo", Gson().toJson(cardResponse.data?.card, CardInfo::class.java))
                                                .navigation()
                                    } else {
                                        mView?.toastFail(cardResponse.msg + "")
                                    }
                                }
                                onError { error: Throwable ->
                                    mView?.toastError(error)
                                }
                            }
                        } else {
                            BroadcastConst.refreshLoanStatus(mFragment?.activity!!)
                        }
                    } else {
                        // The loan status refresh is broadcast whenever the apply succeeds
                        // without asking to re-sign the card.
                        BroadcastConst.refreshLoanStatus(mFragment?.activity!!)
                    }
                } else {
                    // A non-OK apply only shows the message, with no refresh broadcast and no
                    // navigation.
                    mView?.toastFail(response.msg + "")
                }
            }
            onError { error: Throwable ->
                mView?.hideLoading()
                mView?.toastError(error)
            }
        }
    }
}
