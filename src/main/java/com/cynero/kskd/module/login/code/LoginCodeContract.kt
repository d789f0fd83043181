/*
 * Pairs a presenter that sends an SMS code and logs in with that code with a view that gets a
 * success, a fail message or a thrown error for each request.
 */
package com.cynero.kskd.module.login.code

import com.cynero.kskd.base.BaseContract

interface LoginCodeContract {

    interface View : BaseContract.IView {

        fun loginError(e: Throwable)
        fun loginSuccess()
        fun loginFail(msg: String?)

        fun sendSmsCodeSuccess()
        fun sendSmsCodeFail(msg: String?)
        fun sendSmsCodeError(e: Throwable)

        fun register()
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun sendSmsCode(phone: String, authenticate: String, token: String)
        fun loginCode(phone: String, code: String, imei: String, openId: String, source: String)
    }

}
