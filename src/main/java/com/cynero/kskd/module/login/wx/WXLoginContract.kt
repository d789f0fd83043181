/*
 * Defines the view and presenter contract for WX login: the presenter takes an ID check, an SMS
 * code request and a code login, and the view gets a success, a failure with the server's message,
 * or an error with the throwable for each.
 */
package com.cynero.kskd.module.login.wx

import com.cynero.kskd.base.BaseContract

interface WXLoginContract{
    interface View: BaseContract.IView{

        fun wxCheckIdSuccess()

        fun wxCheckIdFail(msg: String?)

        fun wxCheckIdError(e:Throwable)

        fun sendSmsCodeSuccess()

        fun sendSmsCodeFail(msg: String?)

        fun sendSmsCodeError(e:Throwable)

        /**
         * Called instead of wxLoginSuccess when the login response says the account must go to
         * registration.
         */
        fun register()

        fun wxLoginSuccess()

        fun wxLoginFail(msg: String?)

        fun wxLoginError(e:Throwable)
    }
    interface Presenter: BaseContract.IPresenter<View>{
        /**
         * 微信ID校验
         */
        fun wxIdCheck(id:String,phone:String)

        /**
         * 发送验证码
         */
        fun sendSmsCode(phone: String, authenticate: String, token: String)

        /**
         * 快速登录或者注册(手机号码+验证码)
         */
        fun loginCode(phone: String, code: String,imei: String,openId: String,source:String)
    }
}
