package com.cynero.kskd.module.certification.step.submit

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.AppUtil
import com.cynero.kskd.util.DeviceUtil
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 确认申请页：电子签章授权、申请协议、收款卡、借款信息、借款用途，最后提交申请
 */
class SubmitCreditPresenter(activity: RxAppCompatActivity, view: SubmitCreditContract.View) :
    BasePresenter<SubmitCreditContract.View>(activity, view), SubmitCreditContract.Presenter {

    /** 电子签章授权委托书的签约类型（2 为投保/任性付，见借款状态页） */
    private val trustSignType = 1
    /** trustSignUrl 的第二个参数：1 取签约地址，2 取签约状态和文件 */
    private val signTypeUrl = 1
    private val signTypeStatus = 2
    /** 签约页返回时 SubmitCreditActivity 按这个请求码查询签约状态 */
    private val trustSignRequestCode = 200
    /** 申请协议的文档类型 */
    private val documentTypeApply = 2

    override fun initTrustProtocol() {
        execute(KskdApi.getService(mActivity!!).trustSignRequest(trustSignType)) {
            onNext {
                if (it.isOk()) {
                    mView?.initTrustProtocolSuccess()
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

    /**
     * 签约地址还没生成时继续轮询；拿到地址后停止轮询并打开签约页，已签约（2）或未通过（3）时记录状态
     */
    override fun getTrustSignUrl() {
        execute(KskdApi.getService(mActivity!!).trustSignUrl(trustSignType, signTypeUrl)) {
            onNext {
                val data = it.data
                if (!it.hasData) {
                    mView?.resetPollStatus()
                    mView?.toastFail(it.msg + "")
                } else if (data!!.status == 2 || data.status == 3) {
                    mView?.resetPollStatus()
                    mView?.recordTrustSignStatus(data.status, false)
                } else if (!data.sign_url.isNullOrEmpty()) {
                    mView?.resetPollStatus()
                    ARouter.getInstance().build("/webview/normal")
                        .withString("title", "电子签章授权委托书")
                        .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                        .withString("content", data.sign_url)
                        .navigation(mActivity, trustSignRequestCode)
                } else {
                    mView?.startPolling()
                }
            }
            onError {
                it.printStackTrace()
                mView?.resetPollStatus()
                mView?.toastError(it)
            }
        }
    }

    /**
     * showPdf 时已签约的委托书文件直接打开
     */
    override fun getTrustSignStatus(showPdf: Boolean) {
        execute(KskdApi.getService(mActivity!!).trustSignUrl(trustSignType, signTypeStatus)) {
            onNext {
                if (it.hasData) {
                    val data = it.data!!
                    mView?.recordTrustSignStatus(data.status, showPdf)
                    if (showPdf && data.status == 2 && !data.file_url.isNullOrEmpty()) {
                        ARouter.getInstance().build("/x5/file_display")
                            .withString("pageTitle", "电子签章授权委托书")
                            .withString("fileUrl", data.file_url)
                            .navigation()
                    }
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

    override fun getLoanInfoBefore() {
        execute(KskdApi.getService(mActivity!!).getLoanInfoBefore()) {
            onNext {
                if (it.hasData) {
                    mView?.getLoanInfoSuccess(it.data!!)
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

    /**
     * 没有卡时不通知界面，收款卡一栏保持借款信息里的卡
     */
    override fun getUserBankCardList(type: Int, loan: Int) {
        execute(KskdApi.getService(mActivity!!).getUserBankCardList(type, loan)) {
            onNext {
                val card = it.data?.card
                if (it.hasData && card != null) {
                    mView?.hasUserBankCardInfo(card)
                }
            }
            onError { it.printStackTrace() }
        }
    }

    override fun getApplyProtocol() {
        execute(KskdApi.getService(mActivity!!).document(documentTypeApply)) {
            onNext {
                if (it.hasData) {
                    mView?.protocolList(it.data!!)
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

    /**
     * 取不到借款用途时给 null，界面改用本地的 R.array.loan_use
     */
    override fun getSelectConfigInfo() {
        execute(KskdApi.getService(mActivity!!).getSelectConfigInfo()) {
            onNext {
                mView?.getDefaultLoanUseInfo(if (it.hasData) it.data?.purpose else null)
            }
            onError {
                it.printStackTrace()
                mView?.getDefaultLoanUseInfo(null)
            }
        }
    }

    override fun submitLoan(loanUseId: String, bankCardId: Int) {
        mView?.showLoading("提交中...")
        execute(KskdApi.getService(mActivity!!).submitLoan(loanUseId, bankCardId)) {
            onNext {
                mView?.hideLoading()
                if (it.isOk()) {
                    mView?.submitLoanSuccess()
                } else {
                    mView?.toastFail(it.msg + "")
                    mView?.submitLoanFail(it.msg)
                }
            }
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.toastError(it)
                mView?.submitLoanError(it)
            }
        }
    }

    /**
     * 上传已安装的应用列表（JSON 数组），结果不影响申请
     */
    override fun appList() {
        val json = Gson().toJson(AppUtil.getAvailableAppName(mActivity!!))
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        execute(KskdApi.getService(mActivity!!).appList(body)) {
            onError { it.printStackTrace() }
        }
    }

    /**
     * 优先用 IMEI（类型 1），没有时用 Android ID（类型 2），都没有时不发
     */
    override fun advertiseLoanRequestPush() {
        val imei = DeviceUtil.getIMEI(mActivity)
        val androidId = DeviceUtil.getAndroidId(mActivity)
        if (imei.isNotEmpty()) {
            execute(KskdApi.getService(mActivity!!).advertiseLoanRequestPush(imei, 1)) {}
        } else if (androidId.isNotEmpty()) {
            execute(KskdApi.getService(mActivity!!).advertiseLoanRequestPush(androidId, 2)) {}
        }
    }
}
