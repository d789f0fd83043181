/*
 * Presenter for the loan repayment screen: each method sends one KskdApi request through
 * BasePresenter's execute and passes the result to the view, with data going to show methods and
 * messages to toast methods. Every method reads mFragment?.activity with !!, so calling one while
 * the fragment has no activity throws. The only state kept across calls is the repay response
 * counter, which records a timestamp under "repay_time" each time it reaches its limit. confirm
 * and repay broadcast a loan-status refresh after the request finishes.
 */
package com.cynero.kskd.module.home.loan.status.presenter

import cn.jalrimex.comm.util.SpUtils
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.certification.CertificationUtil
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusRepayContract
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.HintMessageUtil
import com.cynero.kskd.util.Store

/**
 * 还款
 */
class LoanStatusRepayPresenter(fragment: RxFragment,
                               view: LoanStatusRepayContract.View):
        BasePresenter<LoanStatusRepayContract.View>(fragment,view),LoanStatusRepayContract.Presenter{

    /**
     * Only repay's onNext increments this, so failed requests are not counted; it lives in this
     * presenter instance and starts from zero for each new one.
     */
    private var repayClickCurrentCount = 0//当前点选次数
    private val repayClickCountLimit = 3//点选次数限制

    override fun getDialogSwitch() {
        val activity =mFragment?.activity!!
        // The switch is shown only when the response has data; errors are printed and the view
        // gets no feedback.
        execute(KskdApi.getService(activity).getPopupSwitch(7)){helper->
            helper.onNext {
                if(it.hasData){
                    mView?.showDialogSwitch(it.data!!)
                }
            }
            helper.onError {
                it.printStackTrace()
            }
        }

    }

    override fun repayInfo() {
        val activity =mFragment?.activity!!
        execute(KskdApi.getService(activity).repayInfo()){helper ->
            helper.onNext {
                // Without data the server message is toasted instead, so the view always hears
                // about a completed request.
                if (it.hasData){
                    mView?.showRepayInfo(it.data!!)
                }else{
                    mView?.toastFail("${it.msg}")
                }

            }
            helper.onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }

    override fun getUserBankCardList() {
        val activity =mFragment?.activity!!
        // Only the card field of the response data reaches the view; an empty response shows
        // nothing.
        execute(KskdApi.getService(activity).getUserBankCardList(2, 2)){helper ->
            helper.onNext {
                if(it.hasData){
                    mView?.showBankCard(it.data!!.card)
                }
            }
            helper.onError {
                it.printStackTrace()
            }
        }
    }


    override fun checkUserOcrValidDate() {
        // The user is read once before the request, so the dialog callback later uses this
        // snapshot.
        val user =Store.getUser()
        val activity =mFragment?.activity!!
        execute(KskdApi.getService(activity).checkUserOcrValidDate()){helper ->
            helper.onNext {
                if (it.hasData){
                    val code =it.data?.code
                    // The prompt appears only for these three codes; any other code or missing
                    // data does nothing.
                    if (code==1002||code==1003||code==1004){
                        // The dialog is kept in ProjectGlobal, so a prompt already showing from
                        // any screen blocks a second one rather than stacking.
                        if (ProjectGlobal.ocrOverDueDialog == null || !ProjectGlobal.ocrOverDueDialog!!.isShowing()) {
                            ProjectGlobal.ocrOverDueDialog = AppDialog.getInstance().showUserOcrPrompt(mFragment?.activity!!) {
                                val faceDiscernSource = user?.face_discern_source
                                // The !! throws when the dialog action runs if the stored user or
                                // its face_discern_source is null.
                                CertificationUtil.switchControl(faceDiscernSource!!, "idCard", false, true)
                            }
                        }
                    }
                }
            }
            helper.onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }

    override fun getHintMessage() {
        val activity=mFragment?.activity!!
        execute(KskdApi.getService(activity).getHintMessage()) { helper ->
            helper.onNext {
                if (it.hasData) {
                    val hintMessageList = it.data
                    // A null or empty list leaves previously saved hint messages untouched.
                    if (null != hintMessageList && !hintMessageList.isEmpty()) {
                        HintMessageUtil.save(mFragment?.activity!!, hintMessageList)
                    }
                }
            }

            helper.onError {
                it.printStackTrace()
            }
        }
    }


    override fun confirm() {
        val activity =mFragment?.activity!!
        execute(KskdApi.getService(activity).confirm()){helper ->
            helper.onNext {
                // A failed result is toasted, but the refresh broadcast below is still sent in
                // every case.
                if(!it.isOk()){
                    mView?.toastFail("${it.msg}")
                }
                //刷新列表
                BroadcastConst.refreshLoanStatus(mFragment?.activity!!)
            }

            helper.onError {
                it.printStackTrace()
                mView?.toastError(it)
                //刷新列表
                BroadcastConst.refreshLoanStatus(mFragment?.activity!!)
            }
        }
    }

    override fun repay(type: Int, bankCardId: Int) {
        // A card id of -1 is rejected locally, with no loading indicator and no request.
        if (bankCardId != -1) {
            mView?.showLoading("处理中")
            val activity =mFragment?.activity!!
            execute(KskdApi.getService(activity).repay(type, bankCardId)){helper ->
                helper.onNext {
                    mView?.hideLoading()
                    // 点选次数累加
                    repayClickCurrentCount++
                    // 达到点选次数上线，设置限制
                    if (repayClickCurrentCount >= repayClickCountLimit) {
                        SpUtils.open(mFragment?.activity!!).putSpData("repay_time", System.currentTimeMillis())
                        repayClickCurrentCount = 0
                    }
                    if (it.hasData) {
                        // On success the response data itself is shown as the toast text.
                        mView?.toastSuccess("${it.data}")
                    } else {
                        mView?.toastFail("${it.msg}")
                    }
                    //刷新列表
                    BroadcastConst.refreshLoanStatus(mFragment?.activity!!)
                }
                helper.onError {
                    it.printStackTrace()
                    mView?.hideLoading()
                    mView?.toastError(it)
                }
            }
        } else {
            mView?.toastFail("银行卡号异常，重新选择")
        }
    }

    /**
     * bankCardId is accepted but not sent; the request takes no arguments.
     */
    override fun repayment(bankCardId : Int) {
        mView?.showLoading("处理中")
        val activity =mFragment?.activity!!
        execute(KskdApi.getService(activity).repayment()){helper ->
            helper.onNext {
                mView?.hideLoading()
                if (it.hasData) {
                    mView?.repaymentSuccess(it.data!!)
                } else {
                    mView?.toastFail("${it.msg}")
                }
            }
            helper.onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.toastError(it)
            }
        }
    }



    override fun document(type: Int) {
        val activity =mFragment?.activity!!
        execute(KskdApi.getService(activity).document(type)){helper ->
            helper.onNext {
                // An ok response without data shows nothing; only a non-ok response is toasted.
                if (it.isOk()) {
                    if (it.hasData) {
                        mView?.showDocument(type, it.data!!)
                    }
                } else {
                    mView?.toastFail("${it.msg}")
                }
            }
            // Unlike most methods here, the error is only toasted and not printed.
            helper.onError {
                mView?.toastError(it)
            }
        }
    }


    override fun juHePay() {
        val activity =mFragment?.activity!!
        execute(KskdApi.getService(activity).juHePay()){helper ->
            helper.onNext {
                // Both a non-ok response and an ok one without data toast the server message; only
                // ok with data reaches getPayOrder.
                if (it.isOk()) {
                    if (it.hasData) {
                        mView?.getPayOrder(it.data!!)
                    } else {
                        mView?.toastFail("${it.msg}")
                    }
                } else {
                    mView?.toastFail("${it.msg}")
                }
            }
            helper.onError {
                mView?.toastError(it)
            }
        }
    }


}
