/*
 * Presenter for a loan home screen. Each method makes one request through the KskdApi service
 * wrapped in execute. Its onNext and onError handlers then do one or more of these: update the
 * view, write shared state on ProjectGlobal, start the certification flow, or navigate with
 * ARouter (mostly to the "/webview/normal" route). Every method reads mFragment?.activity!!, so it
 * may only be called while the fragment is attached to an activity. Store supplies the logged-in
 * user and login state.
 */
package com.cynero.kskd.module.home.loan

import android.os.Handler

import cn.jalrimex.comm.util.Common

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BaseDialog
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.jd.JDUtil
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.certification.CertificationUtil
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.net.kskd.model.HeaderMessage
import com.cynero.kskd.net.kskd.model.RefuseToLoanMarketData
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.DeviceUtil
import com.cynero.kskd.util.Store

/**
 * Passes the fragment and view to BasePresenter; the methods below use them as mFragment and
 * mView, and both may be null.
 */
class LoanBeforePresenter(fragment: RxFragment, view: LoanBeforeContract.View) :
    BasePresenter<LoanBeforeContract.View>(fragment, view), LoanBeforeContract.Presenter {

    /**
     * 检测小贷配置
     */
    override fun loanConfig() {
        // The arguments are positional and mix device readings with nulls, so their order must
        // match the parameter order of the service's loanConfig.
        execute(
            KskdApi.getService(mFragment?.activity!!)?.loanConfig(
                DeviceUtil.getIPAddress(mFragment?.activity!!),
                null,
                null,
                null,
                DeviceUtil.getMobileMAC(mFragment?.activity!!),
                DeviceUtil.getIMEI(mFragment?.activity!!),
                DeviceUtil.getVersionName(mFragment?.activity!!),
                Common.getLocation(mFragment?.activity!!),
                null,
                DeviceUtil.getResolutionWidth(mFragment?.activity!!).toString(),
                DeviceUtil.getResolutionHeight(mFragment?.activity!!).toString(),
                Common.W.toString(),
                Common.H.toString()
            )
        ) { helper ->
            helper.onNext {
                if (it.isOk) {
                    val user = Store.user
                    // On success, starts the certification flow with the user's
                    // face_discern_source, "idCard" and is_ocr. This needs a logged-in user with a
                    // non-null face_discern_source.
                    CertificationUtil.switchControl(user?.face_discern_source!!, "idCard", user.is_ocr)
                } else {
                    // Appending "" turns the nullable msg into a String; a null msg is shown as
                    // the text "null".
                    mView?.toastFail(it.msg + "")
                }
            }
            helper.onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }

    /**
     * 检测导流进度
     */
    override fun guideXC() {
        // The view hears nothing when the response has no data. A network error reports
        // goToXC(false, null).
        execute(KskdApi.getService(mFragment?.activity!!)?.guideXC()) { helper ->
            helper.onNext {
                if (it.hasData) {
                    // The literal is compared first, so a null guide_status is safe and goes to
                    // the else branch, calling goToXC(true, guide_msg).
                    if ("0" == it.data?.guide_status) {
                        mView?.goToXC(false, null)
                    } else {
                        mView?.goToXC(true, it.data?.guide_msg)
                    }
                }
            }
            helper.onError {
                mView?.goToXC(false, null)
            }
        }
    }

    override fun getPupDialogSwitch() {
        // The shared flag becomes true only when data is present and status is exactly "on". A
        // missing status or an error sets it to false, so every completed request overwrites it.
        execute(KskdApi.getService(mFragment?.activity!!)?.getPupDialogSwitch(3)) { helper ->
            helper.onNext {
                ProjectGlobal.certifyWarningDialogIsShow =
                    if (it.hasData) "on" == it.data?.status else false
            }
            helper.onError {
                it.printStackTrace()
                ProjectGlobal.certifyWarningDialogIsShow = false
            }
        }
    }


    /**
     * 获取首页滚动的内容
     */
    override fun getFlashInfo() {
        // The no-data path and the error path both pass null to showFlashInfo so the view can
        // clear the scrolling content. A failure toast follows in each case.
        execute(KskdApi.getService(mFragment?.activity!!)?.getNewMsg()) { helper ->
            helper.onNext {
                if (it.hasData) {
                    mView?.showFlashInfo(it.data)
                } else {
                    mView?.showFlashInfo(null)
                    mView?.toastFail(it.msg + "")
                }
            }
            helper.onError {
                mView?.showFlashInfo(null)
                mView?.toastError(it)
            }
        }
    }

    /**
     * 标记公告为已读
     */
    override fun setNoticeMessageRead(headerMessage: HeaderMessage) {
        // The local HeaderMessage is changed only after the server confirms the read.
        execute(
            KskdApi.getService(mFragment?.activity!!)?.setNoticeMessageRead(
                headerMessage.id
            )
        ) { helper ->
            helper.onNext {
                if (it.isOk) {
                    // isread is set before hasNoticeMessageRead, so the view sees the notice as
                    // read when it refreshes.
                    headerMessage.isread = 1
                    mView?.hasNoticeMessageRead()
                    // If ish5 is 1, the web view loads url as a URL. Any other value renders
                    // content as HTML with loadType 0.
                    if (headerMessage.ish5 == 1) {
                        ARouter.getInstance().build("/webview/normal")
                            .withString("title", headerMessage.title)
                            .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                            .withString("content", headerMessage.url).navigation()
                    } else {
                        ARouter.getInstance().build("/webview/normal")
                            .withString("title", headerMessage.title)
                            .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_HTML)
                            .withString("content", headerMessage.content)
                            .withInt("loadType", 0)
                            .navigation()
                    }
                } else {
                    mView?.toastFail(it.msg + "")
                }
            }
            helper.onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }

    /**
     * 获取首页基础信息
     */
    override fun getHomeBasicInfoList() {
        // A success with no data leaves the view untouched. Only the error path sends null to
        // showHomeBasicInfoList.
        execute(KskdApi.getService(mFragment?.activity!!)?.getHomeBasicInfoList()) { helper ->
            helper.onNext {
                if (it.hasData) {
                    mView?.showHomeBasicInfoList(it.data!!)
                }
            }
            helper.onError {
                it.printStackTrace()
                mView?.toastError(it)
                mView?.showHomeBasicInfoList(null)
            }
        }
    }

    override fun inviteFriend() {
        execute(KskdApi.getService(mFragment?.activity!!)?.inviteFriend()) { helper ->
            helper.onNext {
                if (it.hasData) {
                    // Records the "1081#200" event before any navigation happens.
                    BuriedPointUtil.record(
                        mFragment!!,
                        BuriedPointConfig.TABLE["1081#200"]
                    )
                    // A url equal to ProjectGlobal.JD_STORE_URL opens the store home through
                    // JDUtil right away. Any other url is opened in the web view along with share
                    // text and share link.
                    if (it.data?.url == ProjectGlobal.JD_STORE_URL) { //打开京东
                        JDUtil(mFragment?.activity!!).goToJDStoreHome()
                    } else {
                        // Handler() binds to the current thread's Looper, so this must run on a
                        // thread that has one. Navigation happens CODE_EVENT_DELAY milliseconds
                        // later.
                        Handler().postDelayed({
                            ARouter.getInstance().build("/webview/normal")
                                .withString("title", "小闪商城")
                                .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                                .withString("content", it.data?.url)
                                .withString(
                                    "shareContent",
                                    it.data?.content
                                )
                                .withString(
                                    "shareUrl",
                                    it.data?.share_url
                                )
                                .navigation()
                        }, BuriedPointConfig.CODE_EVENT_DELAY)
                    }
                } else {
                    mView?.toastFail(it.msg + "")
                }
            }
            helper.onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }


    override fun checkUserOcrState() {
        // When no one is logged in, no request is sent and nothing happens.
        if (Store.checkLogin()) {
            execute(KskdApi.getService(mFragment?.activity!!)?.checkUserOcrValidDate()) { helper ->
                helper.onNext {
                    if (it.hasData) {
                        when (it.data?.code) {
                            // Only codes 1002 and 1004 show the prompt. Any other code, or a null
                            // code, is ignored.
                            1002, 1004 -> {
                                // If the stored dialog is still showing, this returns from the
                                // onNext lambda only, so repeated checks never stack a second
                                // prompt.
                                if (ProjectGlobal.ocrOverDueDialog?.isShowing == true) {
                                    return@onNext
                                }
                                // The dialog is kept in ProjectGlobal so later checks can see it.
                                // Its callback restarts ID-card certification with false and true
                                // as the last two arguments.
                                ProjectGlobal.ocrOverDueDialog =
                                    AppDialog.getInstance().showUserOcrPrompt(mFragment?.activity!!) {
                                        CertificationUtil.switchControl(
                                            Store.user?.face_discern_source!!,
                                            "idCard", false, true
                                        )
                                    }
                            }

                            else -> {}
                        }
                    }
                }
                // Errors are only logged; the user sees no toast.
                helper.onError {
                    it.printStackTrace()
                }
            }
        }
    }


    //拒绝市场配置
    override fun refuseToLoanMarket(day: String) {
        // day is used only in the dialog text. For example, day "7" shows "距离再次申请还剩7天".
        execute(KskdApi.getService(mFragment?.activity!!)?.refuseToLoanMarket()) { helper ->
            helper.onNext {
                if (it.hasData) {
                    // Status 0 shows the countdown dialog. Status 1 opens the page described by
                    // data.data. Any other status does nothing.
                    if ((it.data != null && it.data?.status == 0)) {  //1、需要展示功能提示页面
                        BaseDialog.getInstance()
                            .showToastTextDialog(mFragment?.activity!!, "距离再次申请还剩" + day + "天")
                    } else if ((it.data != null && it.data?.status == 1)) { //2、点击后直接跳转
                        // data.data holds a JSON string that Gson parses into
                        // RefuseToLoanMarketData, whose title and url go to the web view. If
                        // parsing or navigation throws an Exception, it is caught and no page
                        // opens.
                        var marketJson: String? = it.data?.data
                        if (marketJson != null) {
                            try {
                                val data = Gson().fromJson(
                                    marketJson, RefuseToLoanMarketData::class.java
                                )
                                ARouter.getInstance().build("/webview/normal")
                                    .withString("title", data.title)
                                    .withString("content", data.url)
                                    .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                                    .navigation()
                            } catch (e: Exception) {
                            }
                        }
                    }
                } else {
                    mView?.toastFail(it.msg + "")
                }
            }
            // Transport failures are logged and shown through toastError.
            helper.onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }

}
