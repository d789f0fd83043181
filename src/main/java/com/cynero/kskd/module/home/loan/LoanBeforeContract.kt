/*
 * Defines the two sides of the pre-loan home page. Presenter methods return nothing, so every
 * outcome must come back through the view methods. The view methods are those callbacks, and every
 * model parameter on the view side is nullable, so a missing result can still reach the view.
 */
package com.cynero.kskd.module.home.loan

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.net.kskd.model.GuideMsg
import com.cynero.kskd.net.kskd.model.HeaderMessage
import com.cynero.kskd.net.kskd.model.HomeBasicInfoModel
import com.cynero.kskd.net.kskd.model.NewMsgModel

/**
 * 首页贷款前契约类
 */
interface LoanBeforeContract {

    /**
     * goToXC takes a flag along with an optional GuideMsg, so an implementation has to handle a
     * null message even when the flag is true.
     */
    interface View : BaseContract.IView {


        /**
         * 跳转小程序相关界面
         * @param isGo boolean
         * @param guideMsg GuideMsg
         */
        fun goToXC(isGo: Boolean, guideMsg: GuideMsg?)

        /**
         * 显示首页基本信息
         * @param homeBasicInfoModel HomeBasicInfoModel
         */
        fun showHomeBasicInfoList(homeBasicInfoModel: HomeBasicInfoModel?)

        /**
         * 设置快讯信息
         *
         * @param newMsgModel NewMsgModel
         */
        fun showFlashInfo(newMsgModel: NewMsgModel?)

        /**
         * 已读消息
         */
        fun hasNoticeMessageRead()
    }


    /**
     * refuseToLoanMarket takes a non-null string and setNoticeMessageRead takes a non-null
     * HeaderMessage; the other presenter methods take no input.
     */
    interface Presenter : BaseContract.IPresenter<View> {

        /**
         * 引导去授权banner数据
         */
        fun guideXC()

        /**
         * 用户身份证识别状态检查
         */
        fun checkUserOcrState()

        /**
         * 拒绝放贷市场-banner数据点击
         *
         * @param day 拒绝放贷市场url后面值
         */
        fun refuseToLoanMarket(day: String)

        /**
         * 贷款前次数和额度信息
         */
        fun loanConfig()

        /**
         * 邀请好友
         */
        fun inviteFriend()

        /**
         * 获取弹窗开关
         */
        fun getPupDialogSwitch()

        /**
         * 获取首页基本信息
         */
        fun getHomeBasicInfoList()

        /**
         * 获取快讯公告列表
         */
        fun getFlashInfo()

        /**
         * 设置消息已读
         *
         * @param headerMessage HeaderMessage
         */
        fun setNoticeMessageRead(headerMessage: HeaderMessage)


    }



}
