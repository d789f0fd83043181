/*
 * Defines the status page's presenter and view. The presenter has three methods that return
 * nothing, and the view receives image list, flash notice and read-notice callbacks whose data
 * arguments are nullable.
 */
package com.cynero.kskd.module.home.loan

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.net.kskd.model.HeaderMessage
import com.cynero.kskd.net.kskd.model.HomeImageInfoData
import com.cynero.kskd.net.kskd.model.NewMsgModel

/**
 * 贷款页状态契约类
 */
interface LoanStatusContract {

    /**
     * showHomeImageInfo takes a nullable list, so null and an empty list are separate cases for an
     * implementation.
     */
    interface View: BaseContract.IView{

        /**
         * 显示首页图片信息
         * @param list List<HomeImageInfoData>
         */
        fun showHomeImageInfo(list: List<HomeImageInfoData>?)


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

    interface Presenter: BaseContract.IPresenter<View>{

        /**
         * 获取首页图片信息
         */
        fun getHomeImageInfo()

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
