/*
 * Defines the two sides of the base-info step: the presenter loads the cached PersonInfoCache and
 * saves a field map, and reports back through the view's show, success, fail and error callbacks.
 */
package com.cynero.kskd.module.certification.step.baseinfo

import com.cynero.kskd.base.BaseContract

import java.util.HashMap

interface StepBaseInfoContract {

    interface Presenter : BaseContract.IPresenter<View> {
        fun getUserInfoCache()

        fun saveUserInfo(map: HashMap<String, Any>)
    }

    interface View : BaseContract.IView {
        fun showUserInfoCache(personInfoCache: PersonInfoCache?)

        fun saveUserInfoSuccess()

        fun saveUserInfoFail(msg: String?)

        fun saveUserInfoError(e: Throwable)
    }
}
