/*
 * Declares the success and failure callbacks for the authentication result, and the presenter
 * request that triggers them.
 */
package com.cynero.kskd.module.certification.ali

import com.cynero.kskd.base.BaseContract

interface RPAuthResultContract {

    interface View : BaseContract.IView {
        fun getAuthStateSuccess()

        fun getAuthStateFail(msg: String?)
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun getAuthState()
    }
}
