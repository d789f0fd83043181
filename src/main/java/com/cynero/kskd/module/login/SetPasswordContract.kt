/*
 * Declares the MVP contract for setting a password: the presenter receives phone and both entries,
 * and the view gets success, failure-message or exception callbacks.
 */
package com.cynero.kskd.module.login

import com.cynero.kskd.base.BaseContract

interface SetPasswordContract {

    interface View : BaseContract.IView{

        fun setPasswordSuccess()

        fun setPasswordError(e:Throwable)

        fun setPasswordFail(msg:String?)
    }

    interface Presenter : BaseContract.IPresenter<View> {

        fun setPassword(phone:String,password:String,passwordConfirm:String)

        fun advertiseRegisterPush(phone:String)

    }

}
