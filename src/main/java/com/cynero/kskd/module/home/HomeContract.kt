/*
 * Defines the home-screen contract between presenter and view. Every presenter method is a trigger
 * with no return value, and its result reaches the screen only through the View callbacks declared
 * here.
 */
package com.cynero.kskd.module.home

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.module.protocol.DocumentBean
import com.cynero.kskd.net.loan.model.LoanMarketModel

interface HomeContract {

    interface Presenter : BaseContract.IPresenter<View> {
        fun advertiseApiActive()
        fun advertiseActivePush()
        fun getLoginRegisterProtocol()
        fun getUpdateVersion()
        fun getFloatView()
        fun getHintMessage()
        fun getHomeWarningDialog()
        fun getRecommendPopUpWindow()
        fun getOcrInfo()
        fun checkUserOcrState()
        fun joinLogin(pId: String, pName: String)
        fun getBankList()
    }


    /**
     * The Boolean parameters default to false, so a caller that omits isShow, isShowDetail or
     * isForceUpdate passes false. The nullable string parameters have no defaults and must always
     * be given.
     */
    interface View : BaseContract.IView {


        /** 显示浮窗*/
        fun showFloatView(isShow: Boolean = false, imgUrl: String?, jumpTitle: String?, jumpUrl: String?)

        /** 显示更新对话框*/
        fun showUpdateDialog(isForceUpdate: Boolean = false, version: String?, content: String?, downloadUrl: String?)

        /** 显示首页提醒国政局人脸识别逾期弹窗*/
        fun showOcrOverDueDialog()

        /** 显示首页弹窗*/
        fun showHomeWarnDialog(isShow: Boolean = false, isShowDetail: Boolean = false, jumpTitle: String?, jumpUrl: String?, imgUrl: String?)

        /** 显示已有以下借款？*/
        fun showLoanMarketDialog(list: List<LoanMarketModel>)
        /** 显示用户最新协议数据*/
        fun getProtocolSuccessful(list:ArrayList<DocumentBean.DocumentUrl>)
        /**app已经是最新版*/
        fun noUpdateOperate()
    }

}
