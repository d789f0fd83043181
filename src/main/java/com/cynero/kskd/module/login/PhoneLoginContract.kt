/*
 * Defines the contract between the phone login screen and its presenter: the screen asks for
 * WeChat login and the protocol list, and the presenter answers through the View callbacks for
 * success, failure, error and protocol data.
 */
package com.cynero.kskd.module.login

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.module.login.wx.WXInfo
import com.cynero.kskd.module.protocol.DocumentBean

interface PhoneLoginContract {

    interface Presenter : BaseContract.IPresenter<View> {
        /**
         * 微信登录
         */
        fun loginWX(info: WXInfo)

        /**
         * 协议列表
         */
        fun getLoginRegisterProtocol()


    }

    interface View : BaseContract.IView {
        /**
         * 微信登录成功
         */
        fun wxLoginSuccess()

        /**
         * 微信登录失败
         */
        fun wxLoginFail(msg: String?)

        /**
         * 微信登录错误
         */
        fun wxLoginError(e: Throwable)


        /**
         * 协议
         */
        fun getProtocolSuccessful(list: ArrayList<DocumentBean.DocumentUrl>)
    }
}
