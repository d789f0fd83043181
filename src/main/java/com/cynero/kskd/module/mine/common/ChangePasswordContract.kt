/*
 * Pairs a change-password view, told of success or failure, with a presenter taking old, new and
 * confirmation passwords.
 */
package com.cynero.kskd.module.mine.common

import com.cynero.kskd.base.BaseContract

class ChangePasswordContract {
    interface View : BaseContract.IView {
        fun changePasswordSuccessful()

        fun changePasswordFail(msg: String?)
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun modifyPassword(old_password: String, new_password: String, password_confirmation: String)
    }
}
