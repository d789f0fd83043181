/*
 * Pairs a password-login view, which receives one of three outcomes (success, a failure message,
 * or a thrown error), with a presenter that starts the login.
 */
package com.cynero.kskd.module.login.password

import com.cynero.kskd.base.BaseContract

interface LoginPasswordContract {
    interface View:BaseContract.IView{
        fun loginSuccess()

        fun loginFail(msg:String?)

        fun loginError(e:Throwable)
    }

    interface Presenter:BaseContract.IPresenter<View>{
        /**
         * 密码登录
         */
        fun loginPassword(
            phone:String,
            password:String,
            imei:String
        )
    }
}
